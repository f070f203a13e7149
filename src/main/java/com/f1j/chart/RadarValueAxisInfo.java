package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Point;
import com.f1j.paint.Rectangle;
import com.f1j.paint.Segment;

/**
 * One spoke of a radar plot. It is a vertical value axis (type 1) with no title.
 */
class RadarValueAxisInfo extends AxisInfoBase
{

	public void add2PlotPaintRect(Rectangle rectangle)
	{
		super.add2PlotPaintRect(rectangle);
		if (m_bVisible)
		{
			Segment segment = getLastMajorTickSegment();
			if (segment != null)
			{
				Rectangle rectangle1 = m_painter.getGlobalRectangle();
				segment.getBounds(rectangle1);
				// The last major tick is padded so its marks stay inside the paint area.
				rectangle1.grow(m_painter.m_iX72, m_painter.m_iY72);
				rectangle.add(rectangle1);
				m_painter.releaseGlobalRectangle();
			}
		}
	}

	public boolean checkType(short word0)
	{
		return word0 == 1;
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

	public void getAxisLineCoordinates(Point point, Point point1, double d, boolean flag)
	{
		getPointOfValue(point, d, true);
		// The axis line and grid run from this spoke to the next one, which closes a polygon ring
		// across the spokes.
		RadarValueAxisInfo radarvalueaxisinfo = m_axesInfo.getNextValueAxisInfo(this);
		radarvalueaxisinfo.getPointOfValue(point1, d, true);
	}

	public void getGridCoordinates(Point point, Point point1, int i, boolean flag, boolean flag1)
	{
		getPointOfValueForTick(point, i, flag1);
		RadarValueAxisInfo radarvalueaxisinfo = m_axesInfo.getNextValueAxisInfo(this);
		radarvalueaxisinfo.getPointOfValueForTick(point1, i, flag1);
	}

	public void getLabelCoordinates(Point point, int i, int j)
	{
		getPointOfValueForTick(point, i, true);
	}

	public int getLabelOffset(DC dc)
	{
		return getTickLength(dc, true) + m_painter.m_iX72;
	}

	public int getLength2D()
	{
		return m_axesInfo.m_rect.halfWidth();
	}

	public void getTickCoordinates(Point point, Point point1, int i, int j, short word0, boolean flag)
	{
		getPointOfValueForTick(point, i, flag);
		// The first tick and ticks of style 0 collapse to a single point; the others are drawn
		// perpendicular to the spoke.
		if (i > 0 && word0 != 0)
			PolarInfo.getPerpendicularLine(point.x, point.y, j, m_angle, point, point1);
		else
			point1.set(point.x, point.y);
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
		// Only the main value axis shows labels, so they are not repeated on every spoke.
		return super.isLabelsVisibleForInit() && m_axesInfo.isMainValueAxisInfo(this);
	}

	public boolean isReverseOrderForInit()
	{
		return false;
	}

	public boolean isTicksVisible(boolean flag)
	{
		Line line = flag ? m_axis.getMajorGrid() : m_axis.getMinorGrid();
		// A tick is hidden whenever the matching grid line is visible.
		return super.isTicksVisible(flag) && !line.isVisible();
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

	void getPointOfValue(Point point, double d, boolean flag)
	{
		double d1 = m_scale.getPercentOfValue(d, flag);
		// For example, 25% of a half-width of 200 gives 50 pixels from the centre.
		int i = (int)(d1 * (double)getLength2D() + 0.5D);
		int l = getX(i);
		int j1 = getY(i);
		if (flag)
		{
			l = com.f1j.math.Math.bound(m_segment.minX(), l, m_segment.maxX());
			j1 = com.f1j.math.Math.bound(m_segment.minY(), j1, m_segment.maxY());
		}
		point.x = l;
		point.y = j1;
	}

	void set(double d)
	{
		m_angle = d;
		// The spoke runs from the rectangle's centre out to half its width at angle d.
		Rectangle rectangle = m_axesInfo.m_rect;
		int i = rectangle.halfWidth();
		m_segment.x1 = rectangle.midX();
		m_segment.y1 = rectangle.midY();
		m_segment.x2 = getX(i);
		m_segment.y2 = getY(i);
	}

	boolean usesLabelGap()
	{
		return false;
	}

	private void getPointOfValueForTick(Point point, int i, boolean flag)
	{
		double d;
		if (flag)
			d = m_scale.getValue(0, i).getNumber();
		else
			d = m_scale.getMinorValues().getValue(i);
		getPointOfValue(point, d, true);
	}

	private int getX(int i)
	{
		return (int)((double)m_segment.x1 + PolarInfo.getAdjacent(i, m_angle) + 0.5D);
	}

	private int getY(int i)
	{
		return (int)((double)m_segment.y1 + PolarInfo.getOpposite(i, m_angle) + 0.5D);
	}

	RadarValueAxisInfo(RadarAxesInfo radaraxesinfo)
	{
		super(radaraxesinfo.m_painter);
		m_axesInfo = radaraxesinfo;
	}

	double m_angle;
	private RadarAxesInfo m_axesInfo;
}
