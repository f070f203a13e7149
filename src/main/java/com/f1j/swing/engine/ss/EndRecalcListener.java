package com.f1j.swing.engine.ss;

import java.util.EventListener;

/**
 * Told when a recalculation ended.
 */
public interface EndRecalcListener extends EventListener
{
	/**
	 * Called after each recalculation; the event tells whether it iterated.
	 */
	void endRecalc(EndRecalcEvent e);
}
