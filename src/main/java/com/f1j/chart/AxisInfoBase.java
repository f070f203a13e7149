/*
 * Abstract base for the layout, painting and selection state of one chart axis: it computes
 * display flags, sizes and fills segment arrays for ticks, grid lines and cross-axis lines, and
 * manages one info object per label level. Subclasses supply all geometry through the abstract
 * coordinate hooks and the flag values through the *ForInit hooks. preInit(axis) must run first,
 * because init, layout and the selection methods dereference m_axis and m_scale. After that, init
 * snapshots the flags, initLabels and initGridAndTicks size the arrays, and layout fills
 * coordinates from those sizes. The draw methods then read only the stored flags and segments,
 * painting when given a dc and hit-testing when dc is null.
 */
package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Point;
import com.f1j.paint.Rect;
import com.f1j.paint.Rectangle;
import com.f1j.paint.Rgn;
import com.f1j.paint.Segment;
import com.f1j.util.F1Exception;
import com.f1j.util.ObjectArray;

public abstract class AxisInfoBase
	implements Selectable
{
// Variables
	public boolean m_bCrossBetween; // computed flag for cross between in init and layout
	public boolean m_bLabelsPaintable; // computed label paintable flag
	public boolean m_bLabelsSwitched; // computed label switched flag
	public boolean m_bLabelsVisible; // computed labels visible flag
	public boolean m_bPaintable; // computed paintable flag
	public boolean m_bReversed; // computed reversed order flag
	public boolean m_bTickSwitched; // computed tick switched flag
	public boolean m_bVertical; // computed vertical orientation flag
	public boolean m_bVerticalForTickLabels; // indicates an overall vertical orientation.
	public boolean m_bVisible; // computed visible flag
	/**
	 * Built by the subclass factory in the constructor; inset adjustment, scale initialisation and
	 * the selection tip are all delegated to it.
	 */
	public AxisInfoDelegate m_delegate;
	public Painter m_painter;
	public Scale m_scale;
	public Segment m_segment; // main Axis line from this chart
	public Axis m_axis;
	public AxisTitleInfo m_titleInfo;
	// Label level index used for each tick mark when there are multi level labels.
	// Computed in initLabels()
	int[] m_lineItems;
	private ObjectArray m_axisLineInfos; // AxisLineInfo objects for the cross axis of this axis
	/**
	 * One AxisLabelLevelInfo per label level; index 0 is the main level. setAxisLabelLevelCount
	 * resizes it and keeps existing entries.
	 */
	private ObjectArray m_labelLevels;
	/**
	 * The two grid arrays and the two tick arrays each hold one segment per laid-out line. They
	 * are sized in initGridAndTicks and filled in layoutMajorGridAndTicks and
	 * layoutMinorGridAndTicks.
	 */
	private LineArrayInfo m_majorGridInfo;
	private LineArrayInfo m_majorTickInfo;
	private LineArrayInfo m_minorGridInfo;
	private LineArrayInfo m_minorTickInfo;

	/**
	 * Class objects looked up on first use and cached, so every later ObjectArray creation skips
	 * the reflective lookup.
	 */
	private static Class labelLevelInfoClass;
	private static Class axisLineInfoClass;

// Methods
	public AxisInfoBase(Painter painter)
	{
		// The painter is stored before the factory hooks run, so it is already set while they
		// execute. Overridden factories run before the subclass's own field initialisers, as
		// always in Java.
		m_painter = painter;

		// labels for all label levels
		m_labelLevels = new ObjectArray(labelLevelInfoClass != null ? labelLevelInfoClass : (labelLevelInfoClass = classForName("com.f1j.chart.AxisLabelLevelInfo")));

		m_segment = createSegment();
		m_delegate = createDelegate();
		m_titleInfo = createTitleInfo();

		// Tick arrays use the plain constructor, while grid arrays also get a resource name and
		// type code. All four are registered with this object as their selectable owner.
		m_majorTickInfo = new LineArrayInfo(m_painter);
		m_majorTickInfo.setSelectable(this, false);
		m_minorTickInfo = new LineArrayInfo(m_painter);
		m_minorTickInfo.setSelectable(this, false);
		m_majorGridInfo = new LineArrayInfo(m_painter, Resources.rscMajorGridLines, (short) 7, false, true);
		m_majorGridInfo.setSelectable(this, true);
		m_minorGridInfo = new LineArrayInfo(m_painter, Resources.rscMinorGridLines, (short) 8, false, true);
		m_minorGridInfo.setSelectable(this, true);
	}

	abstract public boolean checkType(short nType);

	abstract public AxisInfoDelegate createDelegate();

	abstract public AxisTitleInfo createTitleInfo();

	abstract public Segment createSegment();

	abstract public void getAxisLineCoordinates(Point ptStart, Point ptEnd, double dLinePlotValue2D, boolean bFirst);

	abstract public void getGridCoordinates(Point ptStart, Point ptEnd, int nTickNum, boolean bFirst, boolean bMajor);

	abstract public void getLabelCoordinates(Point pt, int nLevel, int nGroup);

	abstract public void getTickCoordinates(Point ptStart, Point ptEnd, int nTickNum, int nTickLen, short nStyle, boolean bMajor);

	abstract public void getTitleCoordinates(DC dc, Point pt);

	abstract public boolean isCrossBetweenForInit();

	abstract public boolean isLabelsSwitchedForInit();

	abstract public boolean isReverseOrderForInit();

	abstract public boolean isTickSwitchedForInit();

	abstract public boolean isTitleViewable();

	abstract public boolean isVerticalForInit();

	abstract public boolean isVerticalForTickLabelsForInit();

	abstract public boolean isVisibleForInit();

	public void add2PlotPaintRect(Rectangle plotRect)
	{
		// Label levels are visited from last to first. Each level, and the title if present, can
		// enlarge plotRect. The labels contribute only when both the axis and its labels are
		// visible.
		if (m_bVisible && m_bLabelsVisible)
			for (int nLevel = getAxisLabelLevelCount(); nLevel-- > 0;)
				getAxisLabelLevelInfo(nLevel).add2PlotPaintRect(plotRect);

		if (isTitleInfo())
			m_titleInfo.add2PlotPaintRect(plotRect);
	}

	/**
	 * Override point for the inset along the axis direction; the base returns the value unchanged.
	 */
	public int adjustInsetsForIntersection(int nInsetHoriz)
	{
		return nInsetHoriz;
	}

	public void drawAxis(DC dc, SelectionInfo dcSelectInfo)
	{
		// A null dc turns the call into a selection pass. In API mode the selection info checks
		// this object directly. Otherwise a hit on the main segment selects the axis and returns,
		// and a miss lets the tick arrays test themselves.
		if (dc == null)
		{
			if (dcSelectInfo.isAPIMode())
				dcSelectInfo.checkAPISelection(this);
			else if (m_bVisible && m_bPaintable)
				if (m_segment.contains(dcSelectInfo.m_x, dcSelectInfo.m_y))
				{
					dcSelectInfo.setNewSelectable(this);
					return;
				}
				else
				{
					m_minorTickInfo.draw(dc, dcSelectInfo);
					m_majorTickInfo.draw(dc, dcSelectInfo);
				}
			return;
		}
		// Painting draws the axis line with the axis pen, then minor ticks, then major ticks, so
		// major ticks land on top.
		if (!m_bVisible || !m_bPaintable)
			return;
		dc.setPen(m_axis.getLineStyle());
		dc.drawSegment(m_segment);
		m_minorTickInfo.draw(dc, dcSelectInfo);
		m_majorTickInfo.draw(dc, dcSelectInfo);
	}

	public void drawAxisLines(DC dc, SelectionInfo dcSelectInfo, boolean bBehindPoints)
	{
		for (int nLineInfos = 0, nNumLineInfos = getAxisLineInfoCount(); nLineInfos < nNumLineInfos; nLineInfos++)
		{
			AxisLineInfo axisLineInfo = getAxisLineInfo(nLineInfos);
			// Each axis line is drawn only in the pass whose bBehindPoints matches its own
			// setting, so one call draws either the lines behind the points or the lines in front.
			if (bBehindPoints == axisLineInfo.m_axisLine.isBehindPoints())
				axisLineInfo.draw(dc, dcSelectInfo);
		}
	}

	public void drawGrid(DC dc, SelectionInfo dcSelectInfo)
	{
		// Grid lines depend only on m_bPaintable, not m_bVisible, so they can be drawn while the
		// axis itself is hidden.
		if (!m_bPaintable)
			return;
		m_minorGridInfo.draw(dc, dcSelectInfo);
		m_majorGridInfo.draw(dc, dcSelectInfo);
	}

	public void drawLabels(DC dc, SelectionInfo dcSelectInfo)
	{
		if (m_bVisible && m_bLabelsVisible && m_bLabelsPaintable)
			for (int nNumLabelLevels = getAxisLabelLevelCount(), nLabelLevels = 0; nLabelLevels < nNumLabelLevels; nLabelLevels++)
				getAxisLabelLevelInfo(nLabelLevels).draw(dc, dcSelectInfo);
		// The title is drawn whenever it exists, regardless of the label flags.
		if (isTitleInfo())
			m_titleInfo.draw(dc, dcSelectInfo);
	}

	public AxisLabelLevelInfo getAxisLabelLevelInfo(int nLabelLevelInfo)
	{
		return (AxisLabelLevelInfo)m_labelLevels.getObject(nLabelLevelInfo);
	}

	public int getAxisLabelLevelCount()
	{
		return m_labelLevels.getSize();
	}

	/**
	 * Precondition: m_axisLineInfos is non-null, which holds only when getAxisLineInfoCount() is
	 * greater than 0.
	 */
	AxisLineInfo getAxisLineInfo(int axisLineInfo)
	{
		return (AxisLineInfo)m_axisLineInfos.getObject(axisLineInfo);
	}

	int getAxisLineInfoCount()
	{
		// Null-safe: returns 0 once initAxisLines has dropped the array because the axis has no
		// lines.
		return m_axisLineInfos != null ? m_axisLineInfos.getSize() : 0;
	}

	public int getFontHeight()
	{
		return getLabels().getFont().m_nHeight;
	}

	/**
	 * Insets only grow, through Math.max, so several axes can share one Rect. Example, vertical
	 * case: levels measuring (40,10) and (30,12) with a label offset of 8 give a horizontal inset
	 * of 48+38=86 and a vertical inset of 22, before the adjust hooks. The 86 goes to left, or to
	 * right when labels are switched. Top and bottom each take 22.
	 */
	public void getInsets(DC dc, Rect insets)
	{
		if (!m_bVisible || !m_bLabelsVisible)
			return;
		int nInsetHoriz = 0;
		int nInsetVert = 0;
		int nLabelOffset = getLabelOffset(dc);
		if (m_bVerticalForTickLabels)
		{
			for (int nLabelLevels = 0, nNumLabelLevels = getAxisLabelLevelCount(); nLabelLevels < nNumLabelLevels; nLabelLevels++)
			{
				AxisLabelLevelInfo labelLevel = getAxisLabelLevelInfo(nLabelLevels);
				nInsetHoriz += labelLevel.m_maxSize.x + nLabelOffset;
				nInsetVert += labelLevel.m_maxSize.y;
			}
			nInsetHoriz = adjustInsetsForIntersection(nInsetHoriz);
			nInsetVert = m_delegate.adjustInsetsForVertical(nInsetVert);
			if (m_bLabelsSwitched)
				insets.right = Math.max(insets.right, nInsetHoriz);
			else insets.left = Math.max(insets.left, nInsetHoriz);
			insets.top = Math.max(insets.top, nInsetVert);
			insets.bottom = Math.max(insets.bottom, nInsetVert);
			return;
		}
		// In the horizontal case the roles swap: widths add up across levels, heights add up with
		// one label offset per level, and the result goes to bottom or top.
		for (int nLabelLevels = 0, nNumLabelLevels = getAxisLabelLevelCount(); nLabelLevels < nNumLabelLevels; nLabelLevels++)
		{
			AxisLabelLevelInfo labelLevel = getAxisLabelLevelInfo(nLabelLevels);
			nInsetHoriz += labelLevel.m_maxSize.x;
			nInsetVert += labelLevel.m_maxSize.y + nLabelOffset;
		}
		nInsetHoriz = m_delegate.adjustInsetsForHorizontal(nInsetHoriz);
		nInsetVert = adjustInsetsForIntersection(nInsetVert);
		if (m_bLabelsSwitched)
			insets.top = Math.max(insets.top, nInsetVert);
		else insets.bottom = Math.max(insets.bottom, nInsetVert);
		insets.left = Math.max(insets.left, nInsetHoriz);
		insets.right = Math.max(insets.right, nInsetHoriz);
	}

	public int getLabelOffset(DC dc)
	{
		// Offset is 65% of the label font height for vertical labels and 80% otherwise, with
		// integer division, before twips2DeviceY. A font height of 200 gives 130 or 160.
		int nOffset = getFontHeight();
		return dc.twips2DeviceY(m_bVerticalForTickLabels ? nOffset * 65 / 100 : nOffset * 80 / 100);
	}

	// labelPosition
	public short getLabelPositionType()
	{
		return m_axis.getMajorTick().getLabelPosition();
	}

	/**
	 * Does nothing in the base, so the point passed in stays unchanged unless a subclass overrides
	 * this.
	 */
	public void getLabelPositionOuter(Point pt)
	{
	}

	public Label getLabels()
	{
		return m_axis.getLabels();
	}

	public AxisLabelLevelInfo getLastAxisLabelLevelInfo()
	{
		// Assumes at least one label level exists; with zero levels the index is -1.
		return getAxisLabelLevelInfo(getAxisLabelLevelCount() - 1);
	}

	/** This is the length of the axis calculated for an overall vertical orientation.
	 */
	public int getLength2D()
	{
		// The sign follows the direction of the segment, so swapped endpoints give a negative
		// length.
		return m_bVerticalForTickLabels ? m_segment.y2 - m_segment.y1 : m_segment.x2 - m_segment.x1;
	}

	public AxisLabelLevelInfo getMainAxisLabelLevelInfo()
	{
		return getAxisLabelLevelInfo(0);
	}

	public int getMajorGridCount()
	{
		return m_majorGridInfo.getSegmentCount();
	}

	public Segment getMajorGridSegment(int nIndex)
	{
		return m_majorGridInfo.getSegment(nIndex);
	}

	public int getMajorTickCount()
	{
		return m_majorTickInfo.getSegmentCount();
	}

	public Segment getMajorTickSegment(int nIndex)
	{
		return m_majorTickInfo.getSegment(nIndex);
	}

	public int getMinorGridCount()
	{
		return m_minorGridInfo.getSegmentCount();
	}

	public Segment getMinorGridSegment(int nIndex)
	{
		return m_minorGridInfo.getSegment(nIndex);
	}

	public int getMinorTickCount()
	{
		return m_minorTickInfo.getSegmentCount();
	}

	public Segment getMinorTickSegment(int nIndex)
	{
		return m_minorTickInfo.getSegment(nIndex);
	}

	/** Number of 2D grid line segments created for each tick mark.
	 */
	public int getNumSegmentsPerGridLine()
	{
		// The base uses one segment per grid line. When a subclass returns 2, the layout methods
		// store the second set of segments after the first, at index count plus tick number.
		return 1;
	}

	public void getTickCoordinatesCartesian(Point ptStart, Point ptEnd, int pTickNum, int nTickLen, short nStyle)
	{
		// Only ptStart is read as input, and ptEnd is overwritten. Example: vertical labels, style
		// 2, not switched, start (100,50) and a length of 6 give a tick from (94,50) to (100,50).
		// A style other than 1, 2 or 3 leaves a zero-length tick.
		int nPointX = ptStart.x;
		int nPointY = ptStart.y;
		int nStartX = nPointX;
		int nEndX = nPointX;
		int nStartY = nPointY;
		int nEndY = nPointY;
		if (m_bVerticalForTickLabels)
			switch (nStyle)
			{
				case 1: // inside: move the tick marks to the right
					if (m_bTickSwitched)
						nStartX -= nTickLen;
					else nEndX += nTickLen;
					break;
				case 2: // outside: move the tick marks to the left
					if (m_bTickSwitched)
						nEndX += nTickLen;
					else nStartX -= nTickLen;
					break;
				case 3: // crossing: Move the tick to the left and right by TickLen.
					nStartX -= nTickLen;
					nEndX += nTickLen;
					break;
			}
		else switch (nStyle)
		{ // Horizontal axis labels
			case 1: // inside: Move the tick marks up for a switched tick otherwise down.
				if (m_bTickSwitched)
					nEndY += nTickLen;
				else nStartY -= nTickLen;
				break;
			case 2: // outside: Move the tick marks down for a switched tick otherwise up.
				if (m_bTickSwitched)
					nStartY -= nTickLen;
				else nEndY += nTickLen;
				break;
			case 3: // crossing: Move the tick up and down by TickLen.
				nStartY -= nTickLen;
				nEndY += nTickLen;
				break;
		}
		ptStart.set(nStartX, nStartY);
		ptEnd.set(nEndX, nEndY);
		// With several label levels, the label level for the tick comes from m_lineItems. Tick 0,
		// or an index past the cached array, falls back to the last level. Label positions 1 and 2
		// first move both points through getLabelPositionOuter and pass the switched-labels flag.
		// Position 3 keeps the original axis point and passes the switched-tick flag.
		if (m_bVisible && m_bLabelsVisible && isMultipleLevels())
		{ // Square off the tick mark lines next to the outermost divisions
			int nLastLabelLevel = pTickNum != 0 && pTickNum < m_lineItems.length ? m_lineItems[pTickNum] : getAxisLabelLevelCount() - 1;
			AxisLabelLevelInfo labelLevelInfo = getAxisLabelLevelInfo(nLastLabelLevel);
			switch (getLabelPositionType())
			{
				case 1:
				case 2:
					getLabelPositionOuter(ptStart);
					getLabelPositionOuter(ptEnd); // use the outer range values so that the lines stay constant
					labelLevelInfo.adjustMultipleLevelTickCoordinates(ptStart, ptEnd, ptStart.x, ptStart.y, m_bLabelsSwitched);
					break;
				case 3:
					labelLevelInfo.adjustMultipleLevelTickCoordinates(ptStart, ptEnd, nPointX, nPointY, m_bTickSwitched);
					break;
			}
		}
	}

	public int getTickLength(DC dc, boolean bMajor)
	{
		int nTickLen = getFontHeight();
		// Major ticks are 30% of the font height and minor ticks 20%, so a height of 200 gives 60
		// and 40 before twips2DeviceY.
		return dc.twips2DeviceY(bMajor ? nTickLen * 30 / 100 : nTickLen * 20 / 100); // Font lengths
	}

	public void init()
	{
		// The hooks are evaluated once, and layout and draw read only these fields. Changes to the
		// axis therefore take effect only after init runs again. isLabelsVisibleForInit reads
		// m_axis, so preInit must come first.
		m_bVisible = isVisibleForInit();
		m_bPaintable = isPaintableForInit();
		m_bLabelsVisible = isLabelsVisibleForInit();
		m_bReversed = isReverseOrderForInit();
		m_bVertical = isVerticalForInit();
		m_bVerticalForTickLabels = isVerticalForTickLabelsForInit();
		m_bTickSwitched = isTickSwitchedForInit();
		m_bLabelsSwitched = isLabelsSwitchedForInit();
		m_bLabelsPaintable = isLabelsPaintableForInit();
		m_bCrossBetween = isCrossBetweenForInit();
	}

	public void initScale(DC dc)
	{
		// The label font is selected on dc before the delegate's scale setup runs.
		m_painter.selectFontForLayout(dc, getLabels());
		m_delegate.initScale(dc);
	}

	public boolean isCalculateAutoOrientation()
	{
		return false;
	}

	public boolean isLabelsPaintableForInit()
	{
		return true;
	}

	public boolean isLabelsVisibleForInit() // regular visible check
	{
		// Label position 0 hides labels; any other value leaves them visible.
		return getLabelPositionType() != 0;
	}

	public boolean isMultipleLevels()
	{
		return getAxisLabelLevelCount() > 1;
	}

	public boolean isPaintableForInit()
	{
		return true;
	}

	public boolean isTicksVisible(boolean bMajor)
	{
		// A tick counts as visible only when its Tick object and the whole axis are visible.
		Tick tick = bMajor ? m_axis.getMajorTick() : m_axis.getMinorTick();
		return m_bVisible && tick.isVisible();
	}

	public void layout(DC dc)
	{
		// Layout trusts the array sizes set by initGridAndTicks and the line infos set by
		// initAxisLines. Segment counts, not the scale, decide how many coordinates are computed.
		// Labels are laid out here without auto-orientation.
		layoutAxisLines(dc);
		layoutMajorGridAndTicks(dc);
		layoutMinorGridAndTicks(dc);
		layoutLabels(dc, false);
		if (isTitleInfo())
			m_titleInfo.layout(dc);
	}

	public void layoutLabels(DC dc, boolean bCalculateAutoOrientation)
	{
		if (!m_bVisible || !m_bLabelsVisible)
			return;
		// Selects the label font before measuring, so each level is sized with the font it will be
		// drawn in.
		m_painter.selectFontForLayout(dc, getLabels());
		for (int nNumLabelLevels = getAxisLabelLevelCount(), nLabelLevelInfos = 0; nLabelLevelInfos < nNumLabelLevels; nLabelLevelInfos++)
			getAxisLabelLevelInfo(nLabelLevelInfos).layout(dc, bCalculateAutoOrientation);
	}

	public void preInit(Axis axis)
	{
		// Binds the axis and its scale, then passes the matching Grid, or the axis itself for
		// ticks, to each line array. Finally it resynchronises the cross-axis line infos.
		m_axis = axis;
		m_scale = m_axis.getScale();
		m_majorGridInfo.preInit(m_axis.getMajorGrid());
		m_majorTickInfo.preInit(m_axis);
		m_minorGridInfo.preInit(m_axis.getMinorGrid());
		m_minorTickInfo.preInit(m_axis);
		initAxisLines();
	}

	// Create or release an AxisLineInfo for each axis line of the axis
	void initAxisLines()
	{
		int nNumLines;
		// Existing infos are kept when the count changes, and only new indexes get fresh
		// AxisLineInfo objects. For example, going from 2 lines to 3 adds one object at index 2.
		// Every entry is re-preInited on each call, whether new or not.
		if ((nNumLines = m_axis.getAxisLineCount()) > 0)
		{
			if (m_axisLineInfos == null)
				m_axisLineInfos = new ObjectArray(axisLineInfoClass != null ? axisLineInfoClass : (axisLineInfoClass = classForName("com.f1j.chart.AxisLineInfo")));
			int nAxisLineInfos;
			if ((nAxisLineInfos = getAxisLineInfoCount()) != nNumLines)
			{
				m_axisLineInfos.setSize(nNumLines, true);
				for (int nLineInfos = nAxisLineInfos; nLineInfos < nNumLines; nLineInfos++)
					m_axisLineInfos.setObject(nLineInfos, new AxisLineInfo(this));
			}
			for (int nLineInfos = 0; nLineInfos < nNumLines; nLineInfos++)
				getAxisLineInfo(nLineInfos).preInit(m_axis.getAxisLine(nLineInfos));
		}
		else if (m_axisLineInfos != null)
		{
			// With no lines the array is cleared and dropped, which makes getAxisLineInfoCount
			// return 0.
			m_axisLineInfos.clear();
			m_axisLineInfos = null;
		}
	}

	/** Initializes the line info objects for major/minor grid and ticks.
	 */
	void initGridAndTicks()
	{
		int nMajorCount = m_scale.getTickCountForLayout(true);
		int nMinorCount = m_scale.getTickCountForLayout(false);
		int nSegments = getNumSegmentsPerGridLine();
		// Hidden grids or ticks get size 0, which the layout methods read as "skip". Example: 5
		// major ticks with 2 segments per grid line give 10 major grid segments.
		m_majorGridInfo.init(m_axis.getMajorGrid().isVisible() ? nMajorCount * nSegments : 0);
		m_majorTickInfo.init(isTicksVisible(true) ? nMajorCount : 0);
		m_minorGridInfo.init(m_axis.getMinorGrid().isVisible() ? nMinorCount * nSegments : 0);
		m_minorTickInfo.init(isTicksVisible(false) ? nMinorCount : 0);
	}

	// initialize label groups
	void initLabels()
	{
		int nNumLevels = m_scale.getLevelCountForLayout();
		// The label count is 0 when labels are hidden, but every level object is still created and
		// initialised with that 0.
		int nNumSegments = m_bVisible && m_bLabelsVisible ? m_scale.getLabelCountForLayout() : 0;
		setAxisLabelLevelCount(nNumLevels);
		boolean bMultipleLevels = isMultipleLevels();
		if (bMultipleLevels)
		{ // cache cross-over for multi-level labels
			// The cached line-item array is reused only when its length already matches. It is
			// discarded entirely for a single level.
			if (m_lineItems == null || m_lineItems.length != nNumSegments)
				m_lineItems = new int[nNumSegments]; // cache groups for lines
		}
		else m_lineItems = null;
		for (int nLevels = 0; nLevels < nNumLevels; nLevels++)
			getAxisLabelLevelInfo(nLevels).init(nLevels, nNumSegments);
		if (bMultipleLevels)
			for (int nLevels = 1; nLevels < nNumLevels; nLevels++)
				getAxisLabelLevelInfo(nLevels).initMultipleLevelDivisionSpan();
	}

	void setAxisLabelLevelCount(int nLabelLevelCount)
	{
		int nGroupNum = getAxisLabelLevelCount();
		// Grows or shrinks the list while keeping existing level objects; only the indexes added
		// at the end get new AxisLabelLevelInfo objects.
		if (nGroupNum != nLabelLevelCount)
		{
			m_labelLevels.setSize(nLabelLevelCount, true);
			for (int nLab = nGroupNum; nLab < nLabelLevelCount; nLab++)
				m_labelLevels.setObject(nLab, new AxisLabelLevelInfo(this));
		}
	}

	boolean usesLabelGap()
	{
		return true;
	}

	private boolean isTitleInfo()
	{
		return m_titleInfo != null;
	}

	private void layoutMajorGridAndTicks(DC dc)
	{
		int nSegments = getNumSegmentsPerGridLine();
		// Dividing by the segments per line turns the grid array size back into a tick count.
		// Example: a grid array of 10 with 2 segments gives 5 ticks. First halves go to slots 0–4
		// and second halves to slots 5–9.
		int nMajorGrid = getMajorGridCount() / nSegments;
		int nMajorTick = getMajorTickCount();
		boolean bPaintMajorGrid = nMajorGrid > 0;
		boolean bPaintMajorTick = nMajorTick > 0;
		boolean bTwoSegments = nSegments == 2;
		if (bPaintMajorGrid || bPaintMajorTick)
		{
			Tick tick = m_axis.getMajorTick();
			Point ptStart = m_painter.getGlobalPoint();
			Point ptEnd = m_painter.getGlobalPoint();
			int nLength = getTickLength(dc, true);
			short nStyle = tick.getStyle();
			// A single loop covers both arrays up to the larger count. Each layout index is mapped
			// to the scale's real tick index before any coordinates are requested.
			for (int nMax = Math.max(nMajorGrid, nMajorTick), nTickNum = 0; nTickNum < nMax; nTickNum++) // go through both groups at once
			{
				// check scale can derive the actual tick number.
				int nNewNum = m_scale.getTickIndexFromLayoutIndex(nTickNum, true);
				if (bPaintMajorGrid)
				{
					getGridCoordinates(ptStart, ptEnd, nNewNum, true, true);
					getMajorGridSegment(nTickNum).set(ptStart, ptEnd);
					if (bTwoSegments)
					{
						getGridCoordinates(ptStart, ptEnd, nNewNum, false, true);
						getMajorGridSegment(nMajorGrid + nTickNum).set(ptStart, ptEnd);
					}
				}
				if (bPaintMajorTick)
				{
					getTickCoordinates(ptStart, ptEnd, nNewNum, nLength, nStyle, true);
					getMajorTickSegment(nTickNum).set(ptStart, ptEnd);
				}
			}
			// Two global points were borrowed above, and exactly two are released here.
			m_painter.releaseGlobalPoints(2);
		}
	}

	private void layoutMinorGridAndTicks(DC dc)
	{
		int nSegments = getNumSegmentsPerGridLine();
		// Same scheme as the major pass, using the minor arrays, the minor tick style and length,
		// and false for bMajor.
		int nMinorGrid = getMinorGridCount() / nSegments;
		int nMinorTick = getMinorTickCount();
		boolean bPaintMinorGrid = nMinorGrid > 0;
		boolean bPaintMinorTick = nMinorTick > 0;
		boolean bTwoSegments = nSegments == 2;
		if (bPaintMinorGrid || bPaintMinorTick)
		{
			Tick tick = m_axis.getMinorTick();
			Point ptStart = m_painter.getGlobalPoint();
			Point ptEnd = m_painter.getGlobalPoint();
			int nLength = getTickLength(dc, false);
			short nStyle = tick.getStyle();
			for (int nMax = Math.max(nMinorGrid, nMinorTick), nTickNum = 0; nTickNum < nMax; nTickNum++) // go through both groups at once
			{
				// check scale can derive the actual tick number.
				int nNewNum = m_scale.getTickIndexFromLayoutIndex(nTickNum, false);
				if (bPaintMinorGrid)
				{
					getGridCoordinates(ptStart, ptEnd, nNewNum, true, false);
					getMinorGridSegment(nTickNum).set(ptStart, ptEnd);
					if (bTwoSegments)
					{
						getGridCoordinates(ptStart, ptEnd, nNewNum, false, false);
						getMinorGridSegment(nMinorGrid + nTickNum).set(ptStart, ptEnd);
					}
				}
				if (bPaintMinorTick)
				{
					getTickCoordinates(ptStart, ptEnd, nNewNum, nLength, nStyle, false);
					getMinorTickSegment(nTickNum).set(ptStart, ptEnd);
				}
			}
			m_painter.releaseGlobalPoints(2);
		}
	}

	// compute the segments of the axis lines for the cross axes of this axis
	private void layoutAxisLines(DC dc)
	{
		int nNumLineInfos = getAxisLineInfoCount();
		if (nNumLineInfos > 0)
		{
			int nNumSegments = getNumSegmentsPerGridLine();
			boolean bTwoSegments = nNumSegments == 2;
			Point ptStart = m_painter.getGlobalPoint();
			Point ptEnd = m_painter.getGlobalPoint();
			for (int nLineInfos = 0; nLineInfos < nNumLineInfos; nLineInfos++)
			{
				AxisLineInfo axisLineInfo = getAxisLineInfo(nLineInfos);
				// Each line info is resized to the segments-per-line count. Its segments are then
				// filled from the line's plot value, with the second segment filled only when
				// there are two.
				axisLineInfo.init(nNumSegments);
				double dLineScalePos = axisLineInfo.m_axisLine.getPlotValue(); // where the line will end up
				getAxisLineCoordinates(ptStart, ptEnd, dLineScalePos, true);
				axisLineInfo.getSegment(0).set(ptStart, ptEnd);
				if (bTwoSegments)
				{
					getAxisLineCoordinates(ptStart, ptEnd, dLineScalePos, false);
					axisLineInfo.getSegment(1).set(ptStart, ptEnd);
				}
			}
			m_painter.releaseGlobalPoints(2);
		}
	}

	public Draggable createSelectionDraggable(Mouser mouse)
	{
		// No drag object is created, consistent with isSelectionDraggable returning false.
		return null;
	}

	public void delete()
	{
		// Deleting the selection deletes the bound axis itself.
		m_axis.delete();
	}

	public void getAPISelectionParams(int[] pParams)
	{
		// pParams must hold at least two slots: the axis type and the axis index.
		pParams[0] = m_axis.getType();
		pParams[1] = m_axis.getIndex();
	}

	public Format getSelectedFormat()
	{
		return m_axis.getFormat();
	}

	public Object getSelectedItem()
	{
		return m_axis;
	}

	public String getSelectedTip()
	{
		return m_delegate.getSelectedTip();
	}

	public short getSelectedType()
	{
		return 5; // axis selection type
	}

	public void getSelectionRgn(Rgn rgn)
	{
		// The selection region is derived from the main axis segment only.
		SelectionInfo.getSelRgn4Line(rgn, m_segment, true, true);
	}

	public boolean isSelectionDraggable()
	{
		return false;
	}

	public boolean isSelectionPaintable()
	{
		return m_bVisible;
	}

	public void setSelectedFormat(Format fmt) throws F1Exception
	{
		m_axis.setFormat(fmt);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////

	// Create a class object given a classname
	static Class classForName(String name)
	{
		try
		{
			// A missing class is rethrown as the unchecked NoClassDefFoundError, so the lazy
			// lookups in the constructor and in initAxisLines need no throws clause.
			return Class.forName(name);
		}
		catch (ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////

}
