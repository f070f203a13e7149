package com.f1j.swing.engine.ss;

import java.util.EventListener;

/**
 * Told when the editing of a cell was canceled.
 */
public interface CancelEditListener extends EventListener
{
	/**
	 * The event's source is the JBook whose cell edit was canceled.
	 */
	void cancelEdit(CancelEditEvent e);
}
