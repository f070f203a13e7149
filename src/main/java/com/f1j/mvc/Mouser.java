package com.f1j.mvc;

import com.f1j.paint.DC;
import com.f1j.paint.Point;

/**
 * Tracks one mouse gesture (click, drag) of a controller. The controller asks each mouser whether
 * it applies at the pointer (hit), then sends the chosen one down, its moves and up. The cursor is
 * a MouseConstants code. A fine-grained mouser follows every move and scrolls the view when the
 * pointer leaves it (scrollX, scrollY). The positions are in the pixels of the view's window.
 */
public abstract class Mouser
{
	protected Controller controller;
	protected short cursor;
	protected boolean m_bFineGrain;
	protected boolean scrollX;
	protected boolean scrollY;
	/** Where the button went down and where the pointer was last. */
	protected Point m_startPos = new Point();
	protected Point m_lastPos = new Point();
	private boolean m_bMoved;
	private boolean m_bDown;

	protected Mouser(Controller controller, short cursor, boolean bFineGrain)
	{
		this.controller = controller;
		this.cursor = cursor;
		m_bFineGrain = bFineGrain;
		// A fine-grained mouser scrolls the view in both directions to start with; a subclass may
		// clear scrollX or scrollY after this.
		scrollX = scrollY = bFineGrain;
	}

	public Controller getController()
	{
		return controller;
	}

	public View getView()
	{
		return controller == null ? null : controller.getView();
	}

	protected Adapter getAdapter()
	{
		// Without a controller the pointer and key queries below answer 0 or false instead of
		// failing.
		return controller == null ? null : controller.getAdapter();
	}

	public int getX()
	{
		Adapter a = getAdapter();
		return a == null ? 0 : a.getMouseX();
	}

	public int getY()
	{
		Adapter a = getAdapter();
		return a == null ? 0 : a.getMouseY();
	}

	/** The button pressed: 1 left, 2 middle, 3 right, 0 none. */
	public int getButton()
	{
		Adapter a = getAdapter();
		return a == null ? 0 : a.getMouseButton();
	}

	public boolean isPopupTrigger()
	{
		Adapter a = getAdapter();
		return a != null && a.isPopupTrigger();
	}

	public boolean isControlDown()
	{
		Adapter a = getAdapter();
		return a != null && a.isControlDown();
	}

	public boolean isShiftDown()
	{
		Adapter a = getAdapter();
		return a != null && a.isShiftDown();
	}

	public short getCursor()
	{
		return cursor;
	}

	/** Sets the cursor of the mouser; the adapter shows it while the mouser is current. */
	public void setCursor(short eCursor)
	{
		cursor = eCursor;
	}

	public boolean isFineGrain()
	{
		return m_bFineGrain;
	}

	public boolean isScrollX()
	{
		return scrollX;
	}

	public boolean isScrollY()
	{
		return scrollY;
	}

	/** True from the press that started the gesture to its release. */
	public boolean isMouseDown()
	{
		return m_bDown;
	}

	/** A double click during the gesture; false leaves it to the controller. */
	public boolean dblClk()
	{
		return false;
	}

	/** True while the pointer has not moved since the button went down. */
	public boolean isClick()
	{
		return !m_bMoved;
	}

	/** Whether the mouser wants the moves while no button is down. */
	public boolean wantMovesWithMouseUp()
	{
		return false;
	}

	/** The drop target of drags this mouser starts, or null. */
	public DropTarget getDefaultDropTarget()
	{
		return null;
	}

	/** Whether the mouser applies at the pointer; the base takes any point of a view. */
	public boolean hit()
	{
		return getView() != null;
	}

	/** The button went down at (x, y): the controller's call before down. */
	void begin(int x, int y)
	{
		m_startPos.set(x, y);
		m_lastPos.set(x, y);
		// Cleared here so that isClick stays true until track sees a different point.
		m_bMoved = false;
		m_bDown = true;
	}

	/** The button came up: the controller's call after up. */
	void end()
	{
		// m_bMoved is left as it was, so isClick still tells after up whether the gesture moved.
		m_bDown = false;
	}

	/** The pointer is at (x, y): the controller's call before move and up. */
	void track(int x, int y)
	{
		// Only a change of position counts as a move, so repeated events at the same point keep
		// the gesture a click.
		if (!m_lastPos.equals(x, y))
			m_bMoved = true;
		m_lastPos.set(x, y);
	}

	public boolean down()
	{
		return true;
	}

	public boolean move()
	{
		return true;
	}

	public boolean up()
	{
		return true;
	}

	/** The gesture was broken off (focus lost, window closed). */
	public void cancel()
	{
	}

	/** The view scrolled by dx, dy while the mouser draws: its start point moves with the view. */
	public void offsetInvert(int dx, int dy)
	{
		// Only the start point moves; m_lastPos stays where the pointer was, so the outline from
		// start to last point stretches with the scroll.
		m_startPos.offset(dx, dy);
	}

	/** Draws the gesture's outline in XOR between the points; nothing by default. */
	protected void invert(DC dc, Point ptStart, Point ptEnd)
	{
	}
}
