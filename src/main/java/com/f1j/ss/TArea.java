/*
 * A mutable rectangle of sheet cells, stored as inclusive corners (row1, col1) to (row2, col2),
 * with the geometry that range code needs: containment, intersection, bounding union, splitting
 * around another rectangle, clamping to sheet limits and shifting. Methods that take TAreaConst
 * cast it to TArea and forward to the TArea overload, so the argument must really be a TArea.
 * Cloning goes through newInstance followed by copy. The same bounds are also given to an R-tree
 * as edge values built by AnchorIndex, and the rt methods do their area sums and hit tests in
 * those units. Subtraction into a new array shares one static scratch array and locks on it.
 */
package com.f1j.ss;

import com.f1j.paint.LPoint;
import com.f1j.paint.LRect;
import com.f1j.paint.RTree;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;
import com.f1j.util.ObjConst;

import java.io.Serializable;

/**
 * Most setters store coordinates exactly as given, so row1 <= row2 and col1 <= col2 hold only
 * after normalize, or when the check methods or callers ensure them; isInvalid reports when they
 * do not.
 */
public class TArea extends TAreaConst implements Mutable, Serializable, AnchorIndex.Item {

	private int m_nCol1;
	private int m_nCol2;
	private int m_nRow1;
	private int m_nRow2;

	// an array of TArea items
	public static class Array extends com.f1j.util.Array {

		/**
		 * Looks up the TArea Class object on first construction, caches it in tareaClass, and
		 * gives it to the base array as the element type.
		 */
		public Array() {
			super(tareaClass == null ? (tareaClass = TArea.classForName("com.f1j.ss.TArea")) : tareaClass);
		}

		/**
		 * Returns a new empty array and copies no elements itself.
		 */
		public Mutable newInstance(CopyInfo copyInfo) {
			return new Array();
		}

		/**
		 * Keeps a typed alias of the backing storage so get can index without casting; the cast
		 * assumes the base hands in a TArea[] object.
		 */
		protected void setObjects(Object[] objects) {
			super.setObjects(objects);
			m_items = (TArea[]) objects;
		}

		protected TArea get(int i) {
			return m_items[i];
		}

		private TArea[] m_items;
	}

	// =========================
	// other constructors
	// =========================
	public TArea() {
	}

	/**
	 * One-cell area: both corners are the same cell.
	 */
	public TArea(int row, int col) {
		m_nRow2 = m_nRow1 = row;
		m_nCol2 = m_nCol1 = col;
	}


	// ======================================
	// constructors
	// ======================================
	public TArea(int startRow, int startCol, int endRow, int endCol) {
		m_nRow1 = startRow;
		m_nCol1 = startCol;
		m_nRow2 = endRow;
		m_nCol2 = endCol;
	}

	/**
	 * Corners are taken from the two cells as given, with no reordering.
	 */
	public TArea(TCell cell, TCell cell1) {
		m_nRow1 = cell.m_nRow;
		m_nCol1 = cell.m_nCol;
		m_nRow2 = cell1.m_nRow;
		m_nCol2 = cell1.m_nCol;
	}

	public TArea(TCell cell) {
		m_nRow1 = m_nRow2 = cell.m_nRow;
		m_nCol1 = m_nCol2 = cell.m_nCol;
	}

	// =============================
	// Clonable interface
	// =============================
	protected TArea(TArea src, CopyInfo copyInfo) {
		// Passes only to the base class, so the bounds stay zero here; _clone fills them through
		// copy instead.
		super(src, copyInfo);
	}


	//===============================================
	// TAreaConst
	//===============================================
	public TArea(TAreaConst rhs) {
		// Throws ClassCastException if rhs is some other TAreaConst.
		this((TArea) rhs);
	}

	public TArea(TArea rhs) {
		m_nRow1 = rhs.m_nRow1;
		m_nCol1 = rhs.m_nCol1;
		m_nRow2 = rhs.m_nRow2;
		m_nCol2 = rhs.m_nCol2;
	}

	// ==========================
	// Helper functions
	// ==========================
	void switchRows() {
		int tmp = m_nRow1;
		m_nRow1 = m_nRow2;
		m_nRow2 = tmp;
	}

	void switchCols() {
		int tmp = m_nCol1;
		m_nCol1 = m_nCol2;
		m_nCol2 = tmp;
	}


	// ================================================
	// Public member functions
	// ================================================

