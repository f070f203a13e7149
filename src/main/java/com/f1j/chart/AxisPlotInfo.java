package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Rect;
import com.f1j.paint.Rectangle;
import com.f1j.util.Array;

/**
 * The flat plot of a chart with axes: for each value axis of the plot an x and a y axis, laid
 * out round the plot area that is left when their labels and titles have their room. The series
 * are laid out on the axes of their value axis. Of the series kinds, the columns and bars (drawn
 * by BarSeriesInfo), the lines and the scatter series (drawn by LineSeriesInfo) are laid out
 * here.
 */
class AxisPlotInfo extends PlotInfo
{
	private final Array m_xAxisInfos = new Array(CartesianAxisInfo.class);
	private final Array m_yAxisInfos = new Array(CartesianAxisInfo.class);
	private int m_nAxes;
	private final Rectangle m_plotArea = new Rectangle();

	AxisPlotInfo(Painter painter)
	{
		super(painter);
	}

	public boolean checkType(short sChartType)
	{
		ChartImpl chart = getChart();
		// Only flat, non-polar charts with axes.
		return !chart.do3Dimensional() && chart.usesAxes() && !chart.usesAxesPolar();
	}

	public SeriesInfo createSeriesInfo(short sSeriesType)
	{
		switch (sSeriesType)
		{
			// Type codes 0 and 4 go to BarSeriesInfo, 1 and 8 to LineSeriesInfo.
			case 0:
			case 4:
				return new BarSeriesInfo(m_painter);
			case 1:
			case 8:
				return new LineSeriesInfo(m_painter);
			default:
				// Any other series type gets no info and is not laid out by this plot.
				return null;
		}
	}

	private CartesianAxisInfo getXAxisInfo(int i)
	{
		return (CartesianAxisInfo) m_xAxisInfos.getObject(i);
	}

	private CartesianAxisInfo getYAxisInfo(int i)
	{
		return (CartesianAxisInfo) m_yAxisInfos.getObject(i);
	}

	/** The area inside the axes. */
	Rectangle getPlotArea()
	{
		return m_plotArea;
	}

	public void init()
	{
		super.init();
		PlotImpl plot = getPlot();
		m_nAxes = plot.getYAxisCount();
		// The arrays only grow; infos past m_nAxes are kept for reuse but never visited.
		while (m_xAxisInfos.getSize() < m_nAxes)
		{
			m_xAxisInfos.add(new CartesianAxisInfo(m_painter, true));
			m_yAxisInfos.add(new CartesianAxisInfo(m_painter, false));
		}
		for (int i = 0; i < m_nAxes; i++)
		{
			getXAxisInfo(i).preInit(plot.getXAxis(i));
			getXAxisInfo(i).init();
			getYAxisInfo(i).preInit(plot.getYAxis(i));
			getYAxisInfo(i).init();
		}
		// With no axes the series are given no axes at all.
		for (int i = 0, n = getSize(); i < n && m_nAxes > 0; i++)
		{
			SeriesInfo info = getSeriesInfo(i);
			if (info instanceof AxisSeriesInfo)
			{
				// An out-of-range index is clamped: index 3 with 2 axis pairs uses pair 1, and -1
				// uses pair 0.
				int iAxes = Math.max(0, Math.min(info.m_series.getYAxisIndex(), m_nAxes - 1));
				((AxisSeriesInfo) info).setAxisInfos(getXAxisInfo(iAxes), getYAxisInfo(iAxes));
			}
		}
	}

	public boolean isPaintable()
	{
		// A plot with no axes is not painted.
		return width > 0 && height > 0 && m_nAxes > 0;
	}

	private void setAreas()
	{
		for (int i = 0; i < m_nAxes; i++)
		{
			getXAxisInfo(i).setArea(m_plotArea);
			getYAxisInfo(i).setArea(m_plotArea);
		}
	}

	/**
	 * Lays the axes out in the plot, takes the room their labels and titles need from it and
	 * lays them and the series out round and in what is left.
	 */
	public void layout(DC dc)
	{
		m_plotArea.setBounds(this);
		// Each axis is first given the whole bounds, so its scale and labels are measured against
		// them.
		setAreas();
		// One Rect gathers the room of every axis and title; a title widens a side to the larger
		// value rather than adding to it.
		Rect insets = new Rect();
		for (int i = 0; i < m_nAxes; i++)
			for (int k = 0; k < 2; k++)
			{
				CartesianAxisInfo axis = (k == 0) ? getXAxisInfo(i) : getYAxisInfo(i);
				axis.initScale(dc);
				axis.layoutLabels(dc, false);
				axis.getInsets(dc, insets);
				if (axis.m_titleInfo != null)
				{
					// The title is sized before its insets are read.
					axis.m_titleInfo.preLayout(dc);
					axis.m_titleInfo.getInsets(dc, insets);
				}
			}
		m_plotArea.x += insets.left;
		m_plotArea.y += insets.top;
		// Insets larger than the bounds leave a plot area of 0, not a negative size.
		m_plotArea.width = Math.max(0, m_plotArea.width - insets.left - insets.right);
		m_plotArea.height = Math.max(0, m_plotArea.height - insets.top - insets.bottom);
		// The shrunken area is set again before the final layout of the axes.
		setAreas();
		for (int i = 0; i < m_nAxes; i++)
		{
			getXAxisInfo(i).layout(dc);
			getYAxisInfo(i).layout(dc);
		}
		// The series go last, since they are placed by the laid-out axes.
		layoutSeries(dc);
	}

	public void add2PlotPaintRect(Rectangle rect)
	{
		super.add2PlotPaintRect(rect);
		for (int i = 0; i < m_nAxes; i++)
		{
			getXAxisInfo(i).add2PlotPaintRect(rect);
			getYAxisInfo(i).add2PlotPaintRect(rect);
		}
	}

	/**
	 * The grid first, then the axis lines behind the points, the series, the other axis lines,
	 * the axes, the markers and the labels on top.
	 */
	public void drawElements(DC dc, SelectionInfo selectionInfo)
	{
		// With no DC only the backdrop is skipped; the rest still runs with the selection info.
		if (dc != null)
			drawBackDrop(dc);
		for (int i = 0; i < m_nAxes; i++)
		{
			getYAxisInfo(i).drawGrid(dc, selectionInfo);
			getXAxisInfo(i).drawGrid(dc, selectionInfo);
		}
		drawAxisLines(dc, selectionInfo, true);
		drawSeries(dc, selectionInfo);
		// Lines set in front of the points are drawn after the series.
		drawAxisLines(dc, selectionInfo, false);
		for (int i = 0; i < m_nAxes; i++)
		{
			getXAxisInfo(i).drawAxis(dc, selectionInfo);
			getYAxisInfo(i).drawAxis(dc, selectionInfo);
		}
		drawMarkers(dc, selectionInfo);
		drawDataLabelLines(dc, selectionInfo);
		drawDataPointLabels(dc, selectionInfo);
		for (int i = 0; i < m_nAxes; i++)
		{
			getXAxisInfo(i).drawLabels(dc, selectionInfo);
			getYAxisInfo(i).drawLabels(dc, selectionInfo);
		}
	}

	private void drawAxisLines(DC dc, SelectionInfo selectionInfo, boolean bBehindPoints)
	{
		for (int i = 0; i < m_nAxes; i++)
		{
			getXAxisInfo(i).drawAxisLines(dc, selectionInfo, bBehindPoints);
			getYAxisInfo(i).drawAxisLines(dc, selectionInfo, bBehindPoints);
		}
	}
}
