package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Point;
import com.f1j.paint.Rectangle;
import com.f1j.paint.Segment;

/**
 * An axis of a flat axis plot: the x axis runs along the bottom of the plot area, the y axis up
 * its left side (the axis of a second value axis up its right side, labels outside). Ticks lie
 * evenly along the axis; the labels of categories that lie between the ticks are centred
 * between them.
 */
class CartesianAxisInfo extends AxisInfo
{
	/**
	 * Whether this is the x axis. checkType accepts type 0 for it and type 1 for a y axis.
	 */
	private boolean m_bX;
	// the x axis runs along the bottom, the y axis up the side; a bar chart swaps them
	private boolean m_bHorizontal;
	private Rectangle m_area = new Rectangle();

	CartesianAxisInfo(Painter painter, boolean bX)
	{
		super(painter);
		m_bX = bX;
	}

	public boolean checkType(short sType)
	{
		return sType == (m_bX ? 0 : 1);
	}

	public AxisInfoDelegate createDelegate()
	{
		return new CategoryAxisInfoDelegate(this);
	}

	/** The kind of the scale is known once the axis is: a value scale gets its delegate. */
	public void preInit(Axis axis)
	{
		super.preInit(axis);
		// A bar chart swaps the axes. For its x axis this gives true != true, so the axis is
		// vertical and runs up the side.
		m_bHorizontal = m_bX != ((ChartImpl) m_painter.getChart()).isBar();
		// Chosen only after super.preInit. A value scale replaces the category delegate that
		// createDelegate gives.
		m_delegate = (m_scale instanceof ValueScaleImpl) ? (AxisInfoDelegate) new ValueAxisInfoDelegate(this)
				: new CategoryAxisInfoDelegate(this);
	}

	public AxisTitleInfo createTitleInfo()
	{
		return new AxisTitleInfo(this);
	}

	public Segment createSegment()
	{
		return new Segment();
	}

	private boolean isSecondary()
	{
		// Only a y axis with an index above 0 counts as secondary. Its line, ticks and labels go
		// to the right edge.
		return !m_bX && m_axis.getIndex() > 0;
	}

	/** Puts the axis at the side of the area it belongs to. */
	void setArea(Rectangle area)
	{
		m_area.setBounds(area);
		int bottom = area.bottom();
		if (m_bHorizontal)
			m_segment.set(area.x, bottom, area.right(), bottom);
		else
		{
			int x = isSecondary() ? area.right() : area.x;
			// A vertical axis starts at the bottom, so a growing fraction moves up, toward smaller
			// device y.
			m_segment.set(x, bottom, x, area.y);
		}
		// Reverse order swaps the ends, so fraction 0 lies at the far end of the axis.
		if (m_bReversed)
			m_segment.set(m_segment.x2, m_segment.y2, m_segment.x1, m_segment.y1);
	}

	/** The device position of the fraction of the axis, from its start. */
	private int getPointOfFraction(double dFraction)
	{
		if (m_bHorizontal)
			return m_segment.x1 + (int) Math.round(dFraction * (m_segment.x2 - m_segment.x1));
		return m_segment.y1 + (int) Math.round(dFraction * (m_segment.y2 - m_segment.y1));
	}

	/**
	 * With cross-between, a category (its index from 0) is centred in its division, as its label
	 * is.
	 */
	public int getPointOfValue(double dValue, boolean bClip)
	{
		if (m_bCrossBetween && !(m_scale instanceof ValueScaleImpl))
		{
			int n = ((ScaleImpl) m_scale).getPositionCount();
			// For example, with 4 positions index 0 lies at 0.125 and index 3 at 0.875. With no
			// positions the point is the middle of the axis.
			return getPointOfFraction(n > 0 ? (dValue + 0.5) / n : 0.5);
		}
		return getPointOfFraction(m_scale.getPercentOfValue(dValue, bClip));
	}

	private int getPointOfTick(int nTick, boolean bMajor)
	{
		int n = m_scale.getTickCountForLayout(bMajor);
		// The ticks span the axis from end to end, so 5 ticks put tick 2 at 0.5. A single tick, or
		// none, sits at the start.
		return getPointOfFraction(n > 1 ? nTick / (double) (n - 1) : 0.0);
	}

	private int getPointOfLabel(int nLabel)
	{
		int n = m_scale.getLabelCountForLayout();
		if (m_bCrossBetween)
			return getPointOfFraction(n > 0 ? (nLabel + 0.5) / n : 0.5);
		return getPointOfFraction(n > 1 ? nLabel / (double) (n - 1) : 0.0);
	}

	/** A line across the area at the position along the axis. */
	private void getLineAcross(Point ptStart, Point ptEnd, int nPos)
	{
		if (m_bHorizontal)
		{
			ptStart.set(nPos, m_area.bottom());
			ptEnd.set(nPos, m_area.y);
		}
		else
		{
			ptStart.set(m_area.x, nPos);
			ptEnd.set(m_area.right(), nPos);
		}
	}

	private void getPointOnAxis(Point pt, int nPos)
	{
		if (m_bHorizontal)
			pt.set(nPos, m_segment.y1);
		else
			pt.set(m_segment.x1, nPos);
	}

	public void getAxisLineCoordinates(Point ptStart, Point ptEnd, double dLinePlotValue2D, boolean bFirst)
	{
		// The scale is asked to clip the value, so the line stays within the area.
		getLineAcross(ptStart, ptEnd, getPointOfValue(dLinePlotValue2D, true));
	}

	public void getGridCoordinates(Point ptStart, Point ptEnd, int nTick, boolean bFirst, boolean bMajor)
	{
		getLineAcross(ptStart, ptEnd, getPointOfTick(nTick, bMajor));
	}

	public void getLabelCoordinates(Point pt, int nLevel, int nGroup)
	{
		getPointOnAxis(pt, getPointOfLabel(nGroup));
	}

	public void getTickCoordinates(Point ptStart, Point ptEnd, int nTick, int nTickLen, short sStyle, boolean bMajor)
	{
		getPointOnAxis(ptStart, getPointOfTick(nTick, bMajor));
		getTickCoordinatesCartesian(ptStart, ptEnd, nTick, nTickLen, sStyle);
	}

	public void getTitleCoordinates(DC dc, Point pt)
	{
		// The title is anchored at the midpoint of the axis line.
		pt.set((m_segment.x1 + m_segment.x2) / 2, (m_segment.y1 + m_segment.y2) / 2);
	}

	public boolean isCrossBetweenForInit()
	{
		return ((ScaleImpl) m_scale).doCrossBetween();
	}

	public boolean isLabelsSwitchedForInit()
	{
		return isSecondary();
	}

	public boolean isReverseOrderForInit()
	{
		try
		{
			return m_scale.isReverseOrder();
		}
		catch (com.f1j.util.F1Exception e)
		{
			// A scale that cannot report its order is laid out in normal order.
			return false;
		}
	}

	public boolean isTickSwitchedForInit()
	{
		return isSecondary();
	}

	public boolean isTitleViewable()
	{
		return true;
	}

	public boolean isVerticalForInit()
	{
		return !m_bHorizontal;
	}

	public boolean isVerticalForTickLabelsForInit()
	{
		return !m_bHorizontal;
	}

	public boolean isVisibleForInit()
	{
		return m_axis.isVisible();
	}
}
