package com.f1j.swing.engine.ss;

import java.util.EventListener;

/**
 * Told when the selection changed.
 */
public interface SelectionChangedListener extends EventListener
{
	/**
	 * Called after the selection changed; the event names only the book.
	 */
	void selectionChanged(SelectionChangedEvent e);
}
