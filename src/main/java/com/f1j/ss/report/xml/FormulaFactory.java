package com.f1j.ss.report.xml;

import com.f1j.ss.BookImpl;
import com.f1j.ss.CalcEngine;
import com.f1j.ss.CalcFormula;
import com.f1j.ss.CalcVirtualReference;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TCell;
import com.f1j.util.F1Exception;
import com.f1j.util.StringToken;

import java.util.List;

/**
 * Makes the formulas of a report read back from XML, with their virtual references resolved
 * against the groups of the report: the names each group defines, the cells that hold them, and
 * the group whose rows are being read.
 */
public class FormulaFactory
{
	/** Cell formula (0x2000) whose doubles may be written encoded (0x40000). */
	private static final int kParseFlags = 0x2000 | 0x40000;

	private final SheetImpl m_sheet;
	private final GroupMap m_groupMap;
	private TCell m_origin;
	private String m_currentGroup;
	private boolean m_resolving;

	public FormulaFactory(com.f1j.ss.Sheet sheet, List groupNames)
	{
		m_sheet = (SheetImpl) sheet;
		m_groupMap = new GroupMap(m_sheet, groupNames);
	}

	private CalcEngine getCalcEngine()
	{
		return ((BookImpl) m_sheet.getBook()).getCalcEngine();
	}

	public boolean declareVirtualNames(String groupName, String names)
	{
		return m_groupMap.declareVirtualNames(groupName, names);
	}

	public boolean declareVirtualNameReferences(String groupName, String names)
	{
		return m_groupMap.declareVirtualNameReferences(groupName, names);
	}

	/**
	 * From now on the formulas parsed resolve the report's groups and virtual names, and each
	 * virtual reference made goes to the tracker of its group. Formulas are read relative to the
	 * origin, as they were written.
	 */
	public void beginVirtualRefResolution(TCell origin)
	{
		// Without an origin, formulas are read relative to the cell (0, 0).
		m_origin = origin == null ? new TCell(0, 0) : new TCell(origin);
		getCalcEngine().beginResolveDataExtensions(new CalcVirtualReference.BuilderListener()
		{
			public void onCreate(CalcVirtualReference vref)
			{
				StringToken group = vref.getGroupName(m_groupMap.getCalcGroupingSource());
				StringToken name = vref.getVirtualName(m_groupMap.getCalcVirtualNameSource());
				// A reference with no virtual name goes to no tracker.
				if (name == null)
					return;
				// A reference naming no group goes to the group whose rows are being read.
				String groupRef = group != null ? group.toString() : m_currentGroup;
				// References to a group the map does not know are left unrouted.
				if (groupRef != null && m_groupMap.getGroupingLevel(groupRef) != null)
					m_groupMap.setVirtualReference(groupRef, name.toString(), vref);
			}
		}, null, m_groupMap.getCalcGroupingSource(), m_groupMap.getCalcVirtualNameSource());
		// This is set only after the engine began, so end never ends a resolution that did not
		// start.
		m_resolving = true;
	}

	public void endVirtualRefResolution()
	{
		// A second call, or a call without begin, does nothing.
		if (!m_resolving)
			return;
		m_resolving = false;
		try
		{
			m_groupMap.endVirtualRefResolution();
		}
		finally
		{
			// The engine's resolution ends even when the group map throws.
			getCalcEngine().endResolveDataExtensions();
		}
	}

	/** Notes that the cell holds the virtual names listed. */
	public void accumulate(TCell cell, String names)
	{
		m_groupMap.accumulate(cell, names);
	}

	/** Parses the formula of a cell; it is read relative to the origin. */
	public CalcFormula addFormula(TCell cell, String formula) throws F1Exception
	{
		// Before beginVirtualRefResolution, each formula is read relative to its own cell.
		TCell context = m_origin != null ? m_origin : cell;
		BookImpl book = (BookImpl) m_sheet.getBook();
		return getCalcEngine().parse(formula, book, m_sheet, context.getRow(), context.getCol(), kParseFlags, null,
			book.getGroup().getBasicLocaleInfo());
	}

	/** A group of the named level begins; its rows are read next. */
	public void beginGroup(String groupName) throws F1Exception
	{
		m_currentGroup = groupName;
		m_groupMap.beginGroup(groupName);
	}

	/** The group of the named level ends; null names the range. */
	public void endGroup(String groupName) throws F1Exception
	{
		m_groupMap.endGroup(groupName);
		// Ending a level other than the current one keeps the current group. Null always clears
		// it.
		if (groupName == null || groupName.equals(m_currentGroup))
			m_currentGroup = null;
	}
}
