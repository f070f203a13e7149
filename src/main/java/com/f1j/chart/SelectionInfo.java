package com.f1j.chart;

import com.f1j.paint.Polygon;
import com.f1j.paint.Rectangle;
import com.f1j.paint.Rgn;
import com.f1j.paint.Segment;
import com.f1j.util.Array;
import com.f1j.util.F1Exception;
import com.f1j.util.ObjConst;

/**
 * The selection in a chart view. The selected element is found by a hit-test pass of the painter
 * (drawing without a device): in GUI mode each element under the point m_x, m_y offers itself
 * with setNewSelectable, the last one drawn winning; in tip mode the same is done for tool tips
 * without changing the selection; in API mode the element whose API parameters (type, series,
 * point ...) match the ones asked for takes the selection. The class also builds the regions of
 * the selection handles drawn around the selected element.
 */
public class SelectionInfo
{
	/**
	 * The number of API parameters an element gives: type, series (or axis type), point (or axis
	 * index) and a spare.
	 */
	private static final int kParamCount = 4;

	public int m_x;
	public int m_y;
	private Painter m_painter;
	/**
	 * The mode is GUI except during a hit test, which restores it afterwards.
	 */
	private short m_sMode = Helpers.eSelectionModeGUI;
	private Selectable m_curSelectable;
	private Selectable m_newSelectable;
	private int[] m_apiParams = new int[kParamCount];
	/**
	 * Scratch for the parameters of the element under test, reused on each check so no array is
	 * allocated per element.
	 */
	private int[] m_testParams = new int[kParamCount];
	private short m_sAPIType;
	private boolean m_bRestoring;

	SelectionInfo(Painter painter)
	{
		m_painter = painter;
	}

	// modes

	public boolean isAPIMode()
	{
		return m_sMode == Helpers.eSelectionModeAPI;
	}

	public boolean isTipMode()
	{
		return m_sMode == Helpers.eSelectionModeTips;
	}

	void setRestoring(boolean bRestoring)
	{
		m_bRestoring = bRestoring;
	}

	boolean isRestoring()
	{
		return m_bRestoring;
	}

	// the hit test

	/**
	 * An element found by the hit test offers itself.
	 */
	public void setNewSelectable(Selectable selectable)
	{
		// Later calls overwrite earlier ones, so the element drawn last, on top, wins.
		m_newSelectable = selectable;
	}

	/**
	 * In API mode, takes the element when its API parameters are the ones asked for.
	 *
	 * @return whether it was taken
	 */
	public boolean checkAPISelection(Selectable selectable)
	{
		// Outside API mode nothing is taken, and the selection type must match before any
		// parameter is compared.
		if (!isAPIMode() || selectable.getSelectedType() != m_sAPIType)
			return false;
		for (int i = 0; i < kParamCount; i++)
			m_testParams[i] = Helpers.kSelectionDefaultIndex;
		selectable.getAPISelectionParams(m_testParams);
		for (int i = 0; i < kParamCount; i++)
			if (m_testParams[i] != m_apiParams[i])
				return false;
		setNewSelectable(selectable);
		return true;
	}

	/**
	 * @return the element at the point, null where there is none
	 */
	Selectable hitTest(int x, int y, short sMode)
	{
		short sOldMode = m_sMode;
		m_x = x;
		m_y = y;
		m_sMode = sMode;
		// Cleared first, so a pass that finds nothing yields null and not an element from an
		// earlier pass.
		m_newSelectable = null;
		try
		{
			// Drawing without a device is the hit-test pass: the elements offer themselves instead
			// of painting.
			m_painter.draw(null, this);
		}
		finally
		{
			// The mode is restored even when drawing throws; m_x and m_y keep the tested point.
			m_sMode = sOldMode;
		}
		return m_newSelectable;
	}

	/**
	 * Selects the element at the point of the view.
	 *
	 * @return whether the selection changed
	 */
	boolean select(int x, int y)
	{
		Selectable selectable = hitTest(x, y, Helpers.eSelectionModeGUI);
		// The same element as before, or nothing both times, is no change.
		if (selectable == m_curSelectable)
			return false;
		m_curSelectable = selectable;
		return true;
	}

