package com.f1j.swing.engine.ss;

import java.util.EventListener;

/**
 * Told when the view was updated.
 */
public interface UpdateListener extends EventListener
{
	/**
	 * Called after the view was updated; the event names only the book.
	 */
	void update(UpdateEvent e);
}
