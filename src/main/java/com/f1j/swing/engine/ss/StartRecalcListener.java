package com.f1j.swing.engine.ss;

import java.util.EventListener;

/**
 * Told when a recalculation starts.
 */
public interface StartRecalcListener extends EventListener
{
	/**
	 * Called before each recalculation; the event names only the book.
	 */
	void startRecalc(StartRecalcEvent e);
}
