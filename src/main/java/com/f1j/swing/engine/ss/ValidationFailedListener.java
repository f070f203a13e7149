package com.f1j.swing.engine.ss;

import java.util.EventListener;

/**
 * Told when an entry failed the validation rule of its cell.
 */
public interface ValidationFailedListener extends EventListener
{
	/**
	 * Called on each failed entry; the event can change message, title and action.
	 */
	void validationFailed(ValidationFailedEvent e);
}
