package com.f1j.swing.engine.ss;

import java.util.EventObject;

/**
 * Tells that the selection changed.
 */
public class SelectionChangedEvent extends EventObject
{
	/**
	 * Carries only the source book; the new selection is not in it.
	 */
	public SelectionChangedEvent(JBook source)
	{
		super(source);
	}

	public JBook getJBook()
	{
		return (JBook) getSource();
	}
}
