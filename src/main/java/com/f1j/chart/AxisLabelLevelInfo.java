package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Point;
import com.f1j.paint.Rectangle;
import com.f1j.util.Array;
import com.f1j.util.FormatBuffer;

/**
 * One level of the labels of an axis (a category axis with several levels of categories has one
 * per level; the first level holds the base labels). Each label is placed at the anchor the axis
 * gives for it, beside the axis, past the gap and the levels nearer to the axis.
 */
class AxisLabelLevelInfo
{
	private final AxisInfoBase m_axisInfo;
	private int m_iLevel;
	private final Array m_labels = new Array(AxisLabelInfo.class);
	private int m_nLabels;
	/** How many base labels one label of this level spans. */
	private int m_iDivisionSpan = 1;
	/** The size of the largest label of the level. */
	public Point m_maxSize = new Point();

	AxisLabelLevelInfo(AxisInfoBase axisInfo)
	{
		m_axisInfo = axisInfo;
	}

	/**
	 * @param nSegments the number of base labels of the axis
	 */
	void init(int iLevel, int nSegments)
	{
		m_iLevel = iLevel;
		int n = nSegments;
		// An outer level takes its count from the scale's label levels, and a level the scale
		// lacks has no labels; the base level takes nSegments.
		if (iLevel > 0 && nSegments > 0 && m_axisInfo.m_scale instanceof ScaleImpl)
		{
			Array levels = ((ScaleImpl) m_axisInfo.m_scale).getLabelLevelsArray();
			n = iLevel < levels.getSize() ? ((Array) levels.getObject(iLevel)).getSize() : 0;
		}
		// The array only grows; labels past m_nLabels are kept for reuse and ignored.
		while (m_labels.getSize() < n)
			m_labels.add(new AxisLabelInfo());
		m_nLabels = n;
		m_iDivisionSpan = 1;
		m_maxSize.set(0, 0);
	}

	/** A label of an outer level spans an equal share of the base labels. */
	void initMultipleLevelDivisionSpan()
	{
		int nBase = m_axisInfo.getMainAxisLabelLevelInfo().getAxisLabelInfoCount();
		// An integer share: 12 base labels under 4 labels span 3 each, under 5 they span 2; the
		// span is never below 1.
		m_iDivisionSpan = m_nLabels > 0 ? Math.max(1, nBase / m_nLabels) : 1;
	}

	int getDivisionSpan()
	{
		return m_iDivisionSpan;
	}

	int getAxisLabelInfoCount()
	{
		return m_nLabels;
	}

	AxisLabelInfo getAxisLabelInfo(int i)
	{
		return (AxisLabelInfo) m_labels.getObject(i);
	}

	private FormatBuffer getText(int i, FormatBuffer buffer)
	{
		ScaleImpl scale = (ScaleImpl) m_axisInfo.m_scale;
		if (scale instanceof ValueScaleImpl)
			return scale.valueToBuffer(i, 0, buffer);
		return scale.baseValueToBuffer(m_iLevel, i, buffer);
	}

	/** How far from the axis line the labels of this level start. */
	private int getDistanceFromAxis(DC dc)
	{
		int nDistance = m_axisInfo.getLabelOffset(dc);
		// Each level nearer the axis pushes this one out by its largest label: the width beside a
		// vertical axis, the height beside a horizontal one.
		for (int l = 0; l < m_iLevel; l++)
		{
			Point size = m_axisInfo.getAxisLabelLevelInfo(l).m_maxSize;
			nDistance += m_axisInfo.m_bVerticalForTickLabels ? size.x : size.y;
		}
		return nDistance;
	}

