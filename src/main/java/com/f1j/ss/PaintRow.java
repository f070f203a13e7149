package com.f1j.ss;

/**
 * The cells of one laid-out row as a painter draws them: a value for each laid-out column, and
 * the nearest values left and right of the laid-out columns whose text may run into them.
 */
class PaintRow
{
	PaintValue[] m_values = new PaintValue[0];
	/** The nearest value left of the first laid-out column, and its column (-1 for none). */
	PaintValue m_textFromLeft = new PaintValue();
	int m_iTextFromLeftCol = -1;
	/** The nearest value right of the last laid-out column, and its column (-1 for none). */
	PaintValue m_textFromRight = new PaintValue();
	int m_iTextFromRightCol = -1;

	/** Makes room for nCols values, keeping the value objects there are. */
	void setSize(int nCols)
	{
		// Existing PaintValue objects are kept so repeated paints do not reallocate them.
		if (m_values.length != nCols)
		{
			PaintValue[] values = new PaintValue[nCols];
			System.arraycopy(m_values, 0, values, 0, Math.min(nCols, m_values.length));
			for (int i = m_values.length; i < nCols; i++)
				values[i] = new PaintValue();
			m_values = values;
		}
	}

	/**
	 * Sets the value to the cell at (nRow, nCol) of the sheet (a formula cell to its formula's text
	 * when formulas are shown), or to an empty one in its format.
	 */
	static void set(PaintValue value, SheetImpl sheet, Row row, int nRow, int nCol, boolean bShowFormulas)
	{
		Cell cell = row == null ? null : row.getCell(nCol);
		if (cell != null)
		{
			value.copy(cell);
			if (bShowFormulas && cell.isFormula())
				value.setValue(sheet.unparse(cell, nRow, nCol, sheet.m_book.getGroup().getBasicLocaleInfo()));
			// Conditional formatting is layered on the cell's own format.
			value.m_format = sheet.addConditionalFormatting(cell, nRow, nCol, value.m_format);
			value.m_mergedCell = cell.m_format.m_bMergeCells ? sheet.getMergedCell(nRow, nCol) : null;
		}
		else
		{
			value.setEmpty();
			// An empty position takes the format the sheet gives it, which may be null; hence the
			// check below.
			value.m_format = sheet.getTmpFormat(null, nRow, nCol, 0);
			value.m_mergedCell = value.m_format != null && value.m_format.m_bMergeCells ? sheet.getMergedCell(nRow, nCol) : null;
			// The value object is reused, so every field copy would set is reset here.
			value.m_textRuns = null;
			value.m_bIsFormula = false;
			value.m_bIsFollowedHyperlink = false;
			value.m_bIsNull = true;
		}
	}

	/** Finds the values whose text may run into the laid-out columns from either side. */
	void setOverflow(SheetImpl sheet, Row row, int nRow, int nColFirst, int nColLast, boolean bShowFormulas)
	{
		// Both sides are reset before the early return, so a row without cells reports none.
		m_iTextFromLeftCol = -1;
		m_iTextFromRightCol = -1;
		m_textFromLeft.setEmpty();
		m_textFromLeft.m_format = null;
		m_textFromLeft.m_bIsNull = true;
		m_textFromRight.setEmpty();
		m_textFromRight.m_format = null;
		m_textFromRight.m_bIsNull = true;
		if (row == null)
			return;
		// The scan starts at the last existing cell before the first laid-out column. For example,
		// nColFirst 10 and size 4 scan columns 3 to 0.
		for (int col = Math.min(nColFirst, row.getSize()) - 1; col >= 0; col--)
		{
			Cell cell = row.getCell(col);
			// Only a cell with content can run into the laid-out columns; empty cells are passed
			// over.
			if (cell != null && !cell.isEmpty())
			{
				set(m_textFromLeft, sheet, row, nRow, col, bShowFormulas);
				m_iTextFromLeftCol = col;
				break;
			}
		}
		for (int col = nColLast + 1; col < row.getSize(); col++)
		{
			Cell cell = row.getCell(col);
			if (cell != null && !cell.isEmpty())
			{
				set(m_textFromRight, sheet, row, nRow, col, bShowFormulas);
				m_iTextFromRightCol = col;
				break;
			}
		}
	}
}
