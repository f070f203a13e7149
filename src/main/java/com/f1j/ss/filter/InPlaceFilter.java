package com.f1j.ss.filter;

import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.util.F1Exception;

/**
 * A filter in place: the records of the database that do not meet the criteria are hidden, the
 * others shown.
 */
class InPlaceFilter extends DatabaseImpl
{
	private boolean m_bShowHiddenItems;

	InPlaceFilter() {
		// Hidden records count, so rows hidden earlier can be found and shown again.
		super(true);
	}

	void setShowHiddenItems(boolean b) {
		m_bShowHiddenItems = b;
	}

	/**
	 * Hides the records below the header row that were not found, and shows those found when
	 * hidden items are shown; else (the autofilter's columns, each filtered in turn after all rows
	 * were shown) the rows another column's filter hid stay hidden.
	 */
	public void done(int nCount, int[] rows) throws F1Exception {
		// The rows are stored first, so dataWasExtracted is true even when the sheet is gone.
		super.done(nCount, rows);
		SheetImpl sheet = getDBRegion().m_sheet;
		if (sheet == null || getDBRegion().getAreaCount() == 0)
			return;
		// Only the first area of the database is shown or hidden.
		TArea area = getDBRegion().getArea(0);
		java.util.BitSet found = new java.util.BitSet();
		for (int i = 0; i < nCount; i++)
			found.set(rows[i]);
		// The loop starts below the header row, which is never hidden.
		for (int row = area.getRow1() + 1; row <= area.getRow2(); row++)
			if (!found.get(row))
				sheet.setRowHiddenDirect(row, row, true);
			else if (m_bShowHiddenItems)
				sheet.setRowHiddenDirect(row, row, false);
		// The sheet is invalidated once, after all rows are set.
		sheet.invalidateAll(true, false);
	}
}
