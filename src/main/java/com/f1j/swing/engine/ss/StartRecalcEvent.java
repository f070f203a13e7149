package com.f1j.swing.engine.ss;

import java.util.EventObject;

/**
 * Tells that a recalculation starts.
 */
public class StartRecalcEvent extends EventObject
{
	/**
	 * Carries only the source book, no detail of the recalculation.
	 */
	public StartRecalcEvent(JBook source)
	{
		super(source);
	}

	public JBook getJBook()
	{
		return (JBook) getSource();
	}
}
