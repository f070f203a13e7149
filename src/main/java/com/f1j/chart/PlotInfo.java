package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Point;
import com.f1j.paint.Polyline;
import com.f1j.paint.Rectangle;
import com.f1j.util.Array;
import com.f1j.util.F1Exception;

/**
 * The laid-out plot of a chart: the plot area (the rectangle of this info, placed from the plot's
 * location or by the automatic layout) and one SeriesInfo per plotted series. The subclasses
 * (axis, pie, radar and the 3D plots) lay the series out in the area and draw the elements in
 * their order; the base draws and hit-tests the series, their labels and the leader lines of the
 * labels. The plot itself is selectable (type 3) where none of its elements is hit.
 */
public abstract class PlotInfo extends LocationInfo
{
	public Array m_seriesInfos;
	private int m_nSeriesInfos;
	/** The leader lines of the data labels, selected together (type 16). */
	public LineArrayInfo m_dataLabelLinesInfo;
	private SeriesDataLabelInfo m_seriesDataLabelInfo;
	public boolean m_bVertical;
	private boolean m_bNeedsInit = true;
	private static Class seriesInfoClass;

	public PlotInfo(Painter painter)
	{
		super(painter);
		// The element class is looked up by name only once and kept in the static field.
		m_seriesInfos = new Array(seriesInfoClass == null
				? (seriesInfoClass = classForName("com.f1j.chart.SeriesInfo")) : seriesInfoClass);
		m_dataLabelLinesInfo = new LineArrayInfo(painter, Resources.rscDataLabelLines, (short) 16, false, false);
		m_seriesDataLabelInfo = new SeriesDataLabelInfo(painter);
	}

	private static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			// A missing class becomes an Error rather than a checked exception, so the constructor
			// need not declare one.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/** Whether the info lays out charts of the type. */
	public abstract boolean checkType(short sChartType);

	/** The series info for a series of the type, null for a type the plot does not draw. */
	public abstract SeriesInfo createSeriesInfo(short sSeriesType);

	public abstract void drawElements(DC dc, SelectionInfo selectionInfo);

	public abstract void layout(DC dc);

	// the model

	public ChartImpl getChart()
	{
		return (ChartImpl) m_painter.getChart();
	}

	public PlotImpl getPlot()
	{
		return (PlotImpl) m_painter.getPlot();
	}

	public PlotGroupImpl getPrimaryPlotGroup()
	{
		return getPlot().getPrimaryPlotGroupImpl();
	}

	public short getChartType()
	{
		return getChart().getChartType();
	}

	public boolean do3Dimensional()
	{
		return getChart().do3Dimensional();
	}

	protected Label getLabel()
	{
		return getPlot().m_label;
	}

	protected BackDrop getBackDrop()
	{
		return getPlot().getBackDrop();
	}

	protected Location getModelLocation()
	{
		return getPlot().getLocation();
	}

	// the series

	/**
	 * Gives each plotted series a series info of its kind; an info is kept while its kind
	 * fits.
	 */
	public void init()
	{
		PlotImpl plot = getPlot();
		m_bVertical = plot.isVertical();
		m_dataLabelLinesInfo.preInit(plot.getDataLabelLines());
		Array series = plot.getPlottableSeries(false);
		int n = series.getSize();
		// The array only grows. Slots beyond the current count keep older infos so later calls can
		// reuse them.
		if (m_seriesInfos.getSize() < n)
			m_seriesInfos.setSize(n, true);
		int nInfos = 0;
		for (int i = 0; i < n; i++)
		{
			SeriesImpl s = (SeriesImpl) series.getObject(i);
			// nInfos falls behind i whenever a series gets no info, so the infos are packed with
			// no gaps.
			SeriesInfo info = (SeriesInfo) m_seriesInfos.getObject(nInfos);
			if (info == null || !info.checkType(s))
			{
				info = createSeriesInfo(s.getType());
				// A series of a type this plot does not draw is skipped, and the next series takes
				// this slot.
				if (info == null)
					continue;
				m_seriesInfos.setObject(nInfos, info);
			}
			info.init(s);
			nInfos++;
		}
		// Only the first m_nSeriesInfos slots are current. Every loop is bounded by getSize, never
		// by the array's size.
		m_nSeriesInfos = nInfos;
		m_bNeedsInit = false;
	}

	/** The series changed: the infos are made again before the next layout. */
	public void invalidateInit()
	{
		m_bNeedsInit = true;
		m_painter.invalidatePlotInfo();
	}

