package com.f1j.ss;

import java.io.Serializable;

/**
 * A cell position: a row and a column, both counted from 0.
 */
public class TCell extends TCellConst implements Serializable
{
	public int m_nRow;
	public int m_nCol;

	public TCell() {
	}

	public TCell(int row, int col) {
		m_nRow = row;
		m_nCol = col;
	}

	public TCell(TCellConst cell) {
		m_nRow = cell.getRow();
		m_nCol = cell.getCol();
	}

	public final int getRow() {
		return m_nRow;
	}

	public final int getCol() {
		return m_nCol;
	}

	public void setRow(int row) {
		m_nRow = row;
	}

	public void setCol(int col) {
		m_nCol = col;
	}

	public void set(int row, int col) {
		m_nRow = row;
		m_nCol = col;
	}

	public void copy(TCellConst cell) {
		m_nRow = cell.getRow();
		m_nCol = cell.getCol();
	}

	public TCell cloneTCell() {
		return new TCell(m_nRow, m_nCol);
	}

	/**
	 * Moves the row by n and returns the new row.
	 */
	public int addRow(int n) {
		// The compound assignment yields the new row.
		return m_nRow += n;
	}

	/**
	 * Moves the column by n and returns the new column.
	 */
	public int addCol(int n) {
		return m_nCol += n;
	}

	/**
	 * Makes this the offset from cell to this cell.
	 */
	public void subtract(TCell cell) {
		// There are no bounds; the offset may be negative.
		m_nRow -= cell.m_nRow;
		m_nCol -= cell.m_nCol;
	}

	/**
	 * Orders cells row by row: negative when this cell comes first, 0 when they are the same.
	 */
	public int compare(TCell cell) {
		// Compares instead of subtracting, so rows far apart cannot overflow the result. Rows
		// decide first, then columns.
		if (m_nRow != cell.m_nRow)
			return m_nRow < cell.m_nRow ? -1 : 1;
		if (m_nCol != cell.m_nCol)
			return m_nCol < cell.m_nCol ? -1 : 1;
		return 0;
	}

	/**
	 * Moves the row by offset when it lies within first..last, as TArea.offsetRows moves the
	 * edges of an area.
	 */
	public void offsetRow(int first, int last, int offset) {
		if (m_nRow >= first && m_nRow <= last)
			m_nRow += offset;
	}

	public boolean equals(Object o) {
		// Any TCell, a subclass included, can be equal. Other TCellConst kinds never are.
		return o instanceof TCell && ((TCell) o).m_nRow == m_nRow && ((TCell) o).m_nCol == m_nCol;
	}

	public int hashCode() {
		// Agrees with equals. Different cells can share a hash: (0,31) and (1,0) both give 31.
		return m_nRow * 31 + m_nCol;
	}

	public String toString() {
		return "TCell[" + m_nRow + "," + m_nCol + "]";
	}
}
