/*
 * Lays out a type 11 radar series point by point. Each point's X value, truncated to an int, picks
 * a spoke (a value axis) of the series' axes set, and its Y value is turned into a position along
 * that spoke. The marker and the point label are placed at that position, with the label set
 * relative to the spoke's start and angle.
 */
package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Point;
import com.f1j.paint.Rectangle;

class RadarSeriesInfo extends LineSeriesInfo
{

	public boolean checkType(Series series)
	{
		return series.getType() == 11;
	}

	public void layout(DC dc)
	{
		// The painter's shared point is borrowed for the whole loop and released after it.
		Point point = m_painter.getGlobalPoint();
		RadarAxesInfo radaraxesinfo = getAxesInfo();
		PlotValues plotvalues = getPlotValues();
		for (int i = 0; i < getSize(); i++)
		{
			PlotValue plotvalue = plotvalues.getValue(i);
			// For example, an X value of 2.0 selects the third value axis of the axes set.
			RadarValueAxisInfo radarvalueaxisinfo = radaraxesinfo.getValueAxisInfo((int)plotvalue.getXValue());
			// Passing false means the value is not clamped to the spoke, so values outside the
			// scale can land beyond its ends.
			radarvalueaxisinfo.getPointOfValue(point, plotvalue.getYValue(), false);
			int cx = point.x;
			int cy = point.y;
			layoutMarker(dc, i, cx, cy);
			getPointLabelInfo(i).layout4Polar(dc, radarvalueaxisinfo.m_segment.x1, radarvalueaxisinfo.m_segment.y1, cx, cy, radarvalueaxisinfo.m_angle);
		}

		m_painter.releaseGlobalPoint();
	}

	RadarAxesInfo getAxesInfo()
	{
		return getRadarPlotInfo().getAxesInfo(m_series);
	}

	RadarPlotInfo getRadarPlotInfo()
	{
		return (RadarPlotInfo)getPlotInfo();
	}

	Rectangle getStartRect(boolean bCheckPlottable)
	{
		// When bCheckPlottable is set, returns null unless the series' last data point is plottable.
		if (bCheckPlottable)
		{
			// Only the series' last data point is checked, and that point's rectangle is returned.
			int i = m_series.getDataPointCount() - 1;
			if (!m_series.getDataPoint(i).isPlottable())
				return null;
		}
		return getRect(getSize() - 1);
	}

	RadarSeriesInfo(Painter painter)
	{
		super(painter);
	}
}