	public void add(TCell offset) {
		// Whole-column areas keep their rows and whole-row areas keep their columns. Example: rows
		// 2..5 with cols 0..32767 gives a column count of 32768, so isWholeRows is true; adding an
		// offset of (1, 3) gives rows 3..6 and leaves the columns alone.
		if (!isWholeCols()) {
			m_nRow1 += offset.m_nRow;
			m_nRow2 += offset.m_nRow;
		}

		if (!isWholeRows()) {
			m_nCol1 += offset.m_nCol;
			m_nCol2 += offset.m_nCol;
		}
	}

	/**
	 * Same rule as add(TCell), with the offsets passed as plain ints.
	 */
	public void add(int rowDiff, int colDiff) {

		if (!isWholeCols()) {
			m_nRow1 += rowDiff;
			m_nRow2 += rowDiff;
		}

		if (!isWholeRows()) {
			m_nCol1 += colDiff;
			m_nCol2 += colDiff;
		}
	}

	public void checkCols(int startCol, int endCol) throws F1Exception {

		// A start of -1 means whole columns: the range becomes 0..kMaxCol and the endCol passed in
		// is ignored.
		if (startCol == -1) // whole columns selected
		{
			startCol = 0;
			endCol = SheetImpl.kMaxCol;
		}

		// Rejects a negative start, a reversed pair or an end past kMaxCol by throwing before any
		// field is written; the rows are never touched.
		if (startCol < 0 || startCol > endCol || endCol > SheetImpl.kMaxCol) {
			ObjConst.throwF1Exception((short) 7);
		}
		setCols(startCol, endCol);
	}

	/**
	 * Row version of checkCols: -1 means rows 0..kMaxRow, and the check runs before setRows.
	 */
	public void checkRows(int startRow, int endRow) throws F1Exception {

		if (startRow == -1) // whole rows selected
		{
			startRow = 0;
			endRow = SheetImpl.kMaxRow;
		}

		if (startRow < 0 || startRow > endRow || endRow > SheetImpl.kMaxRow) {
			ObjConst.throwF1Exception((short) 7);
		}
		setRows(startRow, endRow);
	}

	/**
	 * Both axes are checked before set runs, so a failure on either axis leaves all four fields
	 * unchanged.
	 */
	public void checkRowsAndCols
		(int startRow, int startCol, int endRow, int endCol) throws F1Exception {

		if (startRow == -1) // whole rows selected
		{
			startRow = 0;
			endRow = SheetImpl.kMaxRow;
		}

		if (startCol == -1) // whole columns selected
		{
			startCol = 0;
			endCol = SheetImpl.kMaxCol;
		}

		if (startRow < 0 || startRow > endRow || endRow > SheetImpl.kMaxRow ||
			startCol < 0 || startCol > endCol || endCol > SheetImpl.kMaxCol) {
			ObjConst.throwF1Exception((short) 7);
		}
		set(startRow, startCol, endRow, endCol);
	}

	public boolean equals(TAreaConst areaC) {
		return equals((TArea) areaC);
	}

	/**
	 * These equals methods overload Object.equals instead of overriding it, so hash-based
	 * collections and Object.equals calls do not use them.
	 */
	public boolean equals(TArea areaOther) {

		return (m_nRow1 == areaOther.m_nRow1 &&
			m_nCol1 == areaOther.m_nCol1 &&
			m_nRow2 == areaOther.m_nRow2 &&
			m_nCol2 == areaOther.m_nCol2);
	}

	public boolean equals(int startRow, int startCol, int endRow, int endCol) {

		return (m_nRow1 == startRow &&
			m_nCol1 == startCol &&
			m_nRow2 == endRow &&
			m_nCol2 == endCol);
	}

	/**
	 * clear and shrink do nothing; the area holds only four ints.
	 */
	public void clear() {
	}

	public void shrink() {
	}

	// ==================
	// from Const
	// ==================
	protected Const _clone(CopyInfo copyInfo) {
		// Builds the copy with newInstance, so a subclass that overrides newInstance gets a copy
		// of its own type, and then fills it with copy.
		Mutable dest = newInstance(copyInfo);
		dest.copy(this, copyInfo);
		return dest;
	}

	public final Const clone(CopyInfo copyInfo) {
		return _clone(copyInfo);
	}

