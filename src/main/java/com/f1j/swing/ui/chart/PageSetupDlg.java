package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.common.Panel;

/**
 * Dialog that sets up the printing of a chart.
 */
public class PageSetupDlg extends TabDialog
{
	/**
	 * Shared by all page setup dialogs, so the tab used last is shown again.
	 */
	private static int m_iDefaultIndex = 0;

	public PageSetupDlg(Panel panel, ChartModel model)
	{
		super(panel, model, true, Resources.rscPageSetupDlg);
		addTab(new TabPrint(this));
	}

	protected int getDefaultIndex()
	{
		return m_iDefaultIndex;
	}

	protected void setDefaultIndex(int i)
	{
		m_iDefaultIndex = i;
	}
}
