package com.f1j.swing.engine.ss;

import com.f1j.swing.engine.chart.JChart;

import java.util.EventObject;

/**
 * Tells that the selection or the view of a chart in the book changed.
 */
public class ChartViewEvent extends EventObject
{
	public ChartViewEvent(JChart chart)
	{
		super(chart);
	}

	public JChart getJChart()
	{
		// The cast holds because the only constructor takes a JChart.
		return (JChart) getSource();
	}
}