	public Mutable newInstance(CopyInfo copyInfo) {
		return new TArea();
	}

	public void copy(Const srcC, CopyInfo copyInfo) {
		TArea src = (TArea) srcC; // could throw

		m_nRow1 = src.m_nRow1;
		m_nCol1 = src.m_nCol1;
		m_nRow2 = src.m_nRow2;
		m_nCol2 = src.m_nCol2;
	}

	/**
	 * Returns 0 for equal bounds and 1 otherwise, never a negative value, so it tests equality but
	 * gives no ordering.
	 */
	public int compare(Const srcC, CopyInfo copyInfo) {
		TArea src = (TArea) srcC; // could throw

		return (m_nRow1 == src.m_nRow1 &&
			m_nCol1 == src.m_nCol1 &&
			m_nRow2 == src.m_nRow2 &&
			m_nCol2 == src.m_nCol2) ? 0 : 1;
	}

	// ==============================================
	// Methods for range checking
	// ==============================================
	public void constrain() {
		// Clamps each coordinate on its own into 0..kMaxRow or 0..kMaxCol and does not reorder
		// them. Example: row1 = -3 and row2 = kMaxRow + 5 become 0 and kMaxRow.
		if (m_nRow1 < 0) {
			m_nRow1 = 0;
		}
		else if (m_nRow1 > SheetImpl.kMaxRow) {
			m_nRow1 = SheetImpl.kMaxRow;
		}
		if (m_nRow2 < 0) {
			m_nRow2 = 0;
		}
		else if (m_nRow2 > SheetImpl.kMaxRow) {
			m_nRow2 = SheetImpl.kMaxRow;
		}
		if (m_nCol1 < 0) {
			m_nCol1 = 0;
		}
		else if (m_nCol1 > SheetImpl.kMaxCol) {
			m_nCol1 = SheetImpl.kMaxCol;
		}
		if (m_nCol2 < 0) {
			m_nCol2 = 0;
		}
		else if (m_nCol2 > SheetImpl.kMaxCol) {
			m_nCol2 = SheetImpl.kMaxCol;
		}
	}

	/**
	 * Every area of the region must lie inside this one. An empty region returns false, not a
	 * vacuous true.
	 */
	public boolean contains(AbstractRegion region) {
		int nAreas = region.getAreaCount();

		for (int i = 0; i < nAreas; i++) {
			if (!contains(region.getAreaConst(i))) {
				return false;
			}
		}
		return (nAreas > 0);
	}

	public boolean contains(TAreaConst areaC) {
		return contains((TArea) areaC);
	}

	public boolean contains(TArea area) {
		return contains(area.m_nRow1, area.m_nCol1, area.m_nRow2, area.m_nCol2);
	}

	public boolean contains(TCell cell) {
		return contains(cell.m_nRow, cell.m_nCol);
	}

	/**
	 * A rectangle is convex, so checking the two corner cells is enough to place the whole other
	 * rectangle inside.
	 */
	public boolean contains(int row1, int col1, int row2, int col2) {
		return contains(row1, col1) && contains(row2, col2);
	}

	public boolean contains(int row, int col) {
		return contains(m_nRow1, m_nCol1, m_nRow2, m_nCol2, row, col);
	}

	/**
	 * All bounds are inclusive, so a cell on any edge counts as inside.
	 */
	public static boolean contains(int r1, int c1, int r2, int c2,
	                               int r, int c) {
		return (r >= r1 && r <= r2 && c >= c1 && c <= c2);
	}

	public static boolean contains(int r1, int c1, int r2, int c2,
	                               int r3, int c3, int r4, int c4) {
		return contains(r1, c1, r2, c2, r3, c3) && contains(r1, c1, r2, c2, r4, c4);
	}

	/**
	 * Compares edges directly, which gives the expected answer only when both areas are
	 * normalized.
	 */
	public boolean isContainedBy(int r1, int c1, int r2, int c2) {
		return m_nRow1 >= r1 && m_nCol1 >= c1 && m_nRow2 <= r2 && m_nCol2 <= c2;
	}

	public boolean isContainedBy(TAreaConst areaC) {
		return isContainedBy((TArea) areaC);
	}

	public boolean isContainedBy(TArea areaOther) {
		return m_nRow1 >= areaOther.m_nRow1 &&
			m_nCol1 >= areaOther.m_nCol1 &&
			m_nRow2 <= areaOther.m_nRow2 &&
			m_nCol2 <= areaOther.m_nCol2;
	}

