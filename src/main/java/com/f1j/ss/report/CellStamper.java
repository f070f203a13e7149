package com.f1j.ss.report;

import com.f1j.data.DataRangeImpl;
import com.f1j.data.RefreshContext;
import com.f1j.ss.Cell;
import com.f1j.ss.ConditionalFormat;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.ss.report.xml.GroupTracker;
import com.f1j.util.F1Exception;
import com.f1j.util.Helpers;

import java.util.Collection;
import java.util.Iterator;

/**
 * Stamps one template cell at the sizerator's next cell while a report runs, and records where
 * it went in the trackers of the virtual names and defined names that refer to it.
 */
public class CellStamper
{
	private final int m_row;
	private final int m_col;
	private final Cell m_cell;
	private final DataRangeImpl.DataRangeSizerator m_sizerator;
	private SheetImpl m_target;
	private Collection m_virtualNameTrackers;
	private Tracker[] m_definedNameTrackers;

	public CellStamper(int row, int col, Cell cell, DataRangeImpl.DataRangeSizerator sizerator)
	{
		m_row = row;
		m_col = col;
		m_cell = cell;
		m_sizerator = sizerator;
	}

	/**
	 * The virtual name of the template cell: its A1 address, as virtual references spell it.
	 */
	public String getName()
	{
		// Example: row 4, column 1 gives "B5".
		return CalcVirtualNameSource.CellName.format(m_row, m_col);
	}

	/** The sheet the stamped cells go to. */
	void setTargetSheet(SheetImpl target)
	{
		m_target = target;
	}

	public void setVirtualNameTrackers(Collection trackers)
	{
		m_virtualNameTrackers = trackers;
	}

	public void setVirtualDefinedNameTrackers(Tracker[] trackers)
	{
		m_definedNameTrackers = trackers;
	}

	/**
	 * Moves the sizerator on by one cell and gives a copy of the template cell for it, or null
	 * when the template cell is empty.
	 */
	public Cell stamp() throws F1Exception
	{
		// The sizerator moves on even for an empty template cell, so the cells after it keep their
		// places.
		m_sizerator.newCells(1);
		if (m_cell == null)
			return null;
		// Without a target sheet, the copy goes to the template cell's own sheet.
		SheetImpl target = m_target != null ? m_target : m_cell.m_sheet;
		// The copy info maps from the template's sheet to the target.
		Cell copy = Helpers.clone(m_cell, RefreshContext.getCopyInfo(m_cell.m_sheet, target));
		if (copy != null)
		{
			copy.m_sheet = target;
			// a formula cell knows where it is: the cell the sizerator moved to
			if (copy instanceof com.f1j.calc.Cell)
				((com.f1j.calc.Cell) copy).setRC(m_sizerator.getCurrentRow(), m_sizerator.getCurrentColumn());
		}
		return copy;
	}

	/**
	 * Records the cell just stamped at row, col in the trackers of the names that refer to it.
	 */
	public void accumulate(int row, int col)
	{
		if (m_virtualNameTrackers != null)
		{
			for (Iterator it = m_virtualNameTrackers.iterator(); it.hasNext();)
				((GroupTracker.VirtualNameTracker) it.next()).accumulate(row, col);
		}
		if (m_definedNameTrackers != null)
		{
			for (int i = 0; i < m_definedNameTrackers.length; i++)
				if (m_definedNameTrackers[i] != null)
					m_definedNameTrackers[i].track(row, col);
		}
	}

	/**
	 * Gives the cell stamped at row, col of sheet the link and tip of the template cell on the
	 * cache sheet (a HYPERLINK formula comes with the cell itself).
	 */
	public void stampHyperlink(SheetImpl cache, SheetImpl sheet, int row, int col) throws F1Exception
	{
		// A HYPERLINK formula is skipped here because the stamped cell already carries it.
		if (cache.isHyperlink(m_row, m_col) && !cache.isFormulaHyperlink(m_row, m_col))
			sheet.addHyperlink(row, col, row, col, cache.getHyperlinkText(m_row, m_col), cache.getHyperlinkType(m_row, m_col), cache.getHyperlinkToolTipText(m_row, m_col));
	}

	/**
	 * The conditional formats of the template cell, or null when it has none.
	 */
	public ConditionalFormat[] getConditionalFormats(SheetImpl sheet)
	{
		if (m_cell == null || m_cell.m_sheet == null)
			return null;
		ConditionalFormat[] formats = m_cell.m_sheet.getConditionalFormats(
			new TArea[] { new TArea(m_row, m_col, m_row, m_col) });
		// An empty array becomes null, so callers test one case.
		return formats == null || formats.length == 0 ? null : formats;
	}
}