	public int getSize()
	{
		return m_nSeriesInfos;
	}

	public SeriesInfo getSeriesInfo(int i)
	{
		return (SeriesInfo) m_seriesInfos.getObject(i);
	}

	public boolean isPaintable()
	{
		return width > 0 && height > 0 && getSize() > 0;
	}

	// layout

	/**
	 * Makes the series infos when needed and lays the plot out when the painter asks for it.
	 */
	public void checkLayout(DC dc)
	{
		if (m_bNeedsInit)
		{
			init();
			// The infos are made before the layout check, so the layout works on the new series.
			m_painter.invalidatePlotInfo();
		}
		if (m_painter.m_bPlotNeedsLayout)
		{
			// The flag is cleared before layout, so a request made during layout is kept for the
			// next pass.
			m_painter.m_bPlotNeedsLayout = false;
			layout(dc);
		}
	}

	/**
	 * The automatic layout starts with the plot filling the chart within a margin; the title
	 * and the legend then take their room from it.
	 */
	public void preLayoutAutoFirst(DC dc)
	{
		if (m_bNeedsInit)
			init();
		Point size = m_painter.getGlobalPoint();
		m_painter.getInnerSize(size);
		// The plot starts at the m_iX72 and m_iY72 margin with the painter's inner size. It then
		// shrinks by m_iX144 and m_iY144.
		setBounds(m_painter.m_iX72, m_painter.m_iY72, size.x, size.y);
		// The global point is shared and must be released as soon as it is read.
		m_painter.releaseGlobalPoint();
		grow(-m_painter.m_iX144, -m_painter.m_iY144);
	}

	/** The automatic layout has placed title and legend; the plot has its final room. */
	public void preLayoutAutoLast(DC dc)
	{
	}

	/** The area the legend aligns with. */
	public Rectangle getPlotAreaAdjusted()
	{
		return this;
	}

	public void layoutSeries(DC dc)
	{
		for (int i = 0, n = getSize(); i < n; i++)
		{
			SeriesInfo info = getSeriesInfo(i);
			if (info.isPaintable())
				info.layout(dc);
		}
	}

	/** What the plot paints: its area and the labels of the series outside it. */
	Rectangle getPaintRect(Rectangle rect)
	{
		super.getPaintRect(rect);
		add2PlotPaintRect(rect);
		return rect;
	}

	public void add2PlotPaintRect(Rectangle rect)
	{
		for (int i = 0, n = getSize(); i < n; i++)
		{
			SeriesInfo info = getSeriesInfo(i);
			if (info.isPaintable())
				info.add2PlotPaintRect(rect);
		}
	}

	// drawing; with no DC the elements are hit-tested instead

	/**
	 * Draws the plot, or finds the element of the plot at the point of the selection; the plot
	 * area itself is taken where no element is.
	 */
	public void draw(DC dc, SelectionInfo selectionInfo)
	{
		// Drawing lays the plot out first. Hit-testing uses the layout as it stands.
		if (dc != null)
			checkLayout(dc);
		else if (selectionInfo.isAPIMode())
		{
			// In API mode, a match on the plot area itself ends the search.
			if (selectionInfo.checkAPISelection(this))
				return;
		}
		else
			checkGUISelection(selectionInfo);
		if (isPaintable())
			drawElements(dc, selectionInfo);
	}

	public void drawSeries(DC dc, SelectionInfo selectionInfo)
	{
		for (int i = 0, n = getSize(); i < n; i++)
		{
			SeriesInfo info = getSeriesInfo(i);
			if (!info.isPaintable())
				continue;
			if (dc != null)
				info.draw(dc);
			else if (selectionInfo.isAPIMode())
				info.checkSelectionAPI(selectionInfo);
			else
				info.checkGUISelection(selectionInfo);
		}
	}

	public void drawSeriesLines(DC dc, SelectionInfo selectionInfo)
	{
		for (int i = 0, n = getSize(); i < n; i++)
		{
			SeriesInfo info = getSeriesInfo(i);
			if (info.isPaintable())
				info.drawSeriesLines(dc, selectionInfo);
		}
	}

	public void drawMarkers(DC dc, SelectionInfo selectionInfo)
	{
		// Markers are not selectable in API mode.
		if (dc == null && selectionInfo.isAPIMode())
			return;
		for (int i = 0, n = getSize(); i < n; i++)
		{
			SeriesInfo info = getSeriesInfo(i);
			if (!info.isPaintable())
				continue;
			if (dc != null)
				info.drawMarkers(dc);
			else
				info.checkGUISelectionMarkers(selectionInfo);
		}
	}

