package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Polygon;
import com.f1j.paint.Rectangle;

/**
 * Drags a pie slice out of (or back into) the pie: the outline of the slice follows the pointer,
 * and at the end the slice is exploded by how far the pointer went from the centre beyond the
 * edge of the pie.
 */
public class DragPieSlice extends Draggable
{
	protected DataPointInfo m_pointInfo;
	protected int m_centerX;
	protected int m_centerY;
	private Polygon m_cur = new Polygon();
	private Polygon m_last = new Polygon();
	private int m_iPieRadius;

	public DragPieSlice(Mouser mouser, DataPointInfo pointInfo)
	{
		super(mouser);
		m_pointInfo = pointInfo;
		PieSeriesInfo seriesInfo = getPieSeriesInfo();
		if (seriesInfo != null)
		{
			PieSeriesInfoDelegate delegate = seriesInfo.m_delegate;
			m_centerX = delegate.m_centerX;
			m_centerY = delegate.m_centerY;
			// Without a pie rectangle the radius stays 0, and endDrag then leaves the explosion
			// unchanged.
			m_iPieRadius = delegate.m_rect != null ? delegate.m_rect.halfWidth() : 0;
			Polygon slice = seriesInfo.getDataPointPolygon(getLayoutIndex());
			if (slice != null)
				m_cur.add(slice);
		}
		// With no pie series or no slice polygon, both outlines stay empty.
		m_last.add(m_cur);
	}

	private PieSeriesInfo getPieSeriesInfo()
	{
		return m_pointInfo.m_seriesInfo instanceof PieSeriesInfo ? (PieSeriesInfo) m_pointInfo.m_seriesInfo : null;
	}

	public SeriesInfo getSeriesInfo()
	{
		return m_pointInfo.m_seriesInfo;
	}

	public int getLayoutIndex()
	{
		return m_pointInfo.getLayoutIndex();
	}

	protected Polygon getCurPolygon()
	{
		return m_cur;
	}

	protected Polygon getLastPolygon()
	{
		return m_last;
	}

	protected Rectangle getCurBounds()
	{
		return getCurPolygon().getBounds();
	}

	/**
	 * @return the distance of the pointer from the centre of the pie
	 */
	protected int getRadius()
	{
		return (int) PolarInfo.getRadius(m_centerX, m_centerY, m_xVal, m_yVal);
	}

	protected void translate(int dx, int dy)
	{
		m_cur.translate(dx, dy);
	}

	public void copyCurrent()
	{
		// m_last is emptied first, because add appends to the points already there.
		m_last.npoints = 0;
		m_last.add(m_cur);
	}

	public void invertCurrent(DC dc)
	{
		dc.invert(getCurPolygon());
	}

	public void invertLast(DC dc)
	{
		dc.invert(getLastPolygon());
	}

	public boolean isNewPosition()
	{
		return !getLastPolygon().equals(getCurPolygon());
	}

	/**
	 * The explosion is the distance beyond the edge in percent of the radius.
	 */
	public void endDrag()
	{
		int iStart = (int) PolarInfo.getRadius(m_centerX, m_centerY, m_xStart, m_yStart);
		// A zero radius would divide by zero in the percentage below.
		if (m_iPieRadius <= 0)
			return;
		// If the drag starts outside the pie, it is measured from the edge. With a radius of 100,
		// starting at 80 and ending at 130 gives 50. Starting at 120 and ending at 130 gives 30.
		// Ending nearer the centre than the start clamps to 0, which puts the slice back.
		int iExplosion = Math.max(0, (getRadius() - Math.min(iStart, m_iPieRadius)) * 100 / m_iPieRadius);
		m_pointInfo.m_dataPoint.setExplosion(iExplosion);
	}
}
