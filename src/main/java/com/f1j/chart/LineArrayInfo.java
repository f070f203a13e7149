package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Rgn;
import com.f1j.paint.Segment;
import com.f1j.util.Array;
import com.f1j.util.F1Exception;

/**
 * The laid out segments of a line element drawn as several lines with one line style: the tick
 * marks and grid lines of an axis, the series lines of a plot group. A hit on one of the segments
 * selects the line element itself (grid lines, series lines) or the element it belongs to (the
 * tick marks select their axis).
 */
public class LineArrayInfo implements Selectable
{
	private Painter m_painter;
	private int m_iRscID;
	private short m_sSelectionType;
	/**
	 * Which handles the selection shows on each segment: at the ends, in the middle.
	 */
	private boolean m_bHandleEnds;
	private boolean m_bHandleMiddle;
	private Selectable m_parent;
	private boolean m_bSelectSelf;
	private Line m_line;
	private Array m_segments = new Array(Segment.class);
	private int m_nSegments;

	/**
	 * Segments that are part of another element (tick marks); they are not an element of their
	 * own.
	 */
	LineArrayInfo(Painter painter)
	{
		// Selection type 0 turns self-selection off, so a hit selects the parent given to
		// setSelectable.
		this(painter, 0, (short) 0, false, false);
	}

	/**
	 * @param iRscID         the resource of the selection tip
	 * @param sSelectionType the selection type of the line element
	 */
	LineArrayInfo(Painter painter, int iRscID, short sSelectionType, boolean bHandleEnds, boolean bHandleMiddle)
	{
		m_painter = painter;
		m_iRscID = iRscID;
		m_sSelectionType = sSelectionType;
		m_bHandleEnds = bHandleEnds;
		m_bHandleMiddle = bHandleMiddle;
		// An element with a selection type selects itself until setSelectable says otherwise.
		m_bSelectSelf = sSelectionType != 0;
	}

	/**
	 * Sets the element the segments belong to; with bSelectSelf a hit selects the line element,
	 * else the owner.
	 */
	void setSelectable(Selectable parent, boolean bSelectSelf)
	{
		m_parent = parent;
		m_bSelectSelf = bSelectSelf;
	}

	/**
	 * Sets the line element to draw.
	 */
	void preInit(Line line)
	{
		m_line = line;
	}

	/**
	 * Makes room for the number of segments; they are set afterwards.
	 */
	void init(int nSegments)
	{
		// A negative count gives no segments. The array only grows, so Segment objects from an
		// earlier layout are kept and reused.
		m_nSegments = Math.max(0, nSegments);
		while (m_segments.getSize() < m_nSegments)
			m_segments.add(new Segment());
	}

	void clear()
	{
		m_nSegments = 0;
		// Unlike init, clear also drops the Segment objects.
		m_segments.setSize(0, true);
	}

	int getSegmentCount()
	{
		return m_nSegments;
	}

	Segment getSegment(int i)
	{
		return (Segment) m_segments.getObject(i);
	}

	void set(int i, int x1, int y1, int x2, int y2)
	{
		getSegment(i).set(x1, y1, x2, y2);
	}

	private LineStyle getLineStyle()
	{
		// An axis gives its line style through Axis. A Line that is neither an axis nor a LineImpl
		// gives no style, and the device pen is left as it is.
		if (m_line instanceof Axis)
			return ((Axis) m_line).getLineStyle();
		return m_line instanceof LineImpl ? ((LineImpl) m_line).m_line : null;
	}

	/**
	 * Selects the pen of the line into the device.
	 */
	public void selectPen(DC dc)
	{
		LineStyle lineStyle = getLineStyle();
		if (lineStyle != null)
			dc.setPen(lineStyle);
	}

	private boolean isShown()
	{
		// Segments with no line element, such as tick marks, are always shown.
		return m_line == null || m_line.isVisible();
	}

	/**
	 * Draws the segments, or without a device tests them for a hit of the selection.
	 */
	void draw(DC dc, SelectionInfo selectionInfo)
	{
		if (!isShown() || m_nSegments == 0)
			return;
		if (dc == null)
		{
			if (selectionInfo == null)
				return;
			// Without a device this is a hit test. The hit goes to this element or to its owner,
			// and with neither nothing is selected.
			Selectable target = m_bSelectSelf ? this : m_parent;
			if (target == null)
				return;
			if (selectionInfo.isAPIMode())
			{
				// In API mode only a self-selecting element is offered; an owner is left to offer
				// itself.
				if (m_bSelectSelf)
					selectionInfo.checkAPISelection(this);
				return;
			}
			// The first segment hit wins and the rest are not tested.
			for (int i = 0; i < m_nSegments; i++)
				if (getSegment(i).contains(selectionInfo.m_x, selectionInfo.m_y))
				{
					selectionInfo.setNewSelectable(target);
					return;
				}
			return;
		}
		selectPen(dc);
		for (int i = 0; i < m_nSegments; i++)
			dc.drawSegment(getSegment(i));
	}

	// Selectable

	public Draggable createSelectionDraggable(Mouser mouser)
	{
		return null;
	}

	/**
	 * Deleting the line element hides it.
	 */
	public void delete()
	{
		// With no line element, deleting does nothing.
		if (m_line != null)
			m_line.setVisible(false);
	}

	public void getAPISelectionParams(int[] params)
	{
		// The owner fills the API parameters; without one the array is left as given.
		if (m_parent != null)
			m_parent.getAPISelectionParams(params);
	}

	public Format getSelectedFormat() throws F1Exception
	{
		// Needs preInit to have set the line element.
		return m_line.getFormat();
	}

	public Object getSelectedItem()
	{
		return m_line;
	}

	public String getSelectedTip()
	{
		return m_iRscID == 0 ? null : m_painter.getRscString(m_iRscID);
	}

	public short getSelectedType()
	{
		return m_sSelectionType;
	}

	public void getSelectionRgn(Rgn rgn)
	{
		for (int i = 0; i < m_nSegments; i++)
			SelectionInfo.getSelRgn4Line(rgn, getSegment(i), m_bHandleEnds, m_bHandleMiddle);
	}

	public boolean isSelectionDraggable()
	{
		return false;
	}

	public boolean isSelectionPaintable()
	{
		return isShown() && m_nSegments > 0;
	}

	public void setSelectedFormat(Format format) throws F1Exception
	{
		m_line.setFormat(format);
	}
}
