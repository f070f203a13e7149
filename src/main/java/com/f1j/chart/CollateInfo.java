package com.f1j.chart;

/**
 * How chart objects are sorted: series by their index, data points by their percent value
 * (descending, as for the pie of a bar-of-pie) or else by their x value.
 */
public class CollateInfo extends com.f1j.util.CollateInfo
{
	private boolean m_bSortSeriesByIndex;
	private boolean m_bSortDataPointByPercentValue;

	public CollateInfo()
	{
	}

	public boolean isSortSeriesByIndex()
	{
		return m_bSortSeriesByIndex;
	}

	/**
	 * Both flags can only be switched on; a new CollateInfo starts with both off.
	 */
	public void setSortSeriesByIndex()
	{
		m_bSortSeriesByIndex = true;
	}

	public boolean isSortDataPointByPercentValue()
	{
		return m_bSortDataPointByPercentValue;
	}

	public void setSortDataPointByPercentValue()
	{
		m_bSortDataPointByPercentValue = true;
	}
}
