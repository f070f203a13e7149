package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Polygon;
import com.f1j.paint.Rectangle;
import com.f1j.paint.Rgn;
import com.f1j.util.Array;
import com.f1j.util.F1Exception;

/**
 * The laid-out series of a plot: one DataPointInfo (with its label) per point, in the order the
 * series draws them. The subclasses lay the points out and draw them; the base keeps the point
 * infos, draws and hit-tests the labels and is the selectable element of the whole series
 * (selection type 9). A click on a point first selects the series, a second click the point.
 */
public abstract class SeriesInfo implements Selectable
{
	public Painter m_painter;
	public SeriesImpl m_series;
	private Array m_pointInfos = new Array(pointInfoClass == null
			? (pointInfoClass = classForName("com.f1j.chart.DataPointInfo")) : pointInfoClass);
	private int m_nPoints;
	private static Class pointInfoClass;

	public SeriesInfo(Painter painter)
	{
		m_painter = painter;
	}

	private static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/** Whether the series is of the kind this info lays out. */
	public abstract boolean checkType(Series series);

	public DataPointInfo createDataPointInfo()
	{
		return new DataPointInfo(this);
	}

	public DataLabelInfo createDataPointLabelInfo(DataPointInfo dataPointInfo)
	{
		return new DataLabelInfo(m_painter, dataPointInfo);
	}

	public void init(Series series)
	{
		init(series, true);
	}

	/**
	 * Takes the series and gives each of the points it draws a point info.
	 *
	 * @param bPrimary true for the points of the main plot; false for those of the second plot of
	 *        a pie of pie or bar of pie, which has no points otherwise
	 */
	public void init(Series series, boolean bPrimary)
	{
		m_series = (SeriesImpl) series;
		boolean bSplit = m_series.getPlotGroupImpl().isBopPop();
		int nCount = m_series.getDataPointCount();
		int nPoints = 0;
		for (int i = 0; i < nCount; i++)
			if (isPointOfPlot(i, bPrimary, bSplit))
				nPoints++;
		int nInfos = m_pointInfos.getSize();
		if (nInfos < nPoints)
		{
			m_pointInfos.setSize(nPoints, true);
			for (int i = nInfos; i < nPoints; i++)
				m_pointInfos.setObject(i, createDataPointInfo());
		}
		m_nPoints = nPoints;
		boolean bForColumnOrBar = m_series.getPlotGroupImpl().isColumnOrBar();
		for (int i = 0, iInfo = 0; i < nCount; i++)
			if (isPointOfPlot(i, bPrimary, bSplit))
				getPointInfo(iInfo++).init(m_series.getDataPoint(i), bForColumnOrBar);
	}

	private boolean isPointOfPlot(int i, boolean bPrimary, boolean bSplit)
	{
		if (!bSplit)
			return bPrimary;
		return m_series.getDataPointImpl(i).isSecondaryValue() != bPrimary;
	}

	// the model

	public Chart getChart()
	{
		return m_painter.getChart();
	}

	public Plot getPlot()
	{
		return m_painter.getPlot();
	}

	public PlotGroupImpl getPlotGroup()
	{
		return m_series.getPlotGroupImpl();
	}

	public PlotInfo getPlotInfo()
	{
		return m_painter.getPlotInfo();
	}

	public PlotValues getPlotValues()
	{
		return m_series.getPlotValues();
	}

	public PlotValues getPlotValues(boolean bAlt)
	{
		return m_series.getPlotValues(bAlt);
	}

	/** The angle of the first slice of a pie, in degrees. */
	public int getStartAngleForLayout()
	{
		return getPlotGroup().getStartAngle();
	}

	/** The layout of the pies, which the pie series have; null for the others. */
	public PieSeriesInfoDelegate getPieDelegate()
	{
		return null;
	}

	/** Whether a point of the series has no value, so lines break there. */
	public boolean isMissingDataPoints()
	{
		for (int i = 0, n = m_series.getDataPointCount(); i < n; i++)
			if (m_series.getDataPointImpl(i).isYValueEmpty())
				return true;
		return false;
	}

	/** The position of the series among those of the plot. */
	public int getLayoutIndex()
	{
		return getPlotInfo().m_seriesInfos.find(this);
	}

	// the points

