package com.f1j.swing.engine.ss;

import java.util.EventObject;

/**
 * Tells that the view changed (scrolling, sheet, zoom).
 */
public class ViewChangedEvent extends EventObject
{
	/**
	 * Carries only the source book, no detail of what changed.
	 */
	public ViewChangedEvent(JBook source)
	{
		super(source);
	}

	public JBook getJBook()
	{
		return (JBook) getSource();
	}
}
