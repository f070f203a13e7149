package com.f1j.ss;

/**
 * What a painter needs to draw the laid-out rows and columns of its pane, gathered once a paint:
 * the value of each laid-out cell (PaintRow), whether formulas are shown as their text, and how
 * each cell and heading stands to the selection.
 * <p>
 * The selection flags of a cell: 1 the cell is selected, 2/4/8/0x10 the cell above, left, below
 * or right is selected too (the edge lies inside the selection), 0x20 the cell lies in more than
 * one area. The flags of a heading: 1 its row or column meets the selection, 2 the selection
 * takes the whole row or column.
 */
class PaintInfo
{
	PaintRow[] m_rows = new PaintRow[0];
	/** The number of areas of the selection shown, 0 when none is shown. */
	int m_nSelectionAreas;

	private int[] m_nRows = new int[0];
	private int[] m_nCols = new int[0];
	private boolean m_bShowRowHeading;
	private boolean m_bShowColHeading;
	private boolean m_bShowFormulas;
	private boolean m_bInitialized;
	private Selection m_selection;
	private int m_nActiveRow = -1;
	private int m_nActiveCol = -1;
	/** The active cell and the areas of the selection last shown. */
	private int[] m_nShown = new int[0];
	private SheetImpl m_sheet;

	PaintInfo()
	{
	}

	/**
	 * Gathers the cells of the laid-out rows and columns (given by their numbers) of the view's
	 * sheet, with the view's selection.
	 */
	void init(int[] nRows, int[] nCols, boolean bShowRowHeading, boolean bShowColHeading, boolean bShowFormulas, View view)
	{
		// The row and column numbers may come in any order; they are indexed by laid-out position.
		m_nRows = nRows;
		m_nCols = nCols;
		m_bShowRowHeading = bShowRowHeading;
		m_bShowColHeading = bShowColHeading;
		m_bShowFormulas = bShowFormulas;
		m_sheet = view.getSheetImpl();

		// PaintRow objects are reused across paints. Only slots past the old length get new rows.
		if (m_rows.length != nRows.length)
		{
			PaintRow[] rows = new PaintRow[nRows.length];
			System.arraycopy(m_rows, 0, rows, 0, Math.min(rows.length, m_rows.length));
			for (int i = m_rows.length; i < rows.length; i++)
				rows[i] = new PaintRow();
			m_rows = rows;
		}

		// This is the span of the laid-out columns. With no columns it stays Integer.MAX_VALUE to
		// -1.
		int nColFirst = Integer.MAX_VALUE, nColLast = -1;
		for (int i = 0; i < nCols.length; i++)
		{
			nColFirst = Math.min(nColFirst, nCols[i]);
			nColLast = Math.max(nColLast, nCols[i]);
		}

		for (int i = 0; i < nRows.length; i++)
		{
			PaintRow paintRow = m_rows[i];
			paintRow.setSize(nCols.length);
			int nRow = nRows[i];
			// Without a sheet, the rows are sized but their values keep what the last paint set.
			if (m_sheet == null)
				continue;
			Row row = m_sheet.getRow(nRow);
			for (int j = 0; j < nCols.length; j++)
				PaintRow.set(paintRow.m_values[j], m_sheet, row, nRow, nCols[j], bShowFormulas);
			paintRow.setOverflow(m_sheet, row, nRow, nColFirst, nColLast, bShowFormulas);
		}

		// the selection is shown when the view shows selections and it is a cell selection
		Selection sel = view.getSelection();
		if (view.m_bShowSelections && sel != null && sel.isShowableSelection() && !sel.isDrawingSelection())
		{
			m_selection = sel;
			m_nSelectionAreas = sel.getAreaCount();
			m_nActiveRow = sel.getActiveRow();
			m_nActiveCol = sel.getActiveCol();
		}
		else
		{
			m_selection = null;
			m_nSelectionAreas = 0;
			m_nActiveRow = m_nActiveCol = -1;
		}
		// the view draws selections lazily: a selection shown anew is painted anew
		int[] shown = new int[2 + 4 * m_nSelectionAreas];
		// The layout is the active row and column, then row1, col1, row2, col2 for each area. One
		// area gives 6 ints.
		shown[0] = m_nActiveRow;
		shown[1] = m_nActiveCol;
		for (int i = 0, j = 2; i < m_nSelectionAreas; i++)
		{
			TAreaConst a = m_selection.getAreaConst(i);
			shown[j++] = a.getRow1(); shown[j++] = a.getCol1(); shown[j++] = a.getRow2(); shown[j++] = a.getCol2();
		}
		// The first init never invalidates. Later ones repaint only when the active cell or an
		// area differs from the last shown.
		if (m_bInitialized && !java.util.Arrays.equals(shown, m_nShown))
			view.invalidate();
		m_nShown = shown;
		m_bInitialized = true;
	}

