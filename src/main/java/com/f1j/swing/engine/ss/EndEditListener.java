package com.f1j.swing.engine.ss;

import java.util.EventListener;

/**
 * Told when the editing of a cell ends.
 */
public interface EndEditListener extends EventListener
{
	/**
	 * Called when a cell edit ends; the event can change or cancel it.
	 */
	void endEdit(EndEditEvent e);
}
