package com.f1j.ss.report;

import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;

/**
 * Takes a CellVisitor over every cell of an area of a sheet, row by row.
 */
class CellIterator
{
	private final SheetImpl m_sheet;
	private final TArea m_area;

	CellIterator(SheetImpl sheet, TArea area)
	{
		m_sheet = sheet;
		m_area = area;
	}

	/**
	 * @return true when the visit went through the whole area, false when the visitor stopped it.
	 */
	boolean visit(CellVisitor visitor)
	{
		// A null area visits nothing and counts as a full visit.
		if (m_area == null)
			return true;
		for (int row = m_area.getRow1(); row <= m_area.getRow2(); row++)
		{
			if (!visitor.onStartRow(row))
				return false;
			for (int col = m_area.getCol1(); col <= m_area.getCol2(); col++)
				if (!visitor.onCell(row, col, m_sheet.getCell(row, col)))
					return false;
			// Reached only when every cell of the row was visited.
			if (!visitor.onEndRow(row))
				return false;
		}
		return true;
	}
}
