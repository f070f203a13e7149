package com.f1j.ss.filter;

import com.f1j.util.F1Exception;

/**
 * The rows an autofilter's drop down list takes its values from: the rows that every other
 * autofilter of the database lets through. Each extract narrows the rows to those it found too;
 * before the first one all rows count.
 */
class AutoFilterPopupList extends DatabaseImpl
{
	private boolean	m_bShowAllRows = true;
	private int[]	m_popupRows = new int[0];
	private int		m_nPopupRows;
	private int		m_iNext;

	AutoFilterPopupList()
	{
		// Hidden records count, so rows the autofilter already hid still feed the list.
		super(true);
	}

	/**
	 * Starts over with all rows.
	 */
	void init()
	{
		m_bShowAllRows = true;
		// m_popupRows keeps its capacity and only the count is reset.
		m_nPopupRows = 0;
		m_iNext = 0;
	}

	/**
	 * True while no extract narrowed the rows.
	 */
	boolean isShowAllRows()
	{
		return m_bShowAllRows;
	}

	boolean hasMoreRows()
	{
		// No rows are listed while all rows count, so the caller must test isShowAllRows itself.
		return !m_bShowAllRows && m_iNext < m_nPopupRows;
	}

	int getNextRow()
	{
		return m_popupRows[m_iNext++];
	}

	/**
	 * Keeps the rows found that are still in the list (both lists run in sheet order).
	 */
	public void done(int nCount, int[] rows) throws F1Exception
	{
		super.done(nCount, rows);
		if (m_bShowAllRows)
		{
			// The buffer grows only when it is too short, and is reused by later extracts.
			if (m_popupRows.length < nCount)
				m_popupRows = new int[nCount];
			System.arraycopy(rows, 0, m_popupRows, 0, nCount);
			m_nPopupRows = nCount;
			m_bShowAllRows = false;
		}
		else
		{
			int n = 0;
			// This is an in-place intersection of two ascending lists. n never passes i, so no
			// entry is overwritten before it is read. For example, {2,5,7} with {5,6,7} leaves
			// {5,7}.
			for (int i = 0, j = 0; i < m_nPopupRows && j < nCount;)
			{
				if (m_popupRows[i] < rows[j])
					i++;
				else if (m_popupRows[i] > rows[j])
					j++;
				else
				{
					m_popupRows[n++] = m_popupRows[i];
					i++;
					j++;
				}
			}
			m_nPopupRows = n;
		}
		// Reading starts again from the first kept row.
		m_iNext = 0;
	}
}