	boolean isInitialized()
	{
		return m_bInitialized;
	}

	/** Whether the cell at the laid-out row and column shows a formula as its text. */
	boolean isShowFormula(int nRowIndex, int nColIndex)
	{
		// The indices are not used: every cell follows the one view-wide setting.
		return m_bShowFormulas;
	}

	/** Whether the cell at the laid-out row and column lies in a pivot range of the sheet. */
	boolean isPivotRangeCell(int nRowIndex, int nColIndex)
	{
		if (m_sheet == null || nRowIndex < 0 || nRowIndex >= m_nRows.length || nColIndex < 0 || nColIndex >= m_nCols.length)
			return false;
		int row = m_nRows[nRowIndex], col = m_nCols[nColIndex];
		// Pivot ranges are scanned last to first, and null entries are skipped.
		for (int i = m_sheet.getPivotRangeCount(); --i >= 0; )
		{
			com.f1j.ss.pivot.PivotRangeImpl range = m_sheet.getPivotRangeImpl(i);
			if (range != null && range.getBounds().contains(row, col))
				return true;
		}
		return false;
	}

	/** How many areas of the selection hold the cell. */
	private int countAreas(int row, int col)
	{
		int n = 0;
		for (int i = 0; i < m_nSelectionAreas; i++)
		{
			TAreaConst a = m_selection.getAreaConst(i);
			if (a.getRow1() <= row && row <= a.getRow2() && a.getCol1() <= col && col <= a.getCol2())
				n++;
		}
		return n;
	}

	/**
	 * The selection flags of the cell at the laid-out row and column (see the class comment). The
	 * active cell is not highlighted: its frame shows it.
	 */
	int getSelectionFlags(int nRowIndex, int nColIndex, boolean bActivePane)
	{
		if (m_selection == null || nRowIndex < 0 || nRowIndex >= m_nRows.length || nColIndex < 0 || nColIndex >= m_nCols.length)
			return 0;
		int row = m_nRows[nRowIndex], col = m_nCols[nColIndex];
		int n = countAreas(row, col);
		// The active cell counts as selected only when it lies in more than one area, so the
		// overlap still shows.
		if (n == 0 || n == 1 && row == m_nActiveRow && col == m_nActiveCol)
			return 0;
		int flags = 1;
		// Only above and left are checked against 0. Below and right are tested without a bound.
		if (row > 0 && countAreas(row - 1, col) != 0)
			flags |= 2;
		if (col > 0 && countAreas(row, col - 1) != 0)
			flags |= 4;
		if (countAreas(row + 1, col) != 0)
			flags |= 8;
		if (countAreas(row, col + 1) != 0)
			flags |= 0x10;
		if (n > 1)
			flags |= 0x20;
		return flags;
	}

	private int getHdrFlags(int rc, boolean bRow)
	{
		if (m_selection == null)
			return 0;
		int flags = 0;
		for (int i = 0; i < m_nSelectionAreas; i++)
		{
			TAreaConst a = m_selection.getAreaConst(i);
			if (bRow ? a.getRow1() <= rc && rc <= a.getRow2() : a.getCol1() <= rc && rc <= a.getCol2())
			{
				flags |= 1;
				// Flag 2 is set if any area covering the row or column takes the whole row or
				// column.
				if (bRow ? a.isWholeRows() : a.isWholeCols())
					flags |= 2;
			}
		}
		return flags;
	}

	int getColHdrSelectionFlags(int nColIndex)
	{
		if (!m_bShowColHeading || nColIndex < 0 || nColIndex >= m_nCols.length)
			return 0;
		return getHdrFlags(m_nCols[nColIndex], false);
	}

	int getRowHdrSelectionFlags(int nRowIndex)
	{
		if (!m_bShowRowHeading || nRowIndex < 0 || nRowIndex >= m_nRows.length)
			return 0;
		return getHdrFlags(m_nRows[nRowIndex], true);
	}

	/** The corner heading is marked when the whole sheet is selected. */
	int getTopLeftHdrSelectionFlags()
	{
		if (m_selection == null)
			return 0;
		for (int i = 0; i < m_nSelectionAreas; i++)
		{
			TAreaConst a = m_selection.getAreaConst(i);
			if (a.isWholeRows() && a.isWholeCols())
				return 3;
		}
		return 0;
	}
}
