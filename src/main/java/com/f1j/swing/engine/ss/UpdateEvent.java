package com.f1j.swing.engine.ss;

import java.util.EventObject;

/**
 * Tells that the view was updated.
 */
public class UpdateEvent extends EventObject
{
	/**
	 * Carries only the source book, no detail of what was updated.
	 */
	public UpdateEvent(JBook source)
	{
		super(source);
	}

	public JBook getJBook()
	{
		return (JBook) getSource();
	}
}
