/*
 * Lays out and draws the plot area of radar charts (types 11 and 12), keeping one RadarAxesInfo
 * per Y axis of the plot in m_axesInfos. The init method sizes that array to the plot's Y axis
 * count and re-initialises every entry against its axis. The layout method lays out the axes first
 * and stops there if any axes set is unpaintable; otherwise it lays out the series and then each
 * axes set. The plot's own bounds are reset from m_originalRect, which preLayoutAutoLast records,
 * and are then inset for margins and category labels before being squared.
 */
package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Rectangle;
import com.f1j.util.Array;

class RadarPlotInfo extends PlotInfo
{

	public void add2PlotPaintRect(Rectangle rectangle)
	{
		super.add2PlotPaintRect(rectangle);
		int k = getAxesInfoCount();
		while (k-- > 0) 
			getAxesInfo(k).add2PlotPaintRect(rectangle);
	}

	public boolean checkType(short sChartType)
	{
		return sChartType == 11 || sChartType == 12;
	}

	public SeriesInfo createSeriesInfo(short sSeriesType)
	{
		switch (sSeriesType)
		{
		// Series type 11 gets a line-style radar series and 12 an area series; any other type
		// yields null.
		case 11:
			return new RadarSeriesInfo(m_painter);

		case 12:
			return new RadarAreaSeriesInfo(m_painter);
		}
		return null;
	}

	public void drawElements(DC dc, SelectionInfo selectioninfo)
	{
		// With type 11, axes and ticks are painted before the series; with type 12 they are
		// painted after it, so they are drawn over the filled areas.
		boolean bRadar = isRadar();
		// Only the backdrop is skipped when dc is null; every later step still runs and receives
		// the null dc together with selectioninfo.
		if (dc != null)
			drawBackDrop(dc);
		drawAxisGrid(dc, selectioninfo);
		if (bRadar)
			drawAxisAndTicks(dc, selectioninfo);
		drawSeries(dc, selectioninfo);
		if (!bRadar)
			drawAxisAndTicks(dc, selectioninfo);
		drawMarkers(dc, selectioninfo);
		drawDataLabelLines(dc, selectioninfo);
		drawDataPointLabels(dc, selectioninfo);
		drawAxisLabels(dc, selectioninfo);
	}

	public void init()
	{
		super.init();
		Plot plot = getPlot();
		int axisCount = plot.getYAxisCount();
		int oldCount = getAxesInfoCount();
		// New RadarAxesInfo objects are created only for slots from oldCount upward, so lower
		// slots keep their existing objects, and the loop below re-initialises all of them.
		if (oldCount != axisCount)
		{
			m_axesInfos.setSize(axisCount, true);
			for (int k = oldCount; k < axisCount; k++)
				m_axesInfos.setObject(k, new RadarAxesInfo(m_painter));

		}
		for (int l = 0; l < axisCount; l++)
		{
			RadarAxesInfo radaraxesinfo = getAxesInfo(l);
			radaraxesinfo.init(plot.getYAxis(l));
		}

	}

	public boolean isPaintable()
	{
		int i = getAxesInfoCount();
		for (int j = 0; j < i; j++)
		{
			RadarAxesInfo radaraxesinfo = getAxesInfo(j);
			if (!radaraxesinfo.isPaintable())
				return false;
		}

		return true;
	}

	public void layout(DC dc)
	{
		layoutAxes(dc);
		// If any axes set reports itself unpaintable, both series layout and per-axes layout are
		// skipped.
		if (!isPaintable())
			return;
		layoutSeries(dc);
		int i = getAxesInfoCount();
		for (int j = 0; j < i; j++)
			getAxesInfo(j).layout(dc);

	}

	public void preLayoutAutoLast(DC dc)
	{
		// Saving the current bounds gives checkInitialAutoPosition a fixed base, so repeated label
		// adjustments restart from it instead of shrinking an already shrunk rectangle.
		m_originalRect.setBounds(this);
		checkInitialAutoPosition(true);
	}

