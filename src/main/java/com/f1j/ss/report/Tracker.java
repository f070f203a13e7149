package com.f1j.ss.report;

import com.f1j.ss.Region;
import com.f1j.ss.SheetImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the cells written to a sheet, in the order they were written, so that they can be
 * visited again or given as a region.
 */
public class Tracker
{
	private final SheetImpl m_sheet;
	/**
	 * Each entry is {row, col} in the order tracked. A cell tracked twice is kept twice.
	 */
	private final List m_cells = new ArrayList();

	public Tracker(SheetImpl sheet)
	{
		m_sheet = sheet;
	}

	/**
	 * Forgets the cells tracked so far.
	 */
	public void clear()
	{
		m_cells.clear();
	}

	public void track(int row, int col)
	{
		m_cells.add(new int[] { row, col });
	}

	/**
	 * The cells tracked; cells that continue an area down or right grow it.
	 */
	public Region getRegion()
	{
		Region region = new Region();
		for (int i = 0; i < m_cells.size(); i++)
		{
			int[] cell = (int[]) m_cells.get(i);
			region.add(cell[0], cell[1], Region.Coalesce.YES);
		}
		return region;
	}

	/**
	 * Visits the tracked cells; a new row of the sheet starts a row of the visit.
	 */
	public boolean visit(CellVisitor visitor)
	{
		int row = -1;
		for (int i = 0; i < m_cells.size(); i++)
		{
			int[] cell = (int[]) m_cells.get(i);
			if (cell[0] != row)
			{
				// The previous row ends before the next starts. A row that comes back after
				// another row is visited again as a new row.
				if (row >= 0 && !visitor.onEndRow(row))
					return false;
				row = cell[0];
				if (!visitor.onStartRow(row))
					return false;
			}
			if (!visitor.onCell(cell[0], cell[1], m_sheet.getCell(cell[0], cell[1])))
				return false;
		}
		// With no cells there are no row callbacks, and the visit returns true.
		return row < 0 || visitor.onEndRow(row);
	}
}
