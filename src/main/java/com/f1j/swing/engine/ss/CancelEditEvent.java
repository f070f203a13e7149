package com.f1j.swing.engine.ss;

import java.util.EventObject;

/**
 * Tells that the editing of a cell was canceled.
 */
public class CancelEditEvent extends EventObject
{
	public CancelEditEvent(JBook source)
	{
		super(source);
	}

	public JBook getJBook()
	{
		// The cast holds because the only constructor takes a JBook.
		return (JBook) getSource();
	}
}
