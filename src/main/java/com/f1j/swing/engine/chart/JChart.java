package com.f1j.swing.engine.chart;

import com.f1j.chart.Chart;
import com.f1j.chart.ChartModel;
import com.f1j.chart.ChartModelImpl;
import com.f1j.paint.DC;
import com.f1j.swing.common.Panel;
import com.f1j.util.Group;

import java.awt.Dimension;

/**
 * A Swing component that shows a chart. Its chart model gives the chart's API; the component
 * paints the chart's view through its chart adapter.
 */
public class JChart extends Panel
{
	private transient ChartModel m_chartModel;

	/** A new chart in a new group. */
	public JChart()
	{
		this((Chart) null, null);
	}

	/** A new chart in the given group. */
	public JChart(Group group)
	{
		this((Chart) null, group);
	}

	/** A component showing the chart of the given model. */
	public JChart(ChartModel model)
	{
		// The given model is not kept: a new model is made around its chart. A null model throws
		// NullPointerException.
		this(model.getChart(), null);
	}

	/** A component showing the given chart, or a new chart in the group when chart is null. */
	public JChart(Chart chart, Group group)
	{
		super(new ChartAdapter());
		// adapter is the field the superclass constructor just set to the new ChartAdapter.
		m_chartModel = new ChartModelImpl(chart, group, adapter);
	}

	/** A component showing the given chart. */
	public static JChart create(Chart chart)
	{
		return new JChart(chart, null);
	}

	/** A component of the given size showing the given chart. */
	public static JChart create(Chart chart, int width, int height)
	{
		JChart jChart = create(chart);
		Dimension d = new Dimension(width, height);
		jChart.setPreferredSize(d);
		// Both sizes are set, so the chart can be drawn without a container laying it out.
		jChart.setSize(d);
		return jChart;
	}

	public ChartModel getChartModel()
	{
		return m_chartModel;
	}

	/**
	 * Sets the resolution, in units per inch, the chart is laid out in; -1 lays it out in device
	 * pixels.
	 */
	public void setLayoutResolution(int horizontal, int vertical)
	{
		m_chartModel.getChartView().setLayoutResolution(horizontal, vertical);
	}

	/** Draws the chart, at the component's size, into the given device context. */
	public void encodeDraw(DC dc)
	{
		// drawn into an image, the component is sized but not laid out in a window: the view
		// takes the component's size
		adapter.width = getWidth();
		adapter.height = getHeight();
		// The view must be laid out at the new size before it is drawn.
		m_chartModel.getChartView().layoutView();
		m_chartModel.getChartView().draw(dc);
	}
}