	public boolean isWithinRows(int minRow, int maxRow) {
		return m_nRow1 >= minRow && m_nRow2 <= maxRow;
	}

	public boolean isWithinCols(int minCol, int maxCol) {
		return m_nCol1 >= minCol && m_nCol2 <= maxCol;
	}

	// ===========================================
	// Other methods
	// ===========================================

	public void copy(TAreaConst area) {
		copy((TArea) area);
	}

	public void copy(TArea area) {
		m_nRow1 = area.m_nRow1;
		m_nCol1 = area.m_nCol1;
		m_nRow2 = area.m_nRow2;
		m_nCol2 = area.m_nCol2;
	}

	public boolean equals(TCell cell) {
		return (cell.m_nRow == m_nRow1 &&
			m_nRow1 == m_nRow2 &&
			cell.m_nCol == m_nCol1 &&
			m_nCol1 == m_nCol2);
	}

	public final int getCol1() {
		return m_nCol1;
	}

	public final int getCol2() {
		return m_nCol2;
	}

	/**
	 * Counts are inclusive: cols 3..7 give 5. A reversed pair gives zero or less.
	 */
	public int getNrCols() {
		return m_nCol2 - m_nCol1 + 1;
	}

	public int getNrRows() {
		return m_nRow2 - m_nRow1 + 1;
	}

	public final int getRow1() {
		return m_nRow1;
	}

	public final int getRow2() {
		return m_nRow2;
	}

	public boolean intersect(TAreaConst areaC) {
		return intersect(this, (TArea) areaC);
	}

	public boolean intersect(TArea areaOther) {
		return intersect(this, areaOther);
	}

	public boolean intersect(TAreaConst area1, TAreaConst area2) {
		return intersect((TArea) area1, (TArea) area2);
	}

	/**
	 * Writes the overlap into this and returns false when it is empty; the fields are still
	 * overwritten, for example with row1 > row2, which isInvalid detects. Each statement reads
	 * only the coordinate it assigns, so area1 may be this. Example: rows 1..4 and 3..8 give rows
	 * 3..4.
	 */
	public boolean intersect(TArea area1, TArea area2) {
		m_nCol1 = (area1.m_nCol1 > area2.m_nCol1) ? area1.m_nCol1 : area2.m_nCol1;
		m_nCol2 = (area1.m_nCol2 < area2.m_nCol2) ? area1.m_nCol2 : area2.m_nCol2;
		m_nRow1 = (area1.m_nRow1 > area2.m_nRow1) ? area1.m_nRow1 : area2.m_nRow1;
		m_nRow2 = (area1.m_nRow2 < area2.m_nRow2) ? area1.m_nRow2 : area2.m_nRow2;

		return !isInvalid();
	}

	/**
	 * Closed-interval overlap test: rows 1..3 and 3..5 share row 3, so they count as intersecting.
	 */
	public static boolean intersects(int r1, int c1, int r2, int c2,
	                                 int r3, int c3, int r4, int c4) {
		return r1 <= r4 && r2 >= r3 && c1 <= c4 && c2 >= c3;
	}

	public boolean intersects(int r1, int c1, int r2, int c2) {
		return intersects(m_nRow1, m_nCol1, m_nRow2, m_nCol2, r1, c1, r2, c2);
	}

	public boolean intersects(TAreaConst areaC) {
		return intersects((TArea) areaC);
	}

	public boolean intersects(TArea areaOther) {
		return intersects(areaOther.m_nRow1, areaOther.m_nCol1,
			areaOther.m_nRow2, areaOther.m_nCol2);
	}

	public boolean isInvalid() {
		return (m_nRow1 < 0 || // illegal row1 value
		m_nRow1 > m_nRow2 || // row1 > row2
		m_nRow2 > SheetImpl.kMaxRow || // illegal row2 value
		m_nCol1 < 0 || // illegal col1 value
		m_nCol1 > m_nCol2 || // col1 > col2
		m_nCol2 > SheetImpl.kMaxCol); // illegal col2  value
	}

	/**
	 * True when the two share cells but the second is not wholly inside the first. It is not
	 * symmetric: with the first inside the second it returns true, and the reverse returns false.
	 */
	public static boolean overlaps(int r1, int c1, int r2, int c2,
	                               int r3, int c3, int r4, int c4) {
		if (intersects(r1, c1, r2, c2, r3, c3, r4, c4) &&
			!contains(r1, c1, r2, c2, r3, c3, r4, c4)) {
			return true;
		}
		return false;
	}

