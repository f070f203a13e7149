package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Rectangle;

/**
 * Drags a label (title, legend, data label): its rectangle follows the pointer, and at the end
 * the label is placed there and no longer laid out automatically.
 */
public class DragLocationInfo extends Draggable
{
	private LocationInfo m_info;
	private Rectangle m_cur = new Rectangle();
	private Rectangle m_last = new Rectangle();

	public DragLocationInfo(Mouser mouser, LocationInfo info)
	{
		super(mouser);
		m_info = info;
		m_cur.setBounds(info.x, info.y, info.width, info.height);
		// m_last starts equal to m_cur, so isNewPosition is false until the pointer moves.
		m_last.setBounds(m_cur.x, m_cur.y, m_cur.width, m_cur.height);
	}

	protected Rectangle getCurBounds()
	{
		return m_cur;
	}

	protected void translate(int dx, int dy)
	{
		m_cur.translate(dx, dy);
	}

	public void copyCurrent()
	{
		m_last.setBounds(m_cur.x, m_cur.y, m_cur.width, m_cur.height);
	}

	public void invertCurrent(DC dc)
	{
		dc.invert(m_cur.x, m_cur.y, m_cur.width, m_cur.height);
	}

	public void invertLast(DC dc)
	{
		dc.invert(m_last.x, m_last.y, m_last.width, m_last.height);
	}

	public boolean isNewPosition()
	{
		// Only the position is compared, because a drag moves the rectangle but never resizes it.
		return m_cur.x != m_last.x || m_cur.y != m_last.y;
	}

	public void endDrag()
	{
		m_info.x = m_cur.x;
		m_info.y = m_cur.y;
		// Automatic layout is turned off so that the next layout keeps the label where it was
		// dropped.
		m_info.setAutoLocation(false);
		m_info.view2Model();
		m_info.m_painter.getChart().invalidate(false);
	}
}
