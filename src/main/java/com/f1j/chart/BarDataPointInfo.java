package com.f1j.chart;

/**
 * The point of a column or bar series: it also records whether its column runs the other way
 * (a negative value, or a reversed axis), so its label goes to the other end.
 */
public class BarDataPointInfo extends DataPointInfo
{
	/**
	 * Set again for each point on every layout of its series.
	 */
	public boolean m_bReverseLayout;

	public BarDataPointInfo(SeriesInfo seriesInfo)
	{
		super(seriesInfo);
	}
}