	public boolean overlaps(int r1, int c1, int r2, int c2) {
		return overlaps(m_nRow1, m_nCol1, m_nRow2, m_nCol2, r1, c1, r2, c2);
	}

	public boolean overlaps(TAreaConst areaC) {
		return overlaps((TArea) areaC);
	}

	public boolean overlaps(TArea areaOther) {
		return overlaps(areaOther.m_nRow1, areaOther.m_nCol1,
			areaOther.m_nRow2, areaOther.m_nCol2);
	}

	/**
	 * True only when the area has more than one row and more than one column.
	 */
	public boolean isMultipleLevels() {
		return (getNrRows() > 1) && (getNrCols() > 1);
	}

	public boolean isSingleCell() {
		return (m_nRow1 == m_nRow2 && m_nCol1 == m_nCol2);
	}

	public boolean isSingleCol() {
		return m_nCol1 == m_nCol2;
	}

	public boolean isSingleRow() {
		return m_nRow1 == m_nRow2;
	}

	/**
	 * True only when the row count equals this literal exactly. add and subtract(TCell) use it to
	 * keep such spans from moving vertically.
	 */
	public boolean isWholeCols() {
		return getNrRows() == 1073741824;
	}

	public boolean isWholeRows() {
		return getNrCols() == 32768;
	}

	public boolean isWholeSheet() {
		return isWholeCols() & isWholeRows();
	}

	/**
	 * Swaps reversed pairs so that row1 <= row2 and col1 <= col2; call it before the edge-based
	 * tests.
	 */
	public void normalize() {
		if (m_nRow1 > m_nRow2) {
			switchRows();
		}
		if (m_nCol1 > m_nCol2) {
			switchCols();
		}
	}

	public void offsetRows(int first, int last, int offset) {
		// An area covering rows 0..kMaxRow is left alone.
		if (getRow1() == 0 && getRow2() == SheetImpl.kMaxRow) {
			return;
		}

		// Each edge moves only if it lies inside first..last, so the area can stretch or shrink.
		// Example: rows 5..12 with offsetRows(10, 20, 3) become 5..15. Nothing clamps or reorders
		// the result.
		if (m_nRow1 >= first && m_nRow1 <= last) {
			m_nRow1 += offset;
		}
		if (m_nRow2 >= first && m_nRow2 <= last) {
			m_nRow2 += offset;
		}
	}

	public void set(int startRow, int startCol, int endRow, int endCol) {

		m_nRow1 = startRow;
		m_nCol1 = startCol;
		m_nRow2 = endRow;
		m_nCol2 = endCol;
	}

	public void set(int row, int col) {
		m_nRow2 = m_nRow1 = row;
		m_nCol2 = m_nCol1 = col;
	}

	public void set(TCell topLeft, TCell bottomRight) {

		m_nRow1 = topLeft.m_nRow;
		m_nCol1 = topLeft.m_nCol;
		m_nRow2 = bottomRight.m_nRow;
		m_nCol2 = bottomRight.m_nCol;
	}

	public void set(TCell cell) {

		m_nRow1 = m_nRow2 = cell.m_nRow;
		m_nCol1 = m_nCol2 = cell.m_nCol;
	}

	public void setCell1(TCell cell) {

		m_nRow1 = cell.m_nRow;
		m_nCol1 = cell.m_nCol;
	}

	public void setCell2(TCell cell) {
		m_nRow2 = cell.m_nRow;
		m_nCol2 = cell.m_nCol;
	}

	public void setCol1(int col) {
		m_nCol1 = col;
	}

	public void setCol2(int col) {
		m_nCol2 = col;
	}

	public void setCols(int col) {
		m_nCol2 = m_nCol1 = col;
	}

	public void setCols(int col1, int col2) {
		m_nCol1 = col1;
		m_nCol2 = col2;
	}

	public final void setRow1(int row) {
		m_nRow1 = row;
	}

	public final void setRow2(int row) {
		m_nRow2 = row;
	}

	public void setRows(int row) {
		m_nRow2 = m_nRow1 = row;
	}

	public void setRows(int row1, int row2) {
		m_nRow1 = row1;
		m_nRow2 = row2;
	}

