package com.f1j.swing.engine.ss;

import java.util.EventObject;

/**
 * Tells that the book was modified.
 */
public class ModifiedEvent extends EventObject
{
	/**
	 * Carries only the source book, no detail of the change.
	 */
	public ModifiedEvent(JBook source)
	{
		super(source);
	}

	public JBook getJBook()
	{
		return (JBook) getSource();
	}
}
