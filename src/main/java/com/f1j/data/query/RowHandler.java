package com.f1j.data.query;

import com.f1j.util.F1Exception;

/**
 * RowHandler is in charge of connecting RowSource with RowListeners
 */
public interface RowHandler extends RowSource {
  /**
   * Iterates the rows of the row source and notifies the registered listeners.
   *
   * @throws F1Exception if iterating the rows fails
   */
  void iterate() throws F1Exception;

  /**
   * Register a RowListener to event handling
   */
  void addListener(RowListener listener);

  /**
   * Unregister a RowListener from event handling
   */
  void removeListener(RowListener listener);
}
