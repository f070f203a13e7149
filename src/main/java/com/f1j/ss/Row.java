package com.f1j.ss;

/**
 * The cells of one sheet row, indexed by column. Slots past getSize() and empty cells are null.
 */
public class Row
{
	public Cell[] m_cells;
	/**
	 * The number of column slots in use: one more than the last column that may hold a cell.
	 */
	int m_nSize;

	public Row() {
		// An empty row has no slots, so a column needs growCells or setObject before it can hold a
		// cell.
		m_cells = new Cell[0];
	}

	public Row(int size) {
		m_cells = new Cell[size];
		m_nSize = size;
	}

	public int getSize() {
		return m_nSize;
	}

	public int getColCount() {
		return m_nSize;
	}

	/**
	 * Sets the number of slots; with bKeep the cells below the new size stay, else all are
	 * cleared.
	 */
	public void setSize(int size, boolean bKeep) {
		if (size > m_cells.length) {
			// Capacity grows by at least half: 10 slots grow to 15, but a jump to column 40 makes
			// 41 at once.
			Cell[] cells = new Cell[Math.max(size, m_cells.length * 3 / 2)];
			// Without bKeep the new array starts empty, which drops every cell.
			if (bKeep)
				System.arraycopy(m_cells, 0, cells, 0, m_nSize);
			m_cells = cells;
		} else {
			// Capacity is never shrunk. Slots from the new size up are nulled so that a later
			// regrow within the capacity finds no stale cells.
			int from = bKeep ? size : 0;
			for (int i = from; i < m_nSize; i++)
				m_cells[i] = null;
		}
		m_nSize = size;
	}

	/**
	 * Makes room for a cell at column col, keeping the cells.
	 */
	public void growCells(int col) {
		growCells(col, true);
	}

	public void growCells(int col, boolean bKeep) {
		if (col >= m_nSize)
			setSize(col + 1, bKeep);
	}

	public Cell getCell(int col) {
		// Columns outside the slots in use, negative ones included, read as empty.
		return col >= 0 && col < m_nSize ? m_cells[col] : null;
	}

	public void setObject(int col, Cell cell) {
		growCells(col);
		m_cells[col] = cell;
	}

	public void clear(int col) {
		if (col >= 0 && col < m_nSize)
			m_cells[col] = null;
	}

	/**
	 * The first column holding a cell, or -1 when the row has none.
	 */
	public int getCell1() {
		for (int i = 0; i < m_nSize; i++)
			if (m_cells[i] != null)
				return i;
		return -1;
	}

	/**
	 * The last column holding a cell, or -1 when the row has none.
	 */
	public int getCell2() {
		for (int i = m_nSize - 1; i >= 0; i--)
			if (m_cells[i] != null)
				return i;
		return -1;
	}

	/**
	 * True when some column of col1..col2 holds a cell.
	 */
	public boolean containsColumns(int col1, int col2) {
		// The range is clamped to the slots in use, so col2 past the size or col1 below 0 is fine.
		// col1 > col2 gives false.
		int last = Math.min(col2, m_nSize - 1);
		for (int i = Math.max(col1, 0); i <= last; i++)
			if (m_cells[i] != null)
				return true;
		return false;
	}
}