	// ==========================================================
	// Rectangle subtraction
	// ==========================================================
	private static TArea[] m_subtractRanges = {
		new TArea(),
		new TArea(),
		new TArea(),
		new TArea()
	};

	public TArea[] subtract(TAreaConst areaC) {
		return subtract((TArea) areaC);
	}

	/**
	 * Fills the shared static scratch pieces while holding their lock, then copies each piece into
	 * a new TArea so callers never hold the shared objects; a fully covered area gives an empty
	 * array.
	 */
	public TArea[] subtract(TArea area) {
		TArea range, ranges[] = null;

		synchronized (m_subtractRanges) {
			int nRanges = subtract(area, m_subtractRanges);

			ranges = new TArea[nRanges];

			for (int i = 0; i < nRanges; i++) {
				range = new TArea(m_subtractRanges[i]);
				ranges[i] = range;
			}
		}
		return ranges;
	}

	/**
	 * The array cast needs the runtime array type to be TArea[]; having TArea elements is not
	 * enough.
	 */
	public int subtract(TAreaConst area, TAreaConst[] ranges) {
		return subtract((TArea) area, (TArea[]) ranges);
	}

	// ==================================
	// Subtract from the TArea.  The
	// ranges array should contain at least
	// 4 elements.  Returns the number of
	// elements in the array that contains
	// the ranges after subtraction.  If
	// subtraction returns zero then there is
	// no area left and the TArea has
	// been completely removed.
	//
	// ranges elements _must_ be allocated
	// =================================
	public int subtract(TArea area, TArea[] ranges) {
		// Starts at one piece, so with no overlap the result is a single copy of this area.
		int nRanges = 1;

		// range keeps this area's bounds while the pieces are written into ranges.
		TArea range = new TArea(this);
		// Slot 0 starts as the whole area; the top piece then only trims its row2. range keeps the
		// original bounds because ranges[0] is overwritten.
		ranges[0].copy(this);

		TArea bounds = new TArea();

		// The remainder is split into the part above the intersection,
		// the parts left and right of it, and the part below it.

		if (bounds.intersect(range, area)) // could subtract
		{
			// The top piece spans the full width. If nothing lies above the overlap, the count
			// drops to 0 so that the next piece reuses slot 0.
			if (range.getRow1() < bounds.getRow1()) {
				ranges[0].setRow2(bounds.getRow1() - 1);
			}
			else {
				nRanges = 0;
			}

			// The left and right pieces cover only the overlap's rows, so no two pieces share a
			// cell. Example: this 0..9 x 0..9 minus 3..5 x 2..4 gives top 0..2 x 0..9, left 3..5 x
			// 0..1, right 3..5 x 5..9 and bottom 6..9 x 0..9.
			if (range.getCol1() < bounds.getCol1()) {
				ranges[nRanges++].set(bounds.getRow1(), range.getCol1(),
					bounds.getRow2(), bounds.getCol1() - 1);
			}
			if (range.getCol2() > bounds.getCol2()) {
				ranges[nRanges++].set(bounds.getRow1(), bounds.getCol2() + 1,
					bounds.getRow2(), range.getCol2());
			}
			// The bottom piece spans the full width, like the top piece; four pieces is the most
			// possible.
			if (range.getRow2() > bounds.getRow2()) {
				ranges[nRanges++].set(bounds.getRow2() + 1, range.getCol1(),
					range.getRow2(), range.getCol2());
			}
		}
		return (nRanges);
	}

	/**
	 * Reverse of add(TCell), with the same skipping rule for whole-column and whole-row spans.
	 */
	public void subtract(TCell cell) {
		if (!isWholeCols()) {
			m_nRow1 -= cell.m_nRow;
			m_nRow2 -= cell.m_nRow;
		}

		if (!isWholeRows()) {
			m_nCol1 -= cell.m_nCol;
			m_nCol2 -= cell.m_nCol;
		}
	}

	/**
	 * Swaps the row and column axes with no clamping, so a row index may end up beyond kMaxCol.
	 */
	public void transpose() {
		int t = m_nRow1;
		m_nRow1 = m_nCol1;
		m_nCol1 = t;
		t = m_nRow2;
		m_nRow2 = m_nCol2;
		m_nCol2 = t;
	}

	public void union(TAreaConst area1) {
		union(this, area1);
	}

