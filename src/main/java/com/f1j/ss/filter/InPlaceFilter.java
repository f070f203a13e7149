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
		super(true);
	}

	void setShowHiddenItems(boolean b) {
		m_bShowHiddenItems = b;
	}

	/**
	 * Shows the records found and hides the other records below the header row.
	 */
	public void done(int nCount, int[] rows) throws F1Exception {
		super.done(nCount, rows);
		SheetImpl sheet = getDBRegion().m_sheet;
		if (sheet == null || getDBRegion().getAreaCount() == 0)
			return;
		TArea area = getDBRegion().getArea(0);
		int firstRecord = area.getRow1() + 1;
		if (firstRecord > area.getRow2())
			return;
		sheet.setRowHiddenDirect(firstRecord, area.getRow2(), true);
		for (int i = 0; i < nCount; i++)
			sheet.setRowHiddenDirect(rows[i], rows[i], false);
		sheet.invalidateAll(true, false);
	}
}
