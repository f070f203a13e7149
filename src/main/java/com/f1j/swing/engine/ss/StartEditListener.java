package com.f1j.swing.engine.ss;

import java.util.EventListener;

/**
 * Told when the editing of a cell starts.
 */
public interface StartEditListener extends EventListener
{
	/**
	 * Called before a cell edit; the event can change or cancel it.
	 */
	void startEdit(StartEditEvent e);
}