	/**
	 * @return the tip of the element at the point, null where there is none
	 */
	String getTip(int x, int y)
	{
		Selectable selectable = hitTest(x, y, Helpers.eSelectionModeTips);
		// The tip pass leaves m_curSelectable untouched.
		return selectable == null ? null : selectable.getSelectedTip();
	}

	/**
	 * Selects the element of the type and API parameters; nothing stays selected when there is
	 * none such.
	 */
	void selectAPI(short sType, int[] params)
	{
		m_sAPIType = sType;
		for (int i = 0; i < kParamCount; i++)
			m_apiParams[i] = i < params.length ? params[i] : Helpers.kSelectionDefaultIndex;
		// Type 0 selects nothing and runs no pass; otherwise the element is matched by its
		// parameters through checkAPISelection.
		m_curSelectable = sType == 0 ? null : hitTest(0, 0, Helpers.eSelectionModeAPI);
	}

	/**
	 * Fills the API parameters of the selected element.
	 */
	void getAPISelectionParams(int[] params)
	{
		for (int i = 0; i < params.length; i++)
			params[i] = Helpers.kSelectionDefaultIndex;
		if (m_curSelectable != null)
			m_curSelectable.getAPISelectionParams(params);
	}

	// the selection

	public boolean isSelection()
	{
		return m_curSelectable != null;
	}

	public Selectable getCurSelectable()
	{
		return m_curSelectable;
	}

	/**
	 * @return the selection type of the selected element, 0 when nothing is selected
	 */
	public short getCurSelectedType()
	{
		return m_curSelectable == null ? 0 : m_curSelectable.getSelectedType();
	}

	public Object getCurSelectedItem()
	{
		return m_curSelectable == null ? null : m_curSelectable.getSelectedItem();
	}

	public Format getCurSelectedFormat() throws F1Exception
	{
		// Throws when nothing is selected.
		if (m_curSelectable == null)
			ObjConst.throwF1InvalidSelection();
		return m_curSelectable.getSelectedFormat();
	}

	public void setCurSelectedFormat(Format format) throws F1Exception
	{
		if (m_curSelectable == null)
			ObjConst.throwF1InvalidSelection();
		m_curSelectable.setSelectedFormat(format);
	}

	/**
	 * Deletes the selected element; the selection is cleared.
	 */
	public void delete() throws F1Exception
	{
		if (m_curSelectable == null)
			ObjConst.throwF1InvalidSelection();
		Selectable selectable = m_curSelectable;
		// Cleared before deleting, so the selection no longer names the element even if delete
		// throws.
		m_curSelectable = null;
		selectable.delete();
	}

	public void clearSelections(boolean bUpdate)
	{
		m_curSelectable = null;
		m_newSelectable = null;
	}

	/**
	 * The chart has no drawing selections of its own; the shapes on it are selected by the
	 * drawing view.
	 */
	public void clearDrawingSelections()
	{
	}

	/**
	 * @return 1 when the point is on a handle of the selected element, else 0
	 */
	public short hitSizers(int x, int y, boolean bSelected)
	{
		if (m_curSelectable == null || !m_curSelectable.isSelectionPaintable())
			return 0;
		Rgn rgn = new Rgn();
		m_curSelectable.getSelectionRgn(rgn);
		// Tests the single pixel at x, y against the handles.
		return rgn.intersects(x, y, x + 1, y + 1) ? (short) 1 : (short) 0;
	}

	// handle regions

	private static void addHandle(Rgn rgn, int x, int y)
	{
		// The handle is centred on x, y: for a size of 7, half is 3 and the handle spans x - 3 to
		// x + 4.
		int half = Helpers.kSelectionHandleSize / 2;
		rgn.add(x - half, y - half, x - half + Helpers.kSelectionHandleSize, y - half + Helpers.kSelectionHandleSize);
	}

	/**
	 * Handles at the ends (and with bMiddle the middle) of a line.
	 */
	public static void getSelRgn4Line(Rgn rgn, Segment segment, boolean bEnds, boolean bMiddle)
	{
		if (bEnds)
		{
			addHandle(rgn, segment.x1, segment.y1);
			addHandle(rgn, segment.x2, segment.y2);
		}
		if (bMiddle)
			addHandle(rgn, (segment.x1 + segment.x2) / 2, (segment.y1 + segment.y2) / 2);
	}

