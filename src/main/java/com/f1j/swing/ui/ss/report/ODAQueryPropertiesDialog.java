package com.f1j.swing.ui.ss.report;

import com.f1j.data.OdaDataSourceDesignModel;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.OdaDataSource;
import com.f1j.data.source.Source;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.F1Exception;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Edits a query of an ODA connection: a new one of a query type or an existing one. Built like
 * the connection's dialog, with the query text as the row under the query heading; on OK the text
 * is set on the query. A new query the dialog made is dropped on Cancel.
 */
class ODAQueryPropertiesDialog extends Dialog
{
	private static final long serialVersionUID = 1L;

	private final OdaDataSourceDesignModel m_model;
	private final JBook m_book;
	private ODAConnectionPropertiesDialog.PropertyTableModel m_properties;
	private OdaDataSource m_query;
	private boolean m_bNew;

	ODAQueryPropertiesDialog(Component parent, JBook book, OdaDataSourceDesignModel model)
	{
		super(parent, book, Resources.rscODAQueryPropertiesDialog);
		m_model = model;
		m_book = book;
	}

	protected void initLayout()
	{
		super.initLayout();
		m_properties = ODAConnectionPropertiesDialog.createPropertyTable(this);
	}

	public void init() throws Throwable
	{
		// The model makes a new query when first asked for it; one that was not among the
		// queries of the book's sources before is dropped again when the dialog is cancelled.
		List before = getAllQueries();
		m_query = m_model.getQuery();
		m_bNew = m_query != null && !ODAConnectionPropertiesDialog.containsSame(before, m_query);

		List names = new ArrayList();
		// One row, named by the query heading; row 0 holds the query text.
		names.add(getImplString(Resources.rscODAQueryHeading));
		m_properties.setProperties(names, null,
				new String[] {m_query == null ? null : m_query.getQueryText()});
	}

	public void set() throws Throwable
	{
		m_properties.stopEditing();
		// If the row shows the null string, the query text is set to null.
		if (m_query != null)
			m_query.setQueryText(m_properties.getValue(0));
	}

	protected void cancelClicked()
	{
		super.cancelClicked();
		if (wasCanceled() && m_bNew)
		{
			// Removes the query from the collection of its own source.
			m_query.getDataSource().getDataQueryCollection().delete(m_query);
			m_bNew = false;
		}
	}

	/** The queries of all the book's sources. */
	private List getAllQueries()
	{
		List queries = new ArrayList();
		Source[] sources = m_book.getDataSourceCollection().get();
		// A null list of sources gives no queries.
		for (int i = 0; sources != null && i < sources.length; i++)
		{
			DataQuery[] q = sources[i].getDataQueryCollection().get();
			if (q != null)
				queries.addAll(Arrays.asList(q));
		}
		return queries;
	}
}
