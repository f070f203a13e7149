package com.f1j.ss;

/**
 * A reference to a range of cells: an area and, when known, the first and last sheet it lies on.
 */
public class RangeRef extends TArea
{
	private SheetImpl m_sheet1;
	private SheetImpl m_sheet2;

	/**
	 * Without a sheet, both sheet fields stay null, so getSheet1 and getSheet2 return null.
	 */
	public RangeRef(int row, int col) {
		super(row, col);
	}

	public RangeRef(int row, int col, SheetImpl sheet) {
		this(row, col, row, col, sheet);
	}

	public RangeRef(int row1, int col1, int row2, int col2) {
		super(row1, col1, row2, col2);
	}

	public RangeRef(int row1, int col1, int row2, int col2, SheetImpl sheet) {
		this(row1, col1, row2, col2, sheet, sheet);
	}

	public RangeRef(int row1, int col1, int row2, int col2, SheetImpl sheet1, SheetImpl sheet2) {
		super(row1, col1, row2, col2);
		m_sheet1 = sheet1;
		m_sheet2 = sheet2;
	}

	public RangeRef(TAreaConst area) {
		super(area);
	}

	public RangeRef(TAreaConst area, Sheet sheet) {
		super(area);
		// A Sheet that is not a SheetImpl fails here with a ClassCastException. Both ends of the
		// reference get the same sheet.
		m_sheet1 = m_sheet2 = (SheetImpl) sheet;
	}

	/**
	 * The first sheet of the reference, or null when the reference names no sheet.
	 */
	public Sheet getSheet1() {
		return m_sheet1;
	}

	/**
	 * The last sheet is the same as getSheet1 unless the six-argument constructor was given two
	 * different sheets.
	 */
	public Sheet getSheet2() {
		return m_sheet2;
	}
}
