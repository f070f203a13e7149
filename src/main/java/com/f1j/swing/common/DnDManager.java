package com.f1j.swing.common;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Carries a drag within the program: after beginDrag, the mouse is followed until the button is
 * released, and the drop target under the pointer gets enter, over, exit and drop events.
 */
public class DnDManager implements AWTEventListener
{
	/**
	 * At most one drag runs at a time; beginDrag sets this field and end clears it.
	 */
	private static DnDManager s_current;

	private final Object m_source;
	private final Cursor m_dragCursor;
	private final Component m_sourceComponent;
	private final DropTarget m_defaultTarget;
	private DropTarget m_currentTarget;

	private DnDManager(Object source, Cursor cursor, Component sourceComponent, DropTarget defaultTarget)
	{
		m_source = source;
		m_dragCursor = cursor;
		m_sourceComponent = sourceComponent;
		m_defaultTarget = defaultTarget;
	}

	/**
	 * Starts dragging the source; the mouse event is the drag that started it.
	 */
	public static void beginDrag(Object source, Cursor cursor, MouseEvent e)
	{
		beginDrag(source, cursor, null, e);
	}

	/**
	 * Starts dragging the source; where no drop target is under the pointer, the default target
	 * (if any) takes the events.
	 */
	public static synchronized void beginDrag(Object source, Cursor cursor, DropTarget defaultTarget,
			MouseEvent e)
	{
		// A second drag while one is running, or a call with no event, is ignored.
		if (s_current != null || e == null)
			return;
		s_current = new DnDManager(source, cursor, e.getComponent(), defaultTarget);
		if (cursor != null && e.getComponent() != null)
			e.getComponent().setCursor(cursor);
		// Listens to every mouse event of the program, so the drag is followed across components
		// and windows until release.
		Toolkit.getDefaultToolkit().addAWTEventListener(s_current,
				AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	public static synchronized boolean isDragging()
	{
		return s_current != null;
	}

	public void eventDispatched(AWTEvent event)
	{
		if (!(event instanceof MouseEvent))
			return;
		MouseEvent e = (MouseEvent) event;
		// Moves with no button down and presses are ignored.
		if (e.getID() == MouseEvent.MOUSE_DRAGGED)
			track(e, DragDropEvent.DRAG_OVER);
		else if (e.getID() == MouseEvent.MOUSE_RELEASED)
		{
			track(e, DragDropEvent.DROP);
			// A release always ends the drag, whether or not any target took the drop.
			end();
		}
	}

	private void track(MouseEvent e, int nID)
	{
		Component src = e.getComponent();
		if (src == null)
			return;
		Point screen = new Point(e.getX(), e.getY());
		// The event point is in the coordinates of the component that got the event; on the screen
		// it can be tested against every window.
		SwingUtilities.convertPointToScreen(screen, src);
		DropTarget target = findTarget(screen);
		if (target == null)
			target = m_defaultTarget;
		// The old target gets exit before the new one gets enter. A drop onto a new target gets no
		// enter, only the drop.
		if (target != m_currentTarget)
		{
			if (m_currentTarget != null)
				dispatch(m_currentTarget, DragDropEvent.DRAG_EXIT, e, screen);
			m_currentTarget = target;
			if (target != null && nID != DragDropEvent.DROP)
				dispatch(target, DragDropEvent.DRAG_ENTER, e, screen);
		}
		Cursor cursor = null;
		if (target != null)
			cursor = dispatch(target, nID, e, screen);
		// After a drop the cursor is left to end, which resets it to the default.
		if (m_sourceComponent != null && nID != DragDropEvent.DROP)
			m_sourceComponent.setCursor(cursor != null ? cursor
					: (target != null ? m_dragCursor : Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)));
	}

	private Cursor dispatch(DropTarget target, int nID, MouseEvent cause, Point screen)
	{
		Point origin = target.getLocationOnScreen();
		DragDropEvent dde = new DragDropEvent(m_source, nID, target, cause,
				screen.x - origin.x, screen.y - origin.y);
		return target.processDragDropEvent(dde);
	}

	/** The drop target under a point of the screen, or null. */
	private static DropTarget findTarget(Point screen)
	{
		// The first showing window, in getWindows order, that has a drop target at the point wins.
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++)
		{
			Window w = windows[i];
			if (!w.isShowing())
				continue;
			Point p = new Point(screen);
			SwingUtilities.convertPointFromScreen(p, w);
			Component c = SwingUtilities.getDeepestComponentAt(w, p.x, p.y);
			// Climbs from the deepest component to its nearest ancestor that is a DropTarget.
			while (c != null && !(c instanceof DropTarget))
				c = c.getParent();
			if (c != null)
				return (DropTarget) c;
		}
		return null;
	}

	private void end()
	{
		Toolkit.getDefaultToolkit().removeAWTEventListener(this);
		if (m_sourceComponent != null)
			m_sourceComponent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		// Cleared under the class lock, the same lock beginDrag and isDragging use.
		synchronized (DnDManager.class)
		{
			s_current = null;
		}
	}
}
