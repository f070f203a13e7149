package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataRange;
import com.f1j.data.query.DataQuery;
import com.f1j.swing.engine.ss.JBook;

import java.awt.Component;

/**
 * Base of the tab dialogs that edit a data range (or a report range) of a sheet: it holds the
 * range being edited, null while a new one is being created, and the query of the range.
 */
public abstract class DataRangeDialogBase extends TabDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Null marks a range still to be created.
	 */
	private DataRange m_dataRange;
	private DataQuery m_dataQuery;

	DataRangeDialogBase(Component parent, JBook jBook, int idTitle)
	{
		super(parent, jBook, idTitle);
	}

	/** The range edited, null while it is still to be created. */
	public DataRange getDataRange()
	{
		return m_dataRange;
	}

	/**
	 * Does not touch the query. Callers set the range's query separately with setDataQuery.
	 */
	public void setDataRange(DataRange range)
	{
		m_dataRange = range;
	}

	public DataQuery getDataQuery()
	{
		return m_dataQuery;
	}

	public void setDataQuery(DataQuery query)
	{
		m_dataQuery = query;
	}

	/**
	 * Exposes the default file path of TabDialog unchanged.
	 */
	public String getDefaultFilePath()
	{
		return super.getDefaultFilePath();
	}
}