	/** The number of points laid out. */
	public int getSize()
	{
		return m_nPoints;
	}

	public int getPointCount()
	{
		return getSize();
	}

	public Array getPointInfoArray()
	{
		return m_pointInfos;
	}

	public DataPointInfo getPointInfo(int i)
	{
		return (DataPointInfo) m_pointInfos.getObject(i);
	}

	public DataLabelInfo getPointLabelInfo(int i)
	{
		return getPointInfo(i).m_dataLabelInfo;
	}

	public DataPoint getDataPoint(int i)
	{
		return getPointInfo(i).m_dataPoint;
	}

	public DataPoint getDataPointFromModel(int i)
	{
		return m_series.getDataPoint(i);
	}

	/** The layout index of the point of the category, -1 where the series has none. */
	public int getLayoutIndexOfDataPointAtCategory(int iCategory)
	{
		for (int i = 0, n = getSize(); i < n; i++)
			if (getDataPoint(i).getIndex() == iCategory)
				return i;
		return -1;
	}

	// layout and drawing

	public boolean isPaintable()
	{
		return getSize() > 0;
	}

	public void layout(DC dc)
	{
	}

	/** Lays the labels out again after the plot moved them; the pies override it. */
	public void relayoutLabels()
	{
	}

	public void draw(DC dc)
	{
	}

	/** The lines that join the series to another part of the plot; the pie of pie draws some. */
	void drawSeriesLines(DC dc, SelectionInfo selectionInfo)
	{
	}

	/** The markers of the points, drawn over all series; the lines and radars have some. */
	void drawMarkers(DC dc)
	{
	}

	void checkGUISelectionMarkers(SelectionInfo selectionInfo)
	{
	}

	public void drawDataLabels(DC dc)
	{
		for (int i = 0, n = getSize(); i < n; i++)
			getPointLabelInfo(i).draw(dc);
	}

	public void drawDataLabelLines(DC dc)
	{
		for (int i = 0, n = getSize(); i < n; i++)
			getPointLabelInfo(i).drawLine(dc);
	}

	/** Adds what the series paints outside its points, the labels, to the rectangle. */
	public void add2PlotPaintRect(Rectangle paintRect)
	{
		for (int i = 0, n = getSize(); i < n; i++)
		{
			DataLabelInfo labelInfo = getPointLabelInfo(i);
			if (labelInfo.isVisible())
				labelInfo.add2PlotPaintRect(paintRect);
		}
	}

	public void selectPen(DC dc, DataPoint point)
	{
		LineStyle lineStyle = point.getBackDrop().getLineStyle();
		if (lineStyle.isAuto())
			dc.setPen(lineStyle.getStyle(), lineStyle.getWeight(), point.getAutoPaletteIndex());
		else
			dc.setPen(lineStyle);
	}

	public void selectBrush(DC dc, DataPoint point)
	{
		dc.setFill(point.getBackDrop().getFill().getBrush(point.getAutoPaletteIndex()));
	}

	// image map

	public boolean isImageMapForDataPoints()
	{
		return true;
	}

	public int getImageMapPolygonCount()
	{
		return getSize();
	}

	public DataPointInfo getImageMapPointInfo(int i)
	{
		return getPointInfo(i);
	}

	public Polygon getImageMapPolygon(int i)
	{
		return null;
	}

	public Polygon getDataPointPolygon(int i)
	{
		return getImageMapPolygon(i);
	}

	void add2ImageMap(DC dc)
	{
		if (!isImageMapForDataPoints())
			return;
		for (int i = 0, n = getImageMapPolygonCount(); i < n; i++)
		{
			Polygon polygon = getImageMapPolygon(i);
			if (polygon != null)
				getImageMapPointInfo(i).add2ImageMap(dc, polygon);
		}
	}

	// selection

	/** Selects the point, the series or a label under the pointer; the subclasses hit-test. */
	void checkGUISelection(SelectionInfo selectionInfo)
	{
	}

	void checkGUISelectionDataLabels(SelectionInfo selectionInfo)
	{
		for (int i = 0, n = getSize(); i < n; i++)
		{
			DataLabelInfo labelInfo = getPointLabelInfo(i);
			if (labelInfo.isVisible() && labelInfo.contains(selectionInfo.m_x, selectionInfo.m_y))
			{
				compareDataLabelGUISelection(selectionInfo, labelInfo);
				return;
			}
		}
	}

