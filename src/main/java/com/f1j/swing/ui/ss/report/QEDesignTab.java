package com.f1j.swing.ui.ss.report;

import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.util.RscDialog;

import javax.swing.JComponent;

/**
 * The design tab of the query editor: it holds the design panel (tables, relationships and the
 * grid of fields) and offers the table dialog when a new query is opened.
 */
class QEDesignTab extends QETab
{
	private QEDesignPanel m_panel;
	private boolean m_bShowTableDlg;

	QEDesignTab(QueryEditor qe)
	{
		super(qe, Resources.rscQEDesignTab);
	}

	public JComponent createCustomControl(RscDialog rsc)
	{
		if (rsc.m_nID == Resources.pnlDesign)
			return getDesignPanel();
		return super.createCustomControl(rsc);
	}

	/** The design panel, made on first use. */
	QEDesignPanel getDesignPanel()
	{
		// Made on first use, so createCustomControl and the other methods share one panel.
		if (m_panel == null)
			m_panel = new QEDesignPanel(getQueryEditor());
		return m_panel;
	}

	/** Whether the table dialog is offered the next time the tab is shown. */
	void setShowTableDlg(boolean b)
	{
		m_bShowTableDlg = b;
	}

	/** Shows the table dialog once, when it was asked for and the query has no tables yet. */
	void showTableDlg()
	{
		if (!m_bShowTableDlg)
			return;
		// The flag is cleared before the check, so each request offers the dialog at most once,
		// even when the query already has tables.
		m_bShowTableDlg = false;
		QEDesignPanel panel = getDesignPanel();
		if (panel.getState().getShownTableCount() == 0)
			panel.showTableDlg();
	}

	public void init() throws Throwable
	{
		if (getQueryEditor().checkForReturnToDesign())
			return;
		try
		{
			getQueryHandler().setBookmark(QueryHandler.NO_METADATA_NEEDED);
		}
		catch (Throwable t)
		{
			// an invalid query is reported when the tab is left
		}
		getQueryHandler().setUseState(true);
		getDesignPanel().syncRelations();
	}

	public void set() throws Throwable
	{
		super.set();
		// A false result from the column pane aborts set through throwSilentException, before the
		// use-state is set.
		if (m_panel != null && !m_panel.getColumnPane().set())
			throwSilentException();
		getQueryHandler().setUseState(true);
	}

	protected boolean becomingActive()
	{
		boolean b = super.becomingActive();
		if (b)
			showTableDlg();
		return b;
	}

	protected boolean checkBecomingInActive()
	{
		try
		{
			set();
		}
		catch (Throwable t)
		{
			getQueryEditor().getErrorHandler().registerException(t);
			// The tab stays active only when handleExceptions returns true; otherwise it is left
			// as usual.
			if (getQueryEditor().getErrorHandler().handleExceptions())
				return false;
		}
		return super.checkBecomingInActive();
	}
}
