package com.f1j.swing.engine.ss;

import java.util.EventObject;

/**
 * Tells that a recalculation ended.
 */
public class EndRecalcEvent extends EventObject
{
	/**
	 * Fixed at construction; listeners can only read it.
	 */
	private final boolean m_bIterative;

	/**
	 * The same event type serves both iterative and plain recalculations.
	 */
	public EndRecalcEvent(JBook source, boolean bIterative)
	{
		super(source);
		m_bIterative = bIterative;
	}

	public JBook getJBook()
	{
		return (JBook) getSource();
	}

	/** Whether the recalculation iterated over circular references. */
	public boolean isIterative()
	{
		return m_bIterative;
	}
}
