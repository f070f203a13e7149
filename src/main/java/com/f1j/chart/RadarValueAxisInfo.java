/*
 * Models one spoke of a radar chart as a value axis: a segment from the centre of the owning axes
 * set's rectangle, running at m_angle for half that rectangle's width. A value becomes a fraction
 * of the scale, that fraction becomes a distance along the spoke, and getX and getY turn the
 * distance into coordinates from the spoke's start. Axis and grid lines join a point on this spoke
 * to the same value on the next spoke, so drawing every spoke traces rings around the centre. The
 * set method has to run before any point conversion, because getX and getY read the segment start
 * it writes.
 */
package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Point;
import com.f1j.paint.Rectangle;
import com.f1j.paint.Segment;

class RadarValueAxisInfo extends AxisInfoBase
{

	public void add2PlotPaintRect(Rectangle rectangle)
	{
		super.add2PlotPaintRect(rectangle);
		// Only visible spokes widen the plot paint rectangle; it is made to cover the last major
		// tick segment, grown by m_iX72 and m_iY72.
		if (m_bVisible)
		{
			Segment segment = getLastMajorTickSegment();
			if (segment != null)
			{
				Rectangle rectangle1 = m_painter.getGlobalRectangle();
				segment.getBounds(rectangle1);
				rectangle1.grow(m_painter.m_iX72, m_painter.m_iY72);
				rectangle.add(rectangle1);
				m_painter.releaseGlobalRectangle();
			}
		}
	}

	public boolean checkType(short sType)
	{
		return sType == 1;
	}

	public AxisInfoDelegate createDelegate()
	{
		return new ValueAxisInfoDelegate(this);
	}

	public Segment createSegment()
	{
		return new Segment();
	}

	public AxisTitleInfo createTitleInfo()
	{
		return null;
	}

	public void getAxisLineCoordinates(Point ptStart, Point ptEnd, double dValue, boolean bFirst)
	{
		getPointOfValue(ptStart, dValue, true);
		// The line runs to the same value on the neighbouring spoke, so one segment per spoke
		// closes a ring at that value.
		RadarValueAxisInfo radarvalueaxisinfo = m_axesInfo.getNextValueAxisInfo(this);
		radarvalueaxisinfo.getPointOfValue(ptEnd, dValue, true);
	}

	public void getGridCoordinates(Point ptStart, Point ptEnd, int nTick, boolean bFirst, boolean bMajor)
	{
		getPointOfValueForTick(ptStart, nTick, bMajor);
		RadarValueAxisInfo radarvalueaxisinfo = m_axesInfo.getNextValueAxisInfo(this);
		radarvalueaxisinfo.getPointOfValueForTick(ptEnd, nTick, bMajor);
	}

	public void getLabelCoordinates(Point pt, int nLevel, int nGroup)
	{
		getPointOfValueForTick(pt, nLevel, true);
	}

	public int getLabelOffset(DC dc)
	{
		return getTickLength(dc, true) + m_painter.m_iX72;
	}

	public int getLength2D()
	{
		return m_axesInfo.m_rect.halfWidth();
	}

	public void getTickCoordinates(Point ptStart, Point ptEnd, int nTick, int nTickLen, short sStyle, boolean bMajor)
	{
		getPointOfValueForTick(ptStart, nTick, bMajor);
		// Tick 0, or a style of 0, gives a zero-length tick whose end equals its start; any other
		// tick is drawn perpendicular to the spoke with length nTickLen.
		if (nTick > 0 && sStyle != 0)
			PolarInfo.getPerpendicularLine(ptStart.x, ptStart.y, nTickLen, m_angle, ptStart, ptEnd);
		else
			ptEnd.set(ptStart.x, ptStart.y);
	}

	public void getTitleCoordinates(DC dc, Point point)
	{
	}

	public boolean isCrossBetweenForInit()
	{
		return false;
	}

	public boolean isLabelsSwitchedForInit()
	{
		return isTickSwitchedForInit();
	}

	public boolean isLabelsVisibleForInit()
	{
		// Within an axes set, only its main value axis shows labels.
		return super.isLabelsVisibleForInit() && m_axesInfo.isMainValueAxisInfo(this);
	}

	public boolean isReverseOrderForInit()
	{
		return false;
	}

	public boolean isTicksVisible(boolean bMajor)
	{
		Line line = bMajor ? m_axis.getMajorGrid() : m_axis.getMinorGrid();
		// A tick is hidden whenever the matching major or minor grid is visible, because the grid
		// ring passes through the same point.
		return super.isTicksVisible(bMajor) && !line.isVisible();
	}

	public boolean isTickSwitchedForInit()
	{
		return !m_axesInfo.isMainAxesSet();
	}

	public boolean isTitleViewable()
	{
		return false;
	}

	public boolean isVerticalForInit()
	{
		return true;
	}

	public boolean isVerticalForTickLabelsForInit()
	{
		return true;
	}

	public boolean isVisibleForInit()
	{
		return m_axis.isVisible();
	}

	Segment getLastMajorTickSegment()
	{
		int i = getMajorTickCount();
		return i > 0 ? getMajorTickSegment(i - 1) : null;
	}

	void getPointOfValue(Point point, double value, boolean bCheckRange)
	{
		double dPercent = m_scale.getPercentOfValue(value, bCheckRange);
		// The distance is rounded to the nearest pixel; for example, 0.25 of a 200-pixel spoke
		// gives 50.
		int distance = (int)(dPercent * (double)getLength2D() + 0.5D);
		int x = getX(distance);
		int y = getY(distance);
		if (bCheckRange)
		{
			x = com.f1j.math.Math.bound(m_segment.minX(), x, m_segment.maxX());
			y = com.f1j.math.Math.bound(m_segment.minY(), y, m_segment.maxY());
		}
		point.x = x;
		point.y = y;
	}

	void set(double angle)
	{
		m_angle = angle;
		// The spoke runs from the rectangle's centre out to half its width at the angle.
		Rectangle rectangle = m_axesInfo.m_rect;
		// Rectangle width sets the radius, so getLength2D and the spoke length agree.
		int radius = rectangle.halfWidth();
		m_segment.x1 = rectangle.midX();
		m_segment.y1 = rectangle.midY();
		m_segment.x2 = getX(radius);
		m_segment.y2 = getY(radius);
	}

	boolean usesLabelGap()
	{
		return false;
	}

	private void getPointOfValueForTick(Point point, int nTick, boolean bMajor)
	{
		double value;
		if (bMajor)
			value = m_scale.getValue(0, nTick).getNumber();
		else
			value = m_scale.getMinorValues().getValue(nTick);
		getPointOfValue(point, value, true);
	}

	private int getX(int radius)
	{
		// The position is offset from the spoke's start and rounded by adding 0.5 before
		// truncation.
		return (int)((double)m_segment.x1 + PolarInfo.getAdjacent(radius, m_angle) + 0.5D);
	}

	private int getY(int radius)
	{
		return (int)((double)m_segment.y1 + PolarInfo.getOpposite(radius, m_angle) + 0.5D);
	}

	RadarValueAxisInfo(RadarAxesInfo radaraxesinfo)
	{
		super(radaraxesinfo.m_painter);
		m_axesInfo = radaraxesinfo;
	}

	double m_angle;
	private RadarAxesInfo m_axesInfo;
}