	private boolean isDataLabelLines()
	{
		return getPlot().doDataLabelLines();
	}

	public void drawDataLabelLines(DC dc, SelectionInfo selectionInfo)
	{
		if (!isDataLabelLines())
			return;
		if (dc != null)
		{
			m_dataLabelLinesInfo.selectPen(dc);
			for (int i = 0, n = getSize(); i < n; i++)
			{
				SeriesInfo info = getSeriesInfo(i);
				if (info.isPaintable())
					info.drawDataLabelLines(dc);
			}
		}
		else if (selectionInfo.isAPIMode())
			checkDataLabelLinesSelectionAPI(selectionInfo);
		else
		{
			for (int i = 0, n = getSize(); i < n; i++)
			{
				SeriesInfo info = getSeriesInfo(i);
				// A series that is not paintable contributes no label lines.
				for (int j = 0, m = info.isPaintable() ? info.getSize() : 0; j < m; j++)
				{
					DataLabelInfo labelInfo = info.getPointLabelInfo(j);
					Polyline line = labelInfo.m_polyline;
					// A line is hit only when its label is visible and the line has at least two
					// points.
					if (labelInfo.isVisible() && line != null && line.npoints > 1
							&& line.contains(selectionInfo.m_x, selectionInfo.m_y))
					{
						selectionInfo.setNewSelectable(m_dataLabelLinesInfo);
						// The first line hit wins, and all label lines are selected together as
						// one element.
						return;
					}
				}
			}
		}
	}

	void drawDataPointLabels(DC dc, SelectionInfo selectionInfo)
	{
		if (dc == null && selectionInfo.isAPIMode())
		{
			checkDataPointLabelsSelectionAPI(selectionInfo);
			return;
		}
		for (int i = 0, n = getSize(); i < n; i++)
		{
			SeriesInfo info = getSeriesInfo(i);
			if (!info.isPaintable())
				continue;
			if (dc != null)
				info.drawDataLabels(dc);
			else
				info.checkGUISelectionDataLabels(selectionInfo);
		}
	}

	// selection

	/** Selects the labels of the whole series. */
	void selectSeriesDataLabelInfo(SelectionInfo selectionInfo, SeriesInfo seriesInfo)
	{
		// One series-label info is shared, so it is set to the series before it is offered.
		m_seriesDataLabelInfo.init(seriesInfo);
		selectionInfo.setNewSelectable(m_seriesDataLabelInfo);
	}

	public void checkSeriesSelectionAPI(SelectionInfo selectionInfo)
	{
		for (int i = 0, n = getSize(); i < n; i++)
			getSeriesInfo(i).checkSelectionAPI(selectionInfo);
	}

	public void checkDataLabelLinesSelectionAPI(SelectionInfo selectionInfo)
	{
		if (isDataLabelLines())
			selectionInfo.checkAPISelection(m_dataLabelLinesInfo);
	}

	public void checkDataPointLabelsSelectionAPI(SelectionInfo selectionInfo)
	{
		for (int i = 0, n = getSize(); i < n; i++)
		{
			SeriesInfo info = getSeriesInfo(i);
			m_seriesDataLabelInfo.init(info);
			// The labels of a whole series are tried before the single labels of that series.
			if (m_seriesDataLabelInfo.isSelectionPaintable()
					&& selectionInfo.checkAPISelection(m_seriesDataLabelInfo))
				return;
			info.checkDataLabelsSelectionAPI(selectionInfo);
		}
	}

	void addChildren2ImageMap(DC dc)
	{
		for (int i = 0, n = getSize(); i < n; i++)
		{
			SeriesInfo info = getSeriesInfo(i);
			if (info.isPaintable())
				info.add2ImageMap(dc);
		}
	}

	// Selectable: the plot area

	public Object getSelectedItem()
	{
		return getPlot();
	}

	public short getSelectedType()
	{
		// Type 3 is the plot area.
		return 3;
	}

	public String getSelectedTip()
	{
		return m_painter.getRscString(Resources.rscPlot);
	}

	public Format getSelectedFormat() throws F1Exception
	{
		return getPlot().getFormat();
	}

	public void setSelectedFormat(Format format) throws F1Exception
	{
		getPlot().setFormat(format);
	}

	public boolean isSelectionDraggable()
	{
		return true;
	}
}
