package com.f1j.chart;

import java.util.EventObject;

/**
 * The event a chart view sends to its view listeners.
 */
public class ViewEvent extends EventObject
{
	private ChartModel m_chartModel;

	public ViewEvent(View view, ChartModel chartModel)
	{
		// The source is the view; the model is the chart model of the chart's model source.
		super(view);
		m_chartModel = chartModel;
	}

	/**
	 * @return the chart model shown by the view
	 */
	public ChartModel getChartModel()
	{
		return m_chartModel;
	}
}
