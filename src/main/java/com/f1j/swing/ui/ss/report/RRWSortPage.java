package com.f1j.swing.ui.ss.report;

import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.util.RscDialog;

import javax.swing.JComponent;

/**
 * The page of the report range wizard where the fields the report is sorted and grouped by are
 * chosen. A change of the grouped fields makes the field and subtotal pages load again.
 */
class RRWSortPage extends RRWPage
{
	/**
	 * The layout of the page; its name is not in the resource list, the id lies before the
	 * sort types and headings of the page.
	 */
	private static final int kLayout = 1073742093;
	/** The sorting and grouping table of the layout. */
	private static final int kSortTable = Resources.tabSort;

	private SortingAndGroupingPanel m_panel;

	RRWSortPage(RRWizard owner)
	{
		super(owner, kLayout);
	}

	public JComponent createCustomControl(RscDialog rsc)
	{
		if (rsc.m_nID == kSortTable)
			return m_panel = new SortingAndGroupingPanel(this, getGroup(), true);
		return super.createCustomControl(rsc);
	}

	public void init() throws Throwable
	{
		super.init();
		if (m_panel != null)
			m_panel.init(getRRData().getSortModel());
	}

	protected void afterInitPage()
	{
		if (m_panel != null)
			m_panel.afterInit();
	}

	protected boolean advance() throws Throwable
	{
		// The fields load again only when set() reports a change, so an unchanged page keeps the
		// choices on the field page.
		if (m_panel != null && m_panel.set())
			getRRData().updateFields();
		return true;
	}
}