	/** In API mode, selects the series, one of its points or labels when they are asked for. */
	void checkSelectionAPI(SelectionInfo selectionInfo)
	{
		if (selectionInfo.checkAPISelection(this))
			return;
		for (int i = 0, n = getSize(); i < n; i++)
			if (selectionInfo.checkAPISelection(getPointInfo(i)))
				return;
	}

	void checkDataLabelsSelectionAPI(SelectionInfo selectionInfo)
	{
		for (int i = 0, n = getSize(); i < n; i++)
		{
			DataLabelInfo labelInfo = getPointLabelInfo(i);
			if (labelInfo.isVisible() && selectionInfo.checkAPISelection(labelInfo))
				return;
		}
	}

	/**
	 * The point is hit: the series is selected, or the point when the series or another of its
	 * points already is.
	 */
	public void compareGUISelection(SelectionInfo selectionInfo, DataPointInfo pointInfo)
	{
		Selectable current = selectionInfo.getCurSelectable();
		boolean bSeriesSelected = current == this
				|| (current instanceof DataPointInfo && ((DataPointInfo) current).m_seriesInfo == this);
		selectionInfo.setNewSelectable(bSeriesSelected ? (Selectable) pointInfo : this);
	}

	/**
	 * The label is hit: the labels of the series are selected first, the single label when the
	 * series' labels or one of them already are.
	 */
	public void compareDataLabelGUISelection(SelectionInfo selectionInfo, DataLabelInfo labelInfo)
	{
		Object item = selectionInfo.getCurSelectedItem();
		boolean bSelectLabel = selectionInfo.isTipMode() || item == m_series.getDataLabel();
		for (int i = 0, n = getSize(); !bSelectLabel && i < n; i++)
			bSelectLabel = item == getDataPoint(i).getDataLabel();
		if (bSelectLabel)
			selectionInfo.setNewSelectable(labelInfo);
		else
			getPlotInfo().selectSeriesDataLabelInfo(selectionInfo, this);
	}

	/** Gives the selectable of all labels of the series its visible labels. */
	void initSeriesDataLabelInfo(SeriesDataLabelInfo seriesDataLabelInfo)
	{
		Array labels = seriesDataLabelInfo.getLabelArray();
		labels.setSize(0, false);
		for (int i = 0, n = getSize(); i < n; i++)
		{
			DataLabelInfo labelInfo = getPointLabelInfo(i);
			if (labelInfo.isVisible())
				labels.add(labelInfo);
		}
	}

	public boolean isDataPointSelectionDraggable()
	{
		return false;
	}

	public Draggable createSelectionDraggable(Mouser mouser, DataPointInfo pointInfo)
	{
		return null;
	}

	public void getSelectionRgn4DataPoint(Rgn rgn, int iPoint)
	{
		Polygon polygon = getDataPointPolygon(iPoint);
		if (polygon != null)
			SelectionInfo.getSelRgn4Polygon(rgn, polygon);
	}

	// Selectable: the series

	public Draggable createSelectionDraggable(Mouser mouser)
	{
		return null;
	}

	/** The series is removed from the chart by the host of its data. */
	public void delete()
	{
		View view = m_painter.getView();
		if (view != null && view.getViewSource() != null)
			view.getViewSource().deleteSeries(m_series.getIndex());
	}

	public void getAPISelectionParams(int[] params)
	{
		params[0] = m_series.getIndex();
	}

	public Format getSelectedFormat() throws F1Exception
	{
		return m_series.getFormat();
	}

	public void setSelectedFormat(Format format) throws F1Exception
	{
		m_series.setFormat(format);
	}

	public Object getSelectedItem()
	{
		return m_series;
	}

	public String getSelectedTip()
	{
		return m_painter.formatRscString(Resources.rscSeriesFormat, m_series.getName());
	}

	public short getSelectedType()
	{
		return 9;
	}

	public void getSelectionRgn(Rgn rgn)
	{
		for (int i = 0, n = getSize(); i < n; i++)
			getSelectionRgn4DataPoint(rgn, i);
	}

	public boolean isSelectionDraggable()
	{
		return false;
	}

	public boolean isSelectionPaintable()
	{
		return isPaintable();
	}
}
