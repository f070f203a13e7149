package com.f1j.swing.common;

import java.awt.Cursor;
import java.util.Vector;

/**
 * The drag listeners of a drop target.
 */
public class DragDropListenerArray
{
	private final Vector m_vctListeners = new Vector(1);

	public void add(DragDropListener l)
	{
		// Null and duplicates are ignored, so each listener is called once per event.
		if (l != null && !m_vctListeners.contains(l))
			m_vctListeners.addElement(l);
	}

	public void remove(DragDropListener l)
	{
		m_vctListeners.removeElement(l);
	}

	public int size()
	{
		return m_vctListeners.size();
	}

	/**
	 * Passes the event to every listener by its kind; returns the cursor the last listener that
	 * gave one asked for.
	 */
	public Cursor fireEvent(DragDropEvent e)
	{
		Cursor cursor = null;
		// A copy is iterated, so listeners may add or remove listeners during the event without
		// disturbing this loop.
		Object[] ls = m_vctListeners.toArray();
		for (int i = 0; i < ls.length; i++)
		{
			DragDropListener l = (DragDropListener) ls[i];
			Cursor c;
			switch (e.getID())
			{
			case DragDropEvent.DRAG_ENTER:
				c = l.dragEnter(e);
				break;
			case DragDropEvent.DRAG_EXIT:
				c = l.dragExit(e);
				break;
			case DragDropEvent.DROP:
				c = l.drop(e);
				break;
			default:
				c = l.dragOver(e);
				break;
			}
			// A later non-null cursor overrides an earlier one.
			if (c != null)
				cursor = c;
		}
		return cursor;
	}
}
