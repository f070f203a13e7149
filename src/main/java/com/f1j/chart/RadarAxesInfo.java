package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Rectangle;
import com.f1j.util.Array;

/**
 * The axes of a radar for one value axis of the plot: a spoke (a value axis laid out from the
 * centre) per category, starting at the top and going round clockwise, and the category axis
 * that labels the spokes. The spokes lie in m_rect, the square of the plot.
 */
class RadarAxesInfo
{
	Painter m_painter;
	Rectangle m_rect = new Rectangle();
	private Axis m_yAxis;
	private final RadarCategoryAxisInfo m_categoryAxisInfo;
	private final Array m_valueAxisInfos = new Array(RadarValueAxisInfo.class);
	private int m_nSpokes;

	RadarAxesInfo(Painter painter)
	{
		m_painter = painter;
		m_categoryAxisInfo = new RadarCategoryAxisInfo(this);
	}

	void init(Axis yAxis)
	{
		m_yAxis = yAxis;
		m_nSpokes = m_painter.getChart().getMaxDataPointCount();
		// The spoke infos only grow; with fewer data points than before the extra ones stay, but
		// every loop stops at m_nSpokes.
		while (m_valueAxisInfos.getSize() < m_nSpokes)
			m_valueAxisInfos.add(new RadarValueAxisInfo(this));
		for (int i = 0; i < m_nSpokes; i++)
		{
			RadarValueAxisInfo spoke = getValueAxisInfo(i);
			spoke.preInit(yAxis);
			spoke.init();
		}
		m_categoryAxisInfo.preInit(m_painter.getPlot().getXAxis(yAxis.getIndex()));
		m_categoryAxisInfo.init();
	}

	/** The axes of the first value axis draw the ticks on the usual side. */
	boolean isMainAxesSet()
	{
		return m_yAxis == null || m_yAxis.getIndex() == 0;
	}

	boolean isMainValueAxisInfo(RadarValueAxisInfo valueAxisInfo)
	{
		return m_nSpokes > 0 && valueAxisInfo == getValueAxisInfo(0);
	}

	/** The spoke of the category, counted round the radar. */
	RadarValueAxisInfo getValueAxisInfo(int iCategory)
	{
		if (m_nSpokes == 0)
			return null;
		// Wraps round the radar. With 5 spokes, category 5 is spoke 0 and category -1 is spoke 4;
		// Java's % keeps the sign, hence the correction.
		int i = iCategory % m_nSpokes;
		return (RadarValueAxisInfo) m_valueAxisInfos.getObject(i < 0 ? i + m_nSpokes : i);
	}

	RadarValueAxisInfo getNextValueAxisInfo(RadarValueAxisInfo valueAxisInfo)
	{
		// The spoke after the last one is the first, through the wrap in getValueAxisInfo.
		return getValueAxisInfo(m_valueAxisInfos.find(valueAxisInfo) + 1);
	}

	boolean isPaintable()
	{
		return m_nSpokes > 0 && m_rect.width > 0 && m_rect.height > 0;
	}

	/** Points the spokes from the centre of m_rect, the first one straight up. */
	private void setSpokes()
	{
		for (int i = 0; i < m_nSpokes; i++)
			getValueAxisInfo(i).set(270.0 + 360.0 * i / m_nSpokes);
	}

	/**
	 * Prepares the scales and lets the plot make room for the category labels, then takes the
	 * square the plot is left with.
	 */
	void layoutAxesPrimary(DC dc)
	{
		PlotInfo plotInfo = m_painter.getPlotInfo();
		m_rect.setBounds(plotInfo);
		// A first pass over the full plot, so the scales and the category labels can be measured.
		setSpokes();
		for (int i = 0; i < m_nSpokes; i++)
			getValueAxisInfo(i).initScale(dc);
		m_categoryAxisInfo.initScale(dc);
		m_categoryAxisInfo.layoutLabels(dc, false);
		// Only the main axes set shrinks the plot, so room for the labels is made once.
		if (plotInfo instanceof RadarPlotInfo && isMainAxesSet())
			((RadarPlotInfo) plotInfo).adjustForLabels(m_categoryAxisInfo);
		// The plot was shrunk for the labels, so the square and the spokes are taken again from
		// what is left.
		m_rect.setBounds(plotInfo);
		Painter.checkSquareRect(m_rect);
		setSpokes();
	}

	void layout(DC dc)
	{
		for (int i = 0; i < m_nSpokes; i++)
			getValueAxisInfo(i).layout(dc);
		m_categoryAxisInfo.layout(dc);
	}

	void drawAxisGrid(DC dc, SelectionInfo selectionInfo)
	{
		m_categoryAxisInfo.drawGrid(dc, selectionInfo);
		for (int i = 0; i < m_nSpokes; i++)
			getValueAxisInfo(i).drawGrid(dc, selectionInfo);
	}

	void drawAxisAndTicks(DC dc, SelectionInfo selectionInfo)
	{
		for (int i = 0; i < m_nSpokes; i++)
			getValueAxisInfo(i).drawAxis(dc, selectionInfo);
	}

	void drawAxisLabels(DC dc, SelectionInfo selectionInfo)
	{
		m_categoryAxisInfo.drawLabels(dc, selectionInfo);
		for (int i = 0; i < m_nSpokes; i++)
			getValueAxisInfo(i).drawLabels(dc, selectionInfo);
	}

	void add2PlotPaintRect(Rectangle rect)
	{
		m_categoryAxisInfo.add2PlotPaintRect(rect);
		for (int i = 0; i < m_nSpokes; i++)
			getValueAxisInfo(i).add2PlotPaintRect(rect);
	}
}
