package com.f1j.chart;

import java.util.EventObject;

/**
 * The event a chart sends to its chart listeners. It carries a mask of what the change needs:
 * the parts to lay out again and the parts to repaint, and for series and data point events the
 * series and point concerned. One event object is kept by the chart and initialised again for
 * each change.
 */
public class ChartEvent extends EventObject
{
	/**
	 * One bit for each part and action. A change combines them into the mask, and each test reads
	 * one bit.
	 */
	private static final int kRepaintPlot = 0x001;
	private static final int kLayoutPlot = 0x002;
	private static final int kRepaintLegend = 0x004;
	private static final int kLayoutLegend = 0x008;
	private static final int kRepaintSeries = 0x010;
	private static final int kLayoutSeries = 0x020;
	private static final int kRepaintDataPoint = 0x040;
	private static final int kLayoutDataPoint = 0x080;
	private static final int kRepaintTitle = 0x100;
	private static final int kRepaintChart = 0x200;
	private static final int kLayoutChart = 0x400;
	/**
	 * Axes, resize or font scale changed: the plot layout has to be initialised again.
	 */
	private static final int kInitPlotLayout = 0x800;

	/**
	 * A combination of the k... bits above.
	 */
	private int m_iChanged;
	private int m_iSeriesID;
	private int m_iPointID;

	public ChartEvent(ChartImpl chart)
	{
		super(chart);
	}

	/**
	 * Starts a new event with the change mask; the series and point are cleared.
	 */
	void init(int iChanged)
	{
		m_iChanged = iChanged;
		// The object is reused for each change, so a series or point from an earlier event must
		// not carry over.
		m_iSeriesID = -1;
		m_iPointID = -1;
	}

	/**
	 * Call after init. The point stays -1.
	 */
	void init4Series(int iSeriesID)
	{
		m_iSeriesID = iSeriesID;
	}

	/**
	 * Call after init, which would clear both ids again.
	 */
	void init4Point(int iSeriesID, int iPointID)
	{
		m_iSeriesID = iSeriesID;
		m_iPointID = iPointID;
	}

	/**
	 * @return the series of a series or data point event, -1 for the others
	 */
	public int getSeriesID()
	{
		return m_iSeriesID;
	}

	/**
	 * @return the data point of a data point event, -1 for the others
	 */
	public int getPointID()
	{
		return m_iPointID;
	}

	public boolean isInitPlotLayout()
	{
		return (m_iChanged & kInitPlotLayout) != 0;
	}

	public boolean isLayoutChart()
	{
		return (m_iChanged & kLayoutChart) != 0;
	}

	public boolean isLayoutDataPoint()
	{
		return (m_iChanged & kLayoutDataPoint) != 0;
	}

	public boolean isLayoutLegend()
	{
		return (m_iChanged & kLayoutLegend) != 0;
	}

	public boolean isLayoutPlot()
	{
		return (m_iChanged & kLayoutPlot) != 0;
	}

	public boolean isLayoutSeries()
	{
		return (m_iChanged & kLayoutSeries) != 0;
	}

	public boolean isRepaintChart()
	{
		return (m_iChanged & kRepaintChart) != 0;
	}

	public boolean isRepaintDataPoint()
	{
		return (m_iChanged & kRepaintDataPoint) != 0;
	}

	public boolean isRepaintLegend()
	{
		return (m_iChanged & kRepaintLegend) != 0;
	}

	public boolean isRepaintPlot()
	{
		return (m_iChanged & kRepaintPlot) != 0;
	}

	public boolean isRepaintSeries()
	{
		return (m_iChanged & kRepaintSeries) != 0;
	}

	public boolean isRepaintTitle()
	{
		return (m_iChanged & kRepaintTitle) != 0;
	}
}
