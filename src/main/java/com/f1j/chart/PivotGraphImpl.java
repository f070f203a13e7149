package com.f1j.chart;

/**
 * The pivot graph part of a chart: it exists while the chart's data come from a pivot table and
 * is cleared when they no longer do.
 */
public class PivotGraphImpl implements PivotGraph
{
	private ChartImpl m_chart;

	PivotGraphImpl(ChartImpl chart)
	{
		m_chart = chart;
	}

	/**
	 * Detaches the pivot graph from its chart.
	 */
	void clear()
	{
		// Dropping the chart leaves the graph with no chart to reach.
		m_chart = null;
	}
}
