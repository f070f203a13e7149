package com.f1j.chart;

/**
 * The values a data point is plotted with: the x and y value and, for the charts that need it,
 * an extra value (the bubble size, or the percent of the series total).
 */
public class PlotValue
{
	private double[] m_values;

	/**
	 * @param nValues the number of values held: 2 (x and y) or 3 (x, y and the extra value)
	 */
	public PlotValue(int nValues)
	{
		// The array always holds at least x and y: PlotValue(0) holds 2 values.
		m_values = new double[Math.max(2, nValues)];
	}

	public double getXValue()
	{
		return m_values[0];
	}

	public void setXValue(double x)
	{
		m_values[0] = x;
	}

	public double getYValue()
	{
		return m_values[1];
	}

	public void setYValue(double y)
	{
		m_values[1] = y;
	}

	/**
	 * @return the extra value, 0 when the point holds none
	 */
	public double getExtraValue()
	{
		return m_values.length > 2 ? m_values[2] : 0.0;
	}

	public void setExtraValue(double value)
	{
		// Without an extra slot, the value is dropped.
		if (m_values.length > 2)
			m_values[2] = value;
	}
}
