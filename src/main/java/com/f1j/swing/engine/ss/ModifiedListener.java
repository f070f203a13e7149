package com.f1j.swing.engine.ss;

import java.util.EventListener;

/**
 * Told when the book was modified.
 */
public interface ModifiedListener extends EventListener
{
	/**
	 * Called after a modification; the event names only the book.
	 */
	void modified(ModifiedEvent e);
}
