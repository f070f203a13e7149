package com.f1j.swing.engine.ss;

import com.f1j.swing.common.Adapter;
import com.f1j.ui.UIEvent;

/**
 * The adapter of a book component: the user interface events of the book's view come from the
 * book component itself.
 */
public class BookAdapter extends Adapter
{
	public BookAdapter()
	{
	}

	/** Sets the source of a user interface event to the book component. */
	public void convertUIEventSource(UIEvent e)
	{
		e.setSource(getContainer());
	}
}