	/**
	 * Sizes each label to its text and puts it beside its anchor; the font of the labels is
	 * selected.
	 */
	void layout(DC dc, boolean bCalculateAutoOrientation)
	{
		Painter painter = m_axisInfo.m_painter;
		Label labels = m_axisInfo.getLabels();
		int nDistance = getDistanceFromAxis(dc);
		boolean bVertical = m_axisInfo.m_bVerticalForTickLabels;
		boolean bSwitched = m_axisInfo.m_bLabelsSwitched;
		int nAlong = Math.abs(m_axisInfo.getLength2D());
		// The room each label has along the axis: 600 along with 12 labels and span 1 gives 50,
		// never below 1. It limits the width beside a horizontal axis and the height beside a
		// vertical one.
		int nMax = m_nLabels > 0 ? Math.max(1, nAlong * m_iDivisionSpan / Math.max(1, m_nLabels)) : nAlong;
		Point pt = painter.getGlobalPoint();
		m_maxSize.set(0, 0);
		for (int i = 0; i < m_nLabels; i++)
		{
			AxisLabelInfo label = getAxisLabelInfo(i);
			// The global buffer is reused for every label, so the text is kept as a String before
			// the next label fills it.
			FormatBuffer buffer = getText(i, painter.getGlobalBuffer());
			label.m_text = buffer.toString();
			painter.sizeLabel(dc, labels, label, buffer, bVertical ? painter.width : nMax,
					bVertical ? nMax : painter.height, -1, false, false);
			m_axisInfo.getLabelCoordinates(pt, m_iLevel, i);
			if (bVertical)
			{
				// Beside a vertical axis a label sits left of its anchor, or right when switched,
				// centred on it vertically; beside a horizontal axis it sits below, or above when
				// switched, centred horizontally.
				label.x = bSwitched ? pt.x + nDistance : pt.x - nDistance - label.width;
				label.y = pt.y - label.halfHeight();
			}
			else
			{
				label.x = pt.x - label.halfWidth();
				label.y = bSwitched ? pt.y - nDistance - label.height : pt.y + nDistance;
			}
			// Outer levels read m_maxSize for their distance, so inner levels must be laid out
			// first.
			m_maxSize.x = Math.max(m_maxSize.x, label.width);
			m_maxSize.y = Math.max(m_maxSize.y, label.height);
		}
		painter.releaseGlobalPoint();
	}

	/** Draws the labels, or selects the axis where a label is hit. */
	void draw(DC dc, SelectionInfo selectionInfo)
	{
		if (dc == null)
		{
			// With no device context this is a hit test; in API mode the labels cannot be
			// selected.
			if (selectionInfo.isAPIMode())
				return;
			for (int i = 0; i < m_nLabels; i++)
				if (getAxisLabelInfo(i).contains(selectionInfo.m_x, selectionInfo.m_y))
				{
					selectionInfo.setNewSelectable(m_axisInfo);
					return;
				}
			return;
		}
		Painter painter = m_axisInfo.m_painter;
		Label labels = m_axisInfo.getLabels();
		// The font is selected once for all labels of the level.
		painter.selectFontForPaint(dc, labels, labels.getFont().m_nHeight);
		for (int i = 0; i < m_nLabels; i++)
		{
			AxisLabelInfo label = getAxisLabelInfo(i);
			FormatBuffer buffer = painter.getGlobalBuffer();
			buffer.append(label.m_text);
			dc.drawText(buffer, label, labels.getTextStyle());
		}
	}

	void add2PlotPaintRect(Rectangle rect)
	{
		for (int i = 0; i < m_nLabels; i++)
			rect.add(getAxisLabelInfo(i));
	}

	/**
	 * Runs the tick at (x, y) out across the labels of this level, so the ticks between the
	 * groups of a multi-level axis separate them.
	 */
	void adjustMultipleLevelTickCoordinates(Point ptStart, Point ptEnd, int x, int y, boolean bSwitched)
	{
		// The tick runs past this level and every level nearer the axis, so its length is the sum
		// of their largest sizes.
		int nExtent = m_axisInfo.m_bVerticalForTickLabels ? m_maxSize.x : m_maxSize.y;
		for (int l = 0; l < m_iLevel; l++)
		{
			Point size = m_axisInfo.getAxisLabelLevelInfo(l).m_maxSize;
			nExtent += m_axisInfo.m_bVerticalForTickLabels ? size.x : size.y;
		}
		ptStart.set(x, y);
		// It runs out on the side where the labels lie, the other side when switched.
		if (m_axisInfo.m_bVerticalForTickLabels)
			ptEnd.set(bSwitched ? x + nExtent : x - nExtent, y);
		else
			ptEnd.set(x, bSwitched ? y - nExtent : y + nExtent);
	}
}
