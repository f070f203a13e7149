package com.f1j.ss;

/**
 * Walks every cell of an area of a sheet, row by row and left to right, making the cells that do
 * not exist yet (in the format their row or column shows) so that each can take a format. After
 * getFirst or getNext returns true, m_cell is the cell at m_nRow, m_nCol of row m_row.
 */
public class BookIteratorWithFill extends BookIterator
{
	public BookIteratorWithFill(SheetImpl sheet, TAreaConst area)
	{
		super(sheet, area);
	}

	public boolean getFirst()
	{
		// An empty or inverted area yields nothing, and initRow is never called for it.
		if (m_sheet == null || m_nRow1 > m_nRow2 || m_nCol1 > m_nCol2)
			return false;
		m_nRow = m_nRow1;
		m_nCol = m_nCol1 - 1;
		m_row = m_sheet.initRow(m_nRow);
		return getNext();
	}

	public boolean getNext()
	{
		if (m_sheet == null)
			return false;
		// Unlike BookIterator, rows are not clipped to the sheet's row count, so every row of the
		// area is visited.
		while (m_nRow <= m_nRow2)
		{
			if (++m_nCol <= m_nCol2)
			{
				Cell cell = m_row.getCell(m_nCol);
				if (cell == null)
				{
					// The new cell is stored in the row, so a later walk finds it instead of
					// making another.
					cell = new Cell(m_sheet, m_sheet.getTmpFormat(null, m_nRow, m_nCol, 0));
					m_row.setObject(m_nCol, cell);
				}
				m_cell = cell;
				return true;
			}
			if (++m_nRow > m_nRow2)
				break;
			m_row = m_sheet.initRow(m_nRow);
			m_nCol = m_nCol1 - 1;
		}
		m_cell = null;
		return false;
	}
}
