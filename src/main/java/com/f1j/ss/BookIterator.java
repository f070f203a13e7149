package com.f1j.ss;

/**
 * Walks the cells that exist in an area of a sheet, row by row and left to right. After
 * getFirst or getNext returns true, m_cell is the cell at m_nRow, m_nCol of row m_row.
 */
public class BookIterator
{
	SheetImpl m_sheet;
	int m_nRow1;
	int m_nCol1;
	int m_nRow2;
	int m_nCol2;
	public int m_nRow;
	public int m_nCol;
	public Row m_row;
	public Cell m_cell;

	public BookIterator() {
	}

	public BookIterator(SheetImpl sheet, int row1, int col1, int row2, int col2) {
		init(sheet, row1, col1, row2, col2);
	}

	public BookIterator(SheetImpl sheet, TAreaConst area) {
		this(sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
	}

	public void init(SheetImpl sheet, int row1, int col1, int row2, int col2) {
		m_sheet = sheet;
		m_nRow1 = row1;
		m_nCol1 = col1;
		m_nRow2 = row2;
		m_nCol2 = col2;
		m_cell = null;
		m_row = null;
	}

	public boolean getFirst() {
		m_nRow = m_nRow1;
		// One column before col1, so the pre-increment in getNext lands on col1 first.
		m_nCol = m_nCol1 - 1;
		m_row = m_sheet == null ? null : m_sheet.getRow(m_nRow);
		return getNext();
	}

	public boolean getNext() {
		if (m_sheet == null)
			return false;
		// Rows past the sheet's last row hold nothing, so the walk stops there even when row2 is
		// Integer.MAX_VALUE.
		int lastRow = Math.min(m_nRow2, m_sheet.getRowCount() - 1);
		while (m_nRow <= lastRow) {
			if (m_row != null) {
				// A row shorter than the area ends early, because columns beyond its size hold no
				// cells.
				int lastCol = Math.min(m_nCol2, m_row.getSize() - 1);
				while (++m_nCol <= lastCol) {
					Cell cell = m_row.m_cells[m_nCol];
					if (cell != null) {
						m_cell = cell;
						return true;
					}
				}
			}
			// Null rows are passed over without a column scan.
			m_row = ++m_nRow <= lastRow ? m_sheet.getRow(m_nRow) : null;
			m_nCol = m_nCol1 - 1;
		}
		m_cell = null;
		return false;
	}
}