	/**
	 * Handles at the corners and the middles of the sides of a rectangle, outside it.
	 */
	public static void getSelRgn4Rect(Rgn rgn, Rectangle rect)
	{
		int off = Helpers.kSelectionHandleOffset;
		// The corners are pushed out by the offset, so the handles sit around the rectangle.
		addRectHandles(rgn, rect.x - off, rect.y - off, rect.x + rect.width + off, rect.y + rect.height + off);
	}

	/**
	 * Handles at the corners and the middles of the sides of a rectangle, inside it.
	 */
	public static void getSelRgn4RectInside(Rgn rgn, Rectangle rect)
	{
		// Inset by the offset plus half a handle, so whole handles lie inside the rectangle.
		int inset = Helpers.kSelectionHandleOffset + Helpers.kSelectionHandleSize / 2;
		addRectHandles(rgn, rect.x + inset, rect.y + inset, rect.x + rect.width - inset, rect.y + rect.height - inset);
	}

	private static void addRectHandles(Rgn rgn, int left, int top, int right, int bottom)
	{
		// Eight handles, the corners and the middles of the sides, none at the centre.
		int midX = (left + right) / 2, midY = (top + bottom) / 2;
		addHandle(rgn, left, top);
		addHandle(rgn, midX, top);
		addHandle(rgn, right, top);
		addHandle(rgn, left, midY);
		addHandle(rgn, right, midY);
		addHandle(rgn, left, bottom);
		addHandle(rgn, midX, bottom);
		addHandle(rgn, right, bottom);
	}

	/**
	 * One handle at the centre of a rectangle (a marker).
	 */
	public static void getSelRgn4RectCenter(Rgn rgn, Rectangle rect)
	{
		addHandle(rgn, rect.x + rect.width / 2, rect.y + rect.height / 2);
	}

	/**
	 * One handle at the centre of each rectangle of an array of rectangles.
	 */
	public static void getSelRgn4RectsCenter(Rgn rgn, Array rects)
	{
		for (int i = 0, n = rects.getSize(); i < n; i++)
		{
			Rectangle rect = (Rectangle) rects.getObject(i);
			// Null entries are skipped.
			if (rect != null)
				getSelRgn4RectCenter(rgn, rect);
		}
	}

	/**
	 * A handle at each corner of a polygon.
	 */
	public static void getSelRgn4Polygon(Rgn rgn, Polygon polygon)
	{
		if (polygon == null)
			return;
		for (int i = 0; i < polygon.npoints; i++)
			addHandle(rgn, polygon.xpoints[i], polygon.ypoints[i]);
	}

	/**
	 * Handles at the centre and the two outer corners of a pie slice (its polygon runs from the
	 * centre along the arc and back).
	 */
	public static void getSelRgn4PieSlice(Rgn rgn, Polygon polygon)
	{
		if (polygon == null || polygon.npoints == 0)
			return;
		// Point 0 is the centre, point 1 one end of the arc and the last point the other end.
		int last = polygon.npoints - 1;
		addHandle(rgn, polygon.xpoints[0], polygon.ypoints[0]);
		// A polygon of fewer points gets only the handles it has points for.
		if (last >= 1)
			addHandle(rgn, polygon.xpoints[1], polygon.ypoints[1]);
		if (last >= 2)
			addHandle(rgn, polygon.xpoints[last], polygon.ypoints[last]);
	}

	/**
	 * One handle at the middle of the arc of a pie slice.
	 */
	public static void getSelRgn4MidPieSlice(Rgn rgn, Polygon polygon)
	{
		if (polygon == null || polygon.npoints < 2)
			return;
		// The middle of the arc points 1 to n - 1: with 7 points, mid is 1 + 3 = 4.
		int mid = 1 + (polygon.npoints - 1) / 2;
		if (mid >= polygon.npoints)
			mid = polygon.npoints - 1;
		addHandle(rgn, polygon.xpoints[mid], polygon.ypoints[mid]);
	}
}
