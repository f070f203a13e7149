package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Point;
import com.f1j.paint.Polyline;
import com.f1j.paint.Rectangle;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBuffer;

/**
 * The laid-out data label of one point: its rectangle, the leader line from the point to the
 * label (m_polyline) and the neighbours in the series (m_prev, m_next) that the pie layouts walk
 * when they move overlapping labels apart. The text is made from the parts the label's type asks
 * for, or is the label's own text.
 */
public class DataLabelInfo extends LocationInfo
{
	public DataPointInfo m_dataPointInfo;
	public DataLabelImpl m_dataLabel;
	public DataLabelInfo m_prev;
	public DataLabelInfo m_next;
	/**
	 * Null when made for API selection, so isPolyline is false there.
	 */
	public Polyline m_polyline;
	/** The centre of the label before the user moved it; drag offsets are measured from it. */
	public int m_iDefaultX;
	public int m_iDefaultY;
	boolean m_bForColumnOrBar;

	public DataLabelInfo(Painter painter, DataPointInfo dataPointInfo)
	{
		super(painter);
		m_dataPointInfo = dataPointInfo;
		m_polyline = createPolyline();
	}

	/** For the selection by the API, without a layout. */
	DataLabelInfo()
	{
		super(null);
	}

	public Polyline createPolyline()
	{
		return new Polyline();
	}

	void init(DataLabel dataLabel, boolean bForColumnOrBar)
	{
		m_dataLabel = (DataLabelImpl) dataLabel;
		m_bForColumnOrBar = bForColumnOrBar;
		// Reset for reuse by a new layout: neighbours, leader line and bounds all start empty.
		m_prev = null;
		m_next = null;
		if (m_polyline != null)
			m_polyline.npoints = 0;
		setBounds(0, 0, 0, 0);
	}

	/**
	 * Sets only the point and the label; bounds and line are left as they are.
	 */
	void init(DataPointInfo dataPointInfo, DataLabel dataLabel)
	{
		m_dataPointInfo = dataPointInfo;
		m_dataLabel = (DataLabelImpl) dataLabel;
	}

	public SeriesInfo getSeriesInfo()
	{
		return m_dataPointInfo.m_seriesInfo;
	}

	DataPointImpl getDataPoint()
	{
		return (DataPointImpl) m_dataPointInfo.m_dataPoint;
	}

	public boolean isVisible()
	{
		return m_dataLabel != null && m_dataLabel.isVisible();
	}

	public boolean isAutoLocation()
	{
		return getModelLocation().isAutoLocation();
	}

	/**
	 * The position code of the label; the default position is best fit (9) on a pie, outside
	 * the end (1) on columns and bars and right of the point (8) elsewhere.
	 */
	public short getCurrentPosition()
	{
		short sPosition = m_dataLabel.getStyleImpl().m_sPosition;
		if (sPosition != Helpers.eDataLabelPositionDefault)
			return sPosition;
		if (m_bForColumnOrBar)
			return Helpers.eDataLabelPositionOutside;
		// A null series info falls through to the right position.
		SeriesInfo seriesInfo = getSeriesInfo();
		if (seriesInfo != null && !seriesInfo.m_painter.getChart().usesAxes())
			return Helpers.eDataLabelPositionAuto;
		return Helpers.eDataLabelPositionRight;
	}

	/** Whether the plot draws leader lines from the points to their labels. */
	public boolean isPolyline()
	{
		if (m_polyline == null || m_painter == null)
			return false;
		Chart chart = m_painter.getChart();
		return chart.usesDataLabelLines() && chart.getPlot().getDataLabelLines().isVisible();
	}

	// the pie layouts; a label of another kind has no angle and no anchor of its own

	public double getAngle()
	{
		return 0.0;
	}

	public int getPointX()
	{
		return midX();
	}

	public int getPointY()
	{
		return midY();
	}

	public void reset(Rectangle seriesRect)
	{
	}

	public void layout4PieBestFit(Rectangle seriesRect, boolean bOnRightSide)
	{
	}

	public void layoutLine4BestFit(boolean bRight)
	{
	}

	public void layoutLine4Stacked(boolean bOnRightSide, int upper, int lower, Polyline adjusted)
	{
	}

	// layout

	public void computeSize(DC dc)
	{
		computeSize(dc, true);
	}

	/**
	 * Sizes the label to its text, wrapped at half the plot.
	 *
	 * @param bInitFont whether the font height starts again from that of the label
	 */
	public void computeSize(DC dc, boolean bInitFont)
	{
		if (bInitFont)
			initFontHeightLayout();
		sizeLabel(dc, 50, 50, getFontHeightLayout(), true, false);
	}

