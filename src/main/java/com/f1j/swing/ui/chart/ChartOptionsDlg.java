package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.common.Panel;
import com.f1j.swing.ui.chart.wizard.WizardInfo;

/**
 * Dialog of the chart options (legend, data labels), each tab showing its effect in a sample.
 * Opened from the chart wizard, it edits the wizard's sample chart; Cancel cancels the wizard and
 * OK finishes it.
 */
public class ChartOptionsDlg extends TabDialog
{
	/**
	 * Shared by all chart option dialogs, so the tab used last is shown again.
	 */
	private static int m_iDefaultIndex = 0;
	private final WizardInfo m_wizardInfo;

	public ChartOptionsDlg(Panel panel, ChartModel model)
	{
		super(panel, model, true, Resources.rscChartOptionsDlg, true);
		m_wizardInfo = null;
		addTabs();
	}

	public ChartOptionsDlg(Panel panel, WizardInfo wizardInfo)
	{
		super(panel, wizardInfo.getSampleChartModel(), true, Resources.rscChartOptionsWizardDlg, true);
		m_wizardInfo = wizardInfo;
		// Undo is turned off when the dialog edits the wizard's sample chart.
		disableUndo();
		addTabs();
	}

	private void addTabs()
	{
		addTabLegend(false);
		addTabLabels(false);
	}

	protected int getDefaultIndex()
	{
		return m_iDefaultIndex;
	}

	protected void setDefaultIndex(int i)
	{
		m_iDefaultIndex = i;
	}

	protected boolean okClicked()
	{
		// The wizard finishes only after the base OK has succeeded; a failed OK leaves it
		// unfinished.
		if (!super.okClicked())
			return false;
		if (m_wizardInfo != null)
			m_wizardInfo.finish();
		return true;
	}

	protected void cancelClicked()
	{
		// Cancel the wizard before the base cancel runs.
		if (m_wizardInfo != null)
			m_wizardInfo.cancel();
		super.cancelClicked();
	}
}
