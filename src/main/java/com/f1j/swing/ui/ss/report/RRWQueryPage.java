package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.DataQuery;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.util.RscDialog;

import javax.swing.JComponent;

/**
 * The page of the report range wizard where the query the range shows is chosen (or made) among
 * the data sources of the book.
 */
class RRWQueryPage extends RRWPage implements QueryChooser.Container
{
	private QueryChooser m_chooser;

	RRWQueryPage(RRWizard owner)
	{
		super(owner, Resources.rscRRWQueryPage);
	}

	public JComponent createCustomControl(RscDialog rsc)
	{
		if (rsc.m_nID == Resources.ctlQueryChooser)
		{
			// The chooser opens on the query the wizard already has.
			m_chooser = new QueryChooser(this, getJBook(), getRRData().getDataQuery(),
					getRRWizard().getDefaultFilePath());
			return m_chooser;
		}
		return super.createCustomControl(rsc);
	}

	public void init() throws Throwable
	{
		super.init();
		if (m_chooser != null)
			m_chooser.init();
	}

	/** The query chosen becomes the query of the range; a page without one cannot be left. */
	protected boolean advance() throws Throwable
	{
		if (m_chooser == null)
			return true;
		// The chooser's state is committed before the selected query is read.
		m_chooser.set();
		DataQuery query = m_chooser.getSelectedQuery();
		if (query == null)
			throw new DialogDataException(m_chooser, Resources.class, Resources.rscNoQuerySelected);
		// Only a different query is stored.
		if (query != getRRData().getDataQuery())
			getRRData().setDataQuery(query);
		return true;
	}

	public boolean wantsCustomSize()
	{
		return true;
	}

	/** Only queries are chosen here, not existing ranges. */
	public boolean wantsDataRanges()
	{
		return false;
	}

	public boolean wantsDone()
	{
		return false;
	}

	/** A double click on a query goes on to the next page. */
	public void onDone()
	{
		try
		{
			// onNext runs the page's checks, and the page is switched only when they pass. Errors
			// are handled here and do not escape the listener.
			if (onNext())
				getRRWizard().switchPage(false);
		}
		catch (Throwable t)
		{
			handleException(t);
		}
	}
}
