package com.f1j.calc;

import com.f1j.data.DataRange;
import com.f1j.data.DataRangeCollection;
import com.f1j.ss.BookImpl;
import com.f1j.ss.CalcIdentifierSource;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.ss.report.ReportRange;

/**
 * The context that the parser and the unparser work in: the book, the sheet and the cell of the
 * formula, its first token, and the data extension sources (fields, groupings and virtual names)
 * of the report range that holds the cell. The sources are looked up on first use.
 */
public class Iterator extends Base
{
	public BookImpl m_book;
	public SheetImpl m_sheet;
	public Token m_token;
	public int m_iRow;
	public int m_iCol;

	/**
	 * Each source is looked up at most once per cell. The matching flag records the lookup, so a
	 * null source is not searched for again.
	 */
	CalcIdentifierSource m_fieldSource;
	CalcIdentifierSource m_groupingSource;
	CalcIdentifierSource m_virtualNameSource;
	boolean m_bLookedForFieldSource;
	boolean m_bLookedForGroupingSource;
	boolean m_bLookedForVirtualNameSource;
	/**
	 * Cached in the same way, so a cell outside every report range is searched only once.
	 */
	private ReportRange m_reportRange;
	private boolean m_bLookedForReportRange;

	/**
	 * Starts work on formula (which may be null) of the cell iRow, iCol of sheet in book; the
	 * sources of an earlier cell are forgotten.
	 */
	public void set(BookImpl book, SheetImpl sheet, Formula formula, int iRow, int iCol)
	{
		m_book = book;
		m_sheet = sheet;
		// With no formula there is no first token.
		m_token = formula == null ? null : formula.m_firstToken;
		m_iRow = iRow;
		m_iCol = iCol;
		// The sources come from the report range of the previous cell, so they must be looked up
		// again.
		m_fieldSource = null;
		m_groupingSource = null;
		m_virtualNameSource = null;
		m_bLookedForFieldSource = false;
		m_bLookedForGroupingSource = false;
		m_bLookedForVirtualNameSource = false;
		m_reportRange = null;
		m_bLookedForReportRange = false;
	}

	public final int getRow()
	{
		return m_iRow;
	}

	public final int getCol()
	{
		return m_iCol;
	}

	/**
	 * The report range of the sheet whose range holds the current cell, or null.
	 */
	private ReportRange getReportRange()
	{
		if (!m_bLookedForReportRange)
		{
			// Set before the search, so that a failed search is not repeated.
			m_bLookedForReportRange = true;
			DataRangeCollection dataRanges = m_sheet == null ? null : m_sheet.getDataRangeCollection();
			int nDataRanges = dataRanges == null ? 0 : dataRanges.getSize();
			// The first report range whose area holds the cell wins; the area bounds are
			// inclusive.
			for (int i = 0; i < nDataRanges; i++)
			{
				DataRange dataRange = dataRanges.getDataRange(i);
				// Only ranges that report themselves as report ranges and are ReportRange objects
				// pass, so the cast below holds.
				if (dataRange == null || !dataRange.isReportRange() || !(dataRange instanceof ReportRange))
					continue;
				TArea area = dataRange.getRange();
				if (area != null && m_iRow >= area.getRow1() && m_iRow <= area.getRow2()
					&& m_iCol >= area.getCol1() && m_iCol <= area.getCol2())
				{
					m_reportRange = (ReportRange) dataRange;
					break;
				}
			}
		}
		return m_reportRange;
	}

	public CalcIdentifierSource getFieldSource()
	{
		if (!m_bLookedForFieldSource)
		{
			m_bLookedForFieldSource = true;
			ReportRange range = getReportRange();
			m_fieldSource = range == null ? null : range.getCalcFieldSource();
		}
		return m_fieldSource;
	}

	public CalcIdentifierSource getGroupingSource()
	{
		if (!m_bLookedForGroupingSource)
		{
			m_bLookedForGroupingSource = true;
			ReportRange range = getReportRange();
			m_groupingSource = range == null ? null : range.getCalcGroupingSource();
		}
		return m_groupingSource;
	}

	public CalcIdentifierSource getVirtualNameSource()
	{
		if (!m_bLookedForVirtualNameSource)
		{
			m_bLookedForVirtualNameSource = true;
			ReportRange range = getReportRange();
			m_virtualNameSource = range == null ? null : range.getCalcVirtualNameSource();
		}
		return m_virtualNameSource;
	}

	/**
	 * The index of a source in the engine's table, which is also the index of its entry in the
	 * shared identifiers; -1 when there is no source.
	 */
	private static int getSourceIndex(CalcIdentifierSource source)
	{
		return source == null ? -1 : source.getLegacyNewIndex();
	}

	public int getFieldSourceIndex()
	{
		return getSourceIndex(getFieldSource());
	}

	public int getGroupingSourceIndex()
	{
		return getSourceIndex(getGroupingSource());
	}

	public int getVirtualNameSourceIndex()
	{
		return getSourceIndex(getVirtualNameSource());
	}
}