	void adjustForLabels(RadarCategoryAxisInfo radarcategoryaxisinfo)
	{
		// Under auto layout, a hidden category axis or hidden labels leaves only the margin inset
		// followed by squaring.
		if (!m_painter.m_bAutoLayout)
			return;
		if (!radarcategoryaxisinfo.m_bVisible || !radarcategoryaxisinfo.m_bLabelsVisible)
		{
			checkInitialAutoPosition(true);
			return;
		}
		checkInitialAutoPosition(false);
		int maxWidth = 0;
		int maxHeight = 0;
		AxisLabelLevelInfo axislabellevelinfo = radarcategoryaxisinfo.getMainAxisLabelLevelInfo();
		int labelCount = axislabellevelinfo.getAxisLabelInfoCount();
		for (int l = 0; l < labelCount; l++)
		{
			AxisLabelInfo axislabelinfo = axislabellevelinfo.getAxisLabelInfo(l);
			// The largest label size plus a padding is kept; for example, labels 40 and 60 wide
			// with m_iX144 of 10 give a maxWidth of 70.
			maxWidth = Math.max(maxWidth, axislabelinfo.width + m_painter.m_iX144);
			maxHeight = Math.max(maxHeight, axislabelinfo.height + m_painter.m_iY144);
		}

		// labels may take at most 35% of the plot size on each axis
		int insetX = Math.min(maxWidth, width * 35 / 100);
		int insetY = Math.min(maxHeight, height * 35 / 100);
		// For example, a width of 400 caps insetX at 140, so the 70 above is used unchanged; the
		// bounds shrink and view2Model runs only when some inset is nonzero.
		if (insetX != 0 || insetY != 0)
		{
			grow(-insetX, -insetY);
			view2Model();
		}
		Painter.checkSquareRect(this);
	}

	RadarAxesInfo getAxesInfo(int i)
	{
		return (RadarAxesInfo)m_axesInfos.getObject(i);
	}

	RadarAxesInfo getAxesInfo(RadarValueAxisInfo radarvalueaxisinfo)
	{
		return getAxesInfo(radarvalueaxisinfo.m_axis.getIndex());
	}

	RadarAxesInfo getAxesInfo(Series series)
	{
		return getAxesInfo(series.getYAxisIndex());
	}

	int getAxesInfoCount()
	{
		return m_axesInfos.getSize();
	}

	RadarAxesInfo getMainAxesInfo()
	{
		// The axes set at index 0 counts as the main one, so this call relies on the plot having
		// at least one Y axis.
		return getAxesInfo(0);
	}

	boolean isMainAxesInfo(RadarAxesInfo radaraxesinfo)
	{
		return radaraxesinfo == getMainAxesInfo();
	}

	boolean isRadar()
	{
		return getChartType() == 11;
	}

	private void checkInitialAutoPosition(boolean bSquare)
	{
		// Resets to the recorded bounds and then insets by both margin constants on each axis;
		// squaring is left to the caller when bSquare is false.
		setBounds(m_originalRect);
		grow(-(m_painter.m_iX72 + m_painter.m_iX36), -(m_painter.m_iY72 + m_painter.m_iY36));
		if (bSquare)
			Painter.checkSquareRect(this);
	}

	private void drawAxisAndTicks(DC dc, SelectionInfo selectioninfo)
	{
		int i = getAxesInfoCount();
		for (int j = 0; j < i; j++)
			getAxesInfo(j).drawAxisAndTicks(dc, selectioninfo);

	}

	private void drawAxisGrid(DC dc, SelectionInfo selectioninfo)
	{
		int i = getAxesInfoCount();
		for (int j = 0; j < i; j++)
			getAxesInfo(j).drawAxisGrid(dc, selectioninfo);

	}

	private void drawAxisLabels(DC dc, SelectionInfo selectioninfo)
	{
		int i = getAxesInfoCount();
		for (int j = 0; j < i; j++)
			getAxesInfo(j).drawAxisLabels(dc, selectioninfo);

	}

	private void layoutAxes(DC dc)
	{
		int i = getAxesInfoCount();
		for (int j = 0; j < i; j++)
			getAxesInfo(j).layoutAxesPrimary(dc);

	}

	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException _ex)
		{
			throw new NoClassDefFoundError(_ex.getMessage());
		}
	}

	RadarPlotInfo(Painter painter)
	{
		super(painter);
		// The RadarAxesInfo class is looked up once and cached in the static field; if it cannot
		// be found, classForName throws NoClassDefFoundError.
		m_axesInfos = new Array(radarAxesInfoClass != null ? radarAxesInfoClass : (radarAxesInfoClass = classForName("com.f1j.chart.RadarAxesInfo")));
		m_originalRect = new Rectangle();
	}

	private Array m_axesInfos;
	private Rectangle m_originalRect;
	static Class radarAxesInfoClass; // cached class of RadarAxesInfo
}