	public void union(int row1, int col1, int row2, int col2) {
		union(this, row1, col1, row2, col2);
	}

	public void union(TAreaConst areaC1, TAreaConst areaC2) {
		union((TArea) areaC1, (TArea) areaC2);
	}

	public void union(TArea area1, TArea area2) {
		union(area1, area2.getRow1(), area2.getCol1(), area2.getRow2(), area2.getCol2());
	}

	/**
	 * Bounding box of the two, which can cover cells in neither: rows 1..2 and 5..6 give rows
	 * 1..6. Each line reads only its own coordinate, so area1 may be this.
	 */
	public void union(TArea area1, int row1, int col1, int row2, int col2) {
		m_nCol1 = (area1.getCol1() < col1) ? area1.getCol1() : col1;
		m_nCol2 = (area1.getCol2() > col2) ? area1.getCol2() : col2;
		m_nRow1 = (area1.getRow1() < row1) ? area1.getRow1() : row1;
		m_nRow2 = (area1.getRow2() > row2) ? area1.getRow2() : row2;
	}

	/**
	 * Moves the cell to the nearest cell inside the area, one axis at a time; a cell already
	 * inside is left unchanged.
	 */
	public void putCellInRange(TCell cell) {
		if (cell.getRow() < m_nRow1) {
			cell.setRow(m_nRow1);
		}
		else
			if (cell.getRow() > m_nRow2) {
				cell.setRow(m_nRow2);
			}

		if (cell.getCol() < m_nCol1) {
			cell.setCol(m_nCol1);
		}
		else
			if (cell.getCol() > m_nCol2) {
				cell.setCol(m_nCol2);
			}
	}

	protected boolean isReadOnly() {
		return false;
	}


	public String toString() {
		CharBuffer buf = new CharBuffer();
		Helpers.formatArea(m_nRow1, m_nCol1, m_nRow2, m_nCol2,
			false, false, false, false, false, buf);
		return buf.toString();
	}


	/**
	 * The four edges are converted through AnchorIndex, so every rt method works in those units,
	 * not in cell indices.
	 */
	protected long left() {
		return AnchorIndex.makeLeft(m_nCol1);
	}

	protected long top() {
		return AnchorIndex.makeTop(m_nRow1);
	}

	protected long right() {
		return AnchorIndex.makeRight(m_nCol2);
	}

	protected long bottom() {
		return AnchorIndex.makeBottom(m_nRow2);
	}


	/**
	 * The R-tree hooks keep no state: add and remove do nothing, and the node and type getters
	 * return null.
	 */
	public void rtOnAdd(RTree node) {
	}

	public void rtOnRemove(RTree node) {
	}

	public RTree.Node rtGetNode() {
		return null;
	}

	public RTree.Item.EType rtGetType() {
		return null;
	}

	/**
	 * Area of the bounding box of this area and the item's range, in edge units; the item must be
	 * an AnchorIndex.Item or the cast throws.
	 */
	public long rtGetUnionArea(RTree.Item item) {
		TArea area = ((AnchorIndex.Item) item).getRangeDirect();

		long left = Math.min(left(), area.left());
		long top = Math.min(top(), area.top());
		long right = Math.max(right(), area.right());
		long bottom = Math.max(bottom(), area.bottom());

		return (right - left) * (bottom - top);
	}

	/**
	 * Returns 0 when the edge spans do not overlap; edges that only touch give a zero width and so
	 * also give 0.
	 */
	public long rtGetIntersectionArea(RTree.Item item) {
		TArea area = ((AnchorIndex.Item) item).getRangeDirect();

		long left = Math.max(left(), area.left());
		long top = Math.max(top(), area.top());
		long right = Math.min(right(), area.right());
		long bottom = Math.min(bottom(), area.bottom());

		if (right >= left && bottom >= top) {
			return (right - left) * (bottom - top);
		}
		return 0;
	}

	public long rtGetArea() {
		return (right() - left()) * (bottom() - top());
	}

	public void rtGetRect(LRect rectDest) {
		rectDest.left = left();
		rectDest.top = top();
		rectDest.right = right();
		rectDest.bottom = bottom();
	}

	public long rtGetUnionArea(LRect rectOther) {
		long left = Math.min(left(), rectOther.left);
		long top = Math.min(top(), rectOther.top);
		long right = Math.max(right(), rectOther.right);
		long bottom = Math.max(bottom(), rectOther.bottom);

		return (right - left) * (bottom - top);
	}

