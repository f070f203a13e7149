package com.f1j.swing.common;

import java.awt.event.MouseEvent;
import java.util.EventObject;

/**
 * An event of a drag within the program: the dragged object (the source) entered, moved over,
 * left or was dropped on a drop target. The position is in the target's coordinates.
 */
public class DragDropEvent extends EventObject
{
	/**
	 * fireEvent picks the listener method by these ids; any other id goes to dragOver.
	 */
	public static final int DROP = 1;
	public static final int DRAG_OVER = 2;
	public static final int DRAG_ENTER = 3;
	public static final int DRAG_EXIT = 4;

	private final int m_nID;
	private final DropTarget m_target;
	private final MouseEvent m_cause;
	/**
	 * Relative to the target's screen location, as DnDManager computes them.
	 */
	private final int m_x;
	private final int m_y;
	/**
	 * One event object reaches every listener, so a rejection stays set for the listeners after
	 * it.
	 */
	private boolean m_bRejected;

	public DragDropEvent(Object source, int nID, DropTarget target, MouseEvent cause, int x, int y)
	{
		super(source);
		m_nID = nID;
		m_target = target;
		m_cause = cause;
		m_x = x;
		m_y = y;
	}

	/** DROP, DRAG_OVER, DRAG_ENTER or DRAG_EXIT. */
	public int getID()
	{
		return m_nID;
	}

	public DropTarget getTarget()
	{
		return m_target;
	}

	/** The mouse event that caused this event. */
	public MouseEvent getCause()
	{
		return m_cause;
	}

	public int getX()
	{
		return m_x;
	}

	public int getY()
	{
		return m_y;
	}

	/** The target refuses the dragged object. */
	public void reject()
	{
		m_bRejected = true;
	}

	public boolean isRejected()
	{
		return m_bRejected;
	}
}
