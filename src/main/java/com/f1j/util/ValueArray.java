/*
 * Stores a grid of Value objects as jagged row arrays whose allocated size can exceed the logical
 * size in m_nRows and m_nCols. setSize grows rows and columns, keeps existing Value objects and
 * fills new slots with empty ones. The arrays never shrink, so old values can remain beyond the
 * logical bounds. getRow and getValue index the arrays directly, without checking against the
 * logical size.
 */
package com.f1j.util;

public class ValueArray
{

	public Value m_rows[][];
	int m_nRows;
	int m_nCols;

	public void clear()
	{
		m_rows = null;
		m_nCols = 0;
		m_nRows = 0;
	}

	public void copy(final ValueArray va)
	{
		final int nRows = va.m_nRows;
		final int nCols = va.m_nCols;
		// setSize puts a non-null Value in every logical slot, so copy writes into this grid's own
		// objects rather than sharing the source's.
		setSize(nRows, nCols);
		for (int i = 0; i < nRows; i++)
		{
			final Value[] vSrc = va.getRow(i);
			final Value[] vDst = getRow(i);
			for (int j = 0; j < nCols; j++)
			{
				vDst[j].copy(vSrc[j]);
			}
		}
	}

	public boolean equals(final ValueArray va)
	{
		if (m_nRows != va.m_nRows || m_nCols != va.m_nCols)
		{
			return false;
		}
		for (int i = m_nRows; --i >= 0;)
		{
			for (int j = m_nCols; --j >= 0;)
			{
				if (!getValue(i, j).equals(va.getValue(i, j)))
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Changes only the logical size and creates no arrays, so the rows and columns must already
	 * cover it.
	 */
	public void fastSetSize(final int nNewRows, final int nNewCols)
	{
		m_nRows = nNewRows;
		m_nCols = nNewCols;
	}

	public int getAllocedColLength(final int nRow)
	{
		// Returns the allocated width of a row inside the logical row count, or 0 otherwise.
		return nRow < m_nRows ? m_rows[nRow].length : 0;
	}

	public int getColCount()
	{
		return m_nCols;
	}

	public Value[] getRow(final int nRow)
	{
		return m_rows[nRow];
	}

	public int getRowCount()
	{
		return m_nRows;
	}

	public Value getValue(final int nRow, final int nCol)
	{
		return m_rows[nRow][nCol];
	}

	public boolean isMultipleLevels()
	{
		return getRowCount() > 1 && getColCount() > 1;
	}

	public void setSize(final int nNewRows, final int nNewCols)
	{
		final int nAllocedRows = (m_rows != null) ? m_rows.length : 0;
		Value[][] rowsNew;
		int r = nNewRows;
		// Growing the row count builds a new outer array, and new rows get fresh empty Values at
		// the new width. Old rows are then widened from the bottom up. The scan stops at the first
		// row already wide enough, because both branches leave earlier rows at least as wide as
		// later ones.
		if (nAllocedRows < nNewRows)
		{
			rowsNew = new Value[nNewRows][];
			for (int c = r; --r >= nAllocedRows;)
			{
				final Value[] colNew = rowsNew[r] = new Value[nNewCols];
				for (c = 0; c < nNewCols; c++)
				{
					colNew[c] = new Value();
				}
			}
			if (m_rows != null)
			{
				System.arraycopy(m_rows, 0, rowsNew, 0, nAllocedRows);
				// The loop above leaves r at nAllocedRows - 1, so this increment makes the next
				// loop start at the last old row.
				r++;
				for (; --r >= 0;)
				{
					final Value[] colOld = m_rows[r];
					final int nAllocedCols = colOld.length;
					if (nAllocedCols >= nNewCols)
					{
						break;
					}
					final Value[] colNew = rowsNew[r] = new Value[nNewCols];
					System.arraycopy(colOld, 0, colNew, 0, nAllocedCols);
					for (int c = nAllocedCols; c < nNewCols; c++)
					{
						colNew[c] = new Value();
					}
				}

			}
			m_rows = rowsNew;
		} else
		{
			// find the first row from the bottom that is already wide enough
			while (r > 0)
			{
				final Value[] colOld = m_rows[--r];
				if (colOld.length >= nNewCols)
				{
					r++;
					break;
				}
			}

			// Widens each row from that point up to nNewRows, keeping the old Value references and
			// adding empty Values. With four rows of width 3, setSize(2, 5) widens rows 0 and 1
			// only.
			for (; r < nNewRows; r++)
			{
				final Value[] colOld = m_rows[r];
				final int nAllocedCols = colOld.length;
				final Value[] colNew = new Value[nNewCols];
				System.arraycopy(colOld, 0, colNew, 0, nAllocedCols);
				for (int c = nAllocedCols; c < nNewCols; c++)
				{
					colNew[c] = new Value();
				}

				m_rows[r] = colNew;
			}

		}
		// Shrinking only lowers these counts; arrays and values past them stay allocated.
		m_nRows = nNewRows;
		m_nCols = nNewCols;
	}

	@Override
	public String toString()
	{
		return super.toString();
	}
}