	public void rtUnion(LRect rectDest) {
		rectDest.left = Math.min(rectDest.left, left());
		rectDest.top = Math.min(rectDest.top, top());
		rectDest.right = Math.max(rectDest.right, right());
		rectDest.bottom = Math.max(rectDest.bottom, bottom());
	}

	/**
	 * Strict comparisons treat the rectangles as half-open, so touching edges do not count as
	 * intersecting; this matches rtContains, where left and top are included and right and bottom
	 * are not.
	 */
	public boolean rtIntersects(LRect rectRef) {
		return (rectRef.left < right() &&
			rectRef.top < bottom() &&
			rectRef.right > left() &&
			rectRef.bottom > top());
	}

	public boolean rtIsContainedBy(LRect rectRef) {
		return (rectRef.left <= left() &&
			rectRef.top <= top() &&
			rectRef.right >= right() &&
			rectRef.bottom >= bottom());
	}

	public boolean rtContains(LPoint pt) {
		return (pt.x >= left() &&
			pt.x < right() &&
			pt.y >= top() &&
			pt.y < bottom());
	}

	// constrain
	public final void nearestInRange(TCell cell) {
		// Same clamping as putCellInRange, written with min and max directly on the cell's fields.
		cell.m_nRow = Math.max(m_nRow1, Math.min(m_nRow2, cell.m_nRow));
		cell.m_nCol = Math.max(m_nCol1, Math.min(m_nCol2, cell.m_nCol));
	}


	// AnchorIndex.Item implementation
	public TArea getRangeDirect() {
		// Returns this object itself, not a copy, so the index and the area share the same bounds.
		return this;
	}


	/**
	 * Splits this area around the given rectangle into full-height left and right strips, top and
	 * bottom strips limited to the overlap's columns, and the overlap itself; the pieces cover the
	 * area exactly. Disjoint input gives an empty list. Example: this 0..9 x 0..9 with 3..5 x 2..4
	 * gives 0..9 x 0..1, 0..9 x 5..9, 0..2 x 2..4, 6..9 x 2..4 and 3..5 x 2..4.
	 */
	protected Array fragment(int r1, int c1, int r2, int c2) {
		Array list = new Array();

		TArea tmp = new TArea(r1, c1, r2, c2);

		if (tmp.intersect(this)) {

			if (tmp.getCol1() > getCol1() && tmp.getCol1() <= getCol2()) {
				list.add(new TArea(getRow1(), getCol1(), getRow2(), tmp.getCol1() - 1));
			}

			if (tmp.getCol2() >= getCol1() && tmp.getCol2() < getCol2()) {
				list.add(new TArea(getRow1(), tmp.getCol2() + 1, getRow2(), getCol2()));
			}

			if (tmp.getRow1() > getRow1() && tmp.getRow1() <= getRow2()) {
				list.add(new TArea(getRow1(), tmp.getCol1(), tmp.getRow1() - 1, tmp.getCol2()));
			}

			if (tmp.getRow2() >= getRow1() && tmp.getRow2() < getRow2()) {
				list.add(new TArea(tmp.getRow2() + 1, tmp.getCol1(), getRow2(), tmp.getCol2()));
			}

			if (contains(tmp)) {
				list.add(new TArea(tmp));
			}
		}

		return list;
	}

	/**
	 * Unlike intersect, it changes neither argument; it returns null when the two are disjoint and
	 * a new area otherwise.
	 */
	public static TAreaConst getIntersection(TAreaConst rect1, TAreaConst rect2) {
		if (rect1.intersects(rect2)) {
			return new TArea(
				Math.max(rect1.getRow1(), rect2.getRow1()),
				Math.max(rect1.getCol1(), rect2.getCol1()),
				Math.min(rect1.getRow2(), rect2.getRow2()),
				Math.min(rect1.getCol2(), rect2.getCol2()));
		}
		return null;
	}

	public TAreaConst getIntersection(TAreaConst rect2) {
		return getIntersection(this, rect2);
	}

	// class lookup helper
	static Class classForName(String className) {
		// Turns the checked exception into an Error, which lets the Array constructor call this
		// inside its super(...) argument.
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Set lazily by the Array constructor; it is null until the first Array is built.
	 */
	static Class tareaClass;
}