	/**
	 * Places the label centred on (x, y), or where the user moved it.
	 */
	public void layoutCentered(DC dc, int x, int y)
	{
		if (!isVisible())
			return;
		// The size is needed before the label can be centred.
		computeSize(dc);
		this.x = x - halfWidth();
		this.y = y - halfHeight();
		// Stored before model2View, which measures the user's offset from this centre.
		m_iDefaultX = x;
		m_iDefaultY = y;
		// An automatic label writes its computed place into the model; a moved one takes its
		// stored offset.
		if (isAutoLocation())
			view2Model(false);
		else
			model2View();
		layoutLine(x, y);
	}

	/**
	 * The leader line from the point (rx, ry) to the nearer side of the label, at its middle
	 * height; no line while the point is inside the label.
	 */
	public void layoutLine(int rx, int ry)
	{
		if (!isPolyline())
			return;
		m_polyline.npoints = 0;
		if (contains(rx, ry))
			return;
		// Example: point at x 10 and label spanning 50 to 90, so the line ends at 50.
		int lx = (rx < midX()) ? x : right();
		m_polyline.addPoint(rx, ry);
		m_polyline.addPoint(lx, midY());
	}

	public void model2ViewXYOffset(Location location)
	{
		Point offset = location.getOffset();
		// Example: centre 100, offset 20, width 40 give x = 100 + 20 - 20 = 100, so the label's
		// middle lands at 120.
		x = m_iDefaultX + offset.x - halfWidth();
		y = m_iDefaultY + offset.y - halfHeight();
	}

	public void view2ModelXYOffset(Location location)
	{
		// The inverse of model2ViewXYOffset: the distance of the current centre from the default
		// one.
		location.setOffset(midX() - m_iDefaultX, midY() - m_iDefaultY);
	}

	// drawing

	public void draw(DC dc)
	{
		if (isVisible())
			drawLabel(dc);
	}

	/** The leader line in the pen the plot selected. */
	void drawLine(DC dc)
	{
		// At least two points are needed; layoutLine leaves none while the point is inside the
		// label.
		if (isVisible() && isPolyline() && m_polyline.npoints > 1)
			dc.polyLine(m_polyline.xpoints, m_polyline.ypoints, m_polyline.npoints);
	}

	FormatBuffer getLabelBuffer()
	{
		FormatBuffer buffer = m_painter.getGlobalBuffer();
		DataLabelStyleImpl style = m_dataLabel.getStyleImpl();
		String text = style.getText();
		// The label's own text is used only when it is set and not automatic; otherwise the text
		// is built from the type flags and the separator.
		if (!style.isAutoText() && text != null)
			buffer.append(text);
		else
			getDataPoint().dataLabelToBuffer(style.m_sType, style.m_separator, buffer);
		return buffer;
	}

	protected Label getLabel()
	{
		return m_dataLabel.getLabel();
	}

	protected BackDrop getBackDrop()
	{
		return m_dataLabel.getLabel();
	}

	protected Location getModelLocation()
	{
		return m_dataLabel.getLabelImpl().getLocation();
	}

	/** A label the user moves gets a label of its own first, so the others stay. */
	void setAutoLocation(boolean bAuto)
	{
		if (!bAuto)
			m_dataLabel.createLabelImpl();
		super.setAutoLocation(bAuto);
	}

	// Selectable: the label of one point (12); the labels of the whole series are selected
	// through the plot's SeriesDataLabelInfo (10)

	public short getSelectedType()
	{
		return 12;
	}

	public Object getSelectedItem()
	{
		return m_dataLabel;
	}

	public void getAPISelectionParams(int[] params)
	{
		// The point index goes in slot 1; the series info fills its part after.
		params[1] = m_dataPointInfo.m_dataPoint.getIndex();
		getSeriesInfo().getAPISelectionParams(params);
	}

	public Format getSelectedFormat() throws F1Exception
	{
		return m_dataLabel.getFormat();
	}

	public void setSelectedFormat(Format format) throws F1Exception
	{
		m_dataLabel.setFormat(format);
	}

	public String getSelectedTip()
	{
		return getSeriesInfo().m_painter.formatRscString(Resources.rscDataLabelFormat,
				m_dataPointInfo.getSelectedTip(false));
	}

	public boolean isSelectionDraggable()
	{
		return isVisible();
	}

	/** The label is hidden: its type becomes none. */
	public void delete()
	{
		// createStyle gives a point a style of its own, so only this point's label is hidden.
		m_dataLabel.createStyle().setType((short) 0);
		getDataPoint().getChart().invalidate(true);
	}
}
