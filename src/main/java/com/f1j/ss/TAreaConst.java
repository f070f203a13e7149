package com.f1j.ss;

import com.f1j.util.ObjConst;

/**
 * The read-only face of a cell area (TArea). Corners are inclusive; rows run 0 to 1073741823 and
 * columns 0 to 32767.
 */
public abstract class TAreaConst extends ObjConst
{
	protected TAreaConst() {
	}

	protected TAreaConst(TAreaConst src, com.f1j.util.CopyInfo copyInfo) {
		super(src, copyInfo);
	}

	public abstract int getRow1();

	public abstract int getCol1();

	public abstract int getRow2();

	public abstract int getCol2();

	public int getNrRows() {
		return getRow2() - getRow1() + 1;
	}

	public int getNrCols() {
		return getCol2() - getCol1() + 1;
	}

	public boolean isSingleCell() {
		return getRow1() == getRow2() && getCol1() == getCol2();
	}

	/**
	 * True when the area spans every row.
	 */
	public boolean isWholeCols() {
		// Rows 0 to 1073741823 make 1073741824, which is 2^30, so the count fits in an int.
		return getNrRows() == 1073741824;
	}

	/**
	 * True when the area spans every column.
	 */
	public boolean isWholeRows() {
		// Columns 0 to 32767 make 32768.
		return getNrCols() == 32768;
	}

	public boolean isWholeSheet() {
		return isWholeCols() && isWholeRows();
	}

	public boolean contains(int row, int col) {
		return row >= getRow1() && row <= getRow2() && col >= getCol1() && col <= getCol2();
	}

	public boolean contains(int row1, int col1, int row2, int col2) {
		// An area is a rectangle, so holding both corners means holding all of it. Corners given
		// out of order are not swapped.
		return contains(row1, col1) && contains(row2, col2);
	}

	public boolean contains(TAreaConst area) {
		return contains(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
	}

	public boolean contains(TCell cell) {
		return contains(cell.m_nRow, cell.m_nCol);
	}

	public boolean intersects(int r1, int c1, int r2, int c2) {
		// Edges are inclusive, so areas that share only a row or column intersect.
		return getRow1() <= r2 && getRow2() >= r1 && getCol1() <= c2 && getCol2() >= c1;
	}

	public boolean intersects(TAreaConst area) {
		return intersects(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
	}

	/**
	 * This overloads rather than overrides Object.equals. It is picked only where the argument's
	 * declared type is TAreaConst.
	 */
	public boolean equals(TAreaConst area) {
		return getRow1() == area.getRow1() && getCol1() == area.getCol1()
			&& getRow2() == area.getRow2() && getCol2() == area.getCol2();
	}

	/**
	 * The parts of this area outside area (none when area covers it).
	 */
	public TArea[] subtract(TArea area) {
		// The subtraction works on a new TArea with this area's corners, not on this object.
		return new TArea(getRow1(), getCol1(), getRow2(), getCol2()).subtract(area);
	}

	/**
	 * True when this area lies inside row1..row2, col1..col2.
	 */
	public boolean isContainedBy(int row1, int col1, int row2, int col2) {
		return getRow1() >= row1 && getRow2() <= row2 && getCol1() >= col1 && getCol2() <= col2;
	}
}
