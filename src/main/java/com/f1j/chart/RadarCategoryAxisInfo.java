package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Point;
import com.f1j.paint.Segment;

/**
 * The category axis of a radar: one spoke per category, drawn as the grid from the centre to
 * the end of the spoke, with the category labels beyond the ends of the spokes. It has no line,
 * ticks or title of its own.
 */
class RadarCategoryAxisInfo extends AxisInfoBase
{
	private final RadarAxesInfo m_axesInfo;

	RadarCategoryAxisInfo(RadarAxesInfo axesInfo)
	{
		super(axesInfo.m_painter);
		m_axesInfo = axesInfo;
	}

	public boolean checkType(short sType)
	{
		// Only type 0 fits this axis.
		return sType == 0;
	}

	public AxisInfoDelegate createDelegate()
	{
		return new CategoryAxisInfoDelegate(this);
	}

	public AxisTitleInfo createTitleInfo()
	{
		// The category axis of a radar has no title.
		return null;
	}

	public Segment createSegment()
	{
		return new Segment();
	}

	private void getCenter(Point pt)
	{
		pt.set(m_axesInfo.m_rect.midX(), m_axesInfo.m_rect.midY());
	}

	/** The end of the spoke of the category. */
	private void getSpokeEnd(Point pt, int iCategory)
	{
		RadarValueAxisInfo spoke = m_axesInfo.getValueAxisInfo(iCategory);
		// Without spokes (no data points) every position collapses to the centre.
		if (spoke == null)
			getCenter(pt);
		else
			pt.set(spoke.m_segment.x2, spoke.m_segment.y2);
	}

	public void getAxisLineCoordinates(Point ptStart, Point ptEnd, double dValue, boolean bFirst)
	{
		// Both ends at the centre: the axis line has no length, as the spokes stand in for it.
		getCenter(ptStart);
		getCenter(ptEnd);
	}

	public void getGridCoordinates(Point ptStart, Point ptEnd, int nTick, boolean bFirst, boolean bMajor)
	{
		getCenter(ptStart);
		// Grid line n runs from the centre to the end of spoke n, the index wrapping round the
		// radar.
		getSpokeEnd(ptEnd, nTick);
	}

	public void getLabelCoordinates(Point pt, int nLevel, int nGroup)
	{
		// The label of group n is placed from the end of spoke n.
		getSpokeEnd(pt, nGroup);
	}

	public void getTickCoordinates(Point ptStart, Point ptEnd, int nTick, int nTickLen, short sStyle, boolean bMajor)
	{
		getSpokeEnd(ptStart, nTick);
		// Start and end coincide, so the ticks have no length.
		ptEnd.set(ptStart.x, ptStart.y);
	}

	public void getTitleCoordinates(DC dc, Point pt)
	{
		getCenter(pt);
	}

	public boolean isCrossBetweenForInit()
	{
		return false;
	}

	public boolean isLabelsSwitchedForInit()
	{
		return false;
	}

	public boolean isReverseOrderForInit()
	{
		return false;
	}

	public boolean isTickSwitchedForInit()
	{
		return false;
	}

	public boolean isTitleViewable()
	{
		return false;
	}

	public boolean isVerticalForInit()
	{
		return false;
	}

	public boolean isVerticalForTickLabelsForInit()
	{
		return false;
	}

	public boolean isVisibleForInit()
	{
		return m_axis.isVisible();
	}
}
