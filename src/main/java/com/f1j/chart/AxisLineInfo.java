package com.f1j.chart;

/**
 * A line an axis draws across the plot at a value of its scale (an axis line of the model), in
 * one segment or, on a 3D plot, one on each wall. A click on it selects its axis.
 */
class AxisLineInfo extends LineArrayInfo
{
	AxisLineImpl m_axisLine;

	AxisLineInfo(AxisInfoBase axisInfo)
	{
		super(axisInfo.m_painter);
		setSelectable(axisInfo, false);
	}

	void preInit(Line line)
	{
		// Set before the base preInit runs; a line that is not an AxisLineImpl throws
		// ClassCastException.
		m_axisLine = (AxisLineImpl) line;
		super.preInit(line);
	}
}
