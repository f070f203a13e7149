package com.f1j.swing.engine.ss;

import java.util.EventListener;

/**
 * Told when the view changed (scrolling, sheet, zoom).
 */
public interface ViewChangedListener extends EventListener
{
	/**
	 * Called after the view changed; the event names only the book.
	 */
	void viewChanged(ViewChangedEvent e);
}
