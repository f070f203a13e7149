package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Rectangle;

/**
 * The outline of a selected element while the user drags it: it follows the pointer, is drawn
 * inverted at its last and current place, and gives the new place to the element when the drag
 * ends.
 */
public abstract class Draggable
{
	/**
	 * m_xStart and m_yStart keep the press point for endDrag. DragPieSlice measures the explosion
	 * from it.
	 */
	protected Mouser m_mouser;
	protected int m_xStart;
	protected int m_yStart;
	protected int m_xVal;
	protected int m_yVal;

	protected Draggable(Mouser mouser)
	{
		m_mouser = mouser;
	}

	/**
	 * The drag starts at the point.
	 */
	public void startDrag(int x, int y)
	{
		// The current point starts at the press point, so the first drag moves the outline by the
		// distance from the press point.
		m_xStart = m_xVal = x;
		m_yStart = m_yVal = y;
	}

	/**
	 * The pointer moved to the point: the outline moves with it.
	 */
	public void drag(int x, int y)
	{
		// The step is taken from the previous pointer position, not from the start, so the
		// translations add up to the whole drag.
		int dx = x - m_xVal, dy = y - m_yVal;
		m_xVal = x;
		m_yVal = y;
		if (dx != 0 || dy != 0)
			translate(dx, dy);
	}

	/**
	 * @return the bounds of the outline at its current place
	 */
	protected abstract Rectangle getCurBounds();

	protected abstract void translate(int dx, int dy);

	/**
	 * Remembers the current outline as the one drawn last.
	 */
	public abstract void copyCurrent();

	public abstract void invertCurrent(DC dc);

	public abstract void invertLast(DC dc);

	/**
	 * @return whether the outline moved since it was drawn last
	 */
	public abstract boolean isNewPosition();

	/**
	 * The drag ended: the element takes its new place.
	 */
	public abstract void endDrag();
}
