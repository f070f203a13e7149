package com.f1j.chart;

import com.f1j.paint.Rectangle;

/**
 * Base of the series of a flat axis plot: the points are placed by the x and y axes the plot
 * assigns to the series, inside the plot area, and their labels are placed beside the points.
 */
abstract class AxisSeriesInfo extends SeriesInfo
{
	private AxisInfo m_xAxisInfo;
	private AxisInfo m_yAxisInfo;

	AxisSeriesInfo(Painter painter)
	{
		super(painter);
	}

	public DataLabelInfo createDataPointLabelInfo(DataPointInfo dataPointInfo)
	{
		return new PointLabelInfo(m_painter, dataPointInfo);
	}

	public PointLabelInfo getPointLabelInfo(int i)
	{
		return (PointLabelInfo) super.getPointLabelInfo(i);
	}

	/** The axes the plot lays the series out on. */
	void setAxisInfos(AxisInfo xAxisInfo, AxisInfo yAxisInfo)
	{
		// Set by AxisPlotInfo.init; null until then, or while the plot has no axes.
		m_xAxisInfo = xAxisInfo;
		m_yAxisInfo = yAxisInfo;
	}

	AxisInfo getXAxisInfo()
	{
		return m_xAxisInfo;
	}

	AxisInfo getYAxisInfo()
	{
		return m_yAxisInfo;
	}

	/** The area inside the axes. */
	Rectangle getPlotArea()
	{
		PlotInfo plotInfo = getPlotInfo();
		// Outside an axis plot the bounds of the plot info serve as the area.
		return plotInfo instanceof AxisPlotInfo ? ((AxisPlotInfo) plotInfo).getPlotArea() : plotInfo;
	}
}
