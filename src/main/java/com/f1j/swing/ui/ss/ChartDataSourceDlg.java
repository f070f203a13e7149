package com.f1j.swing.ui.ss;

import com.f1j.mvc.UndoableEdit;
import com.f1j.ss.FcChartImpl;
import com.f1j.ss.FcChartRangeData;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.ui.chart.ChartOptionsDlg;
import com.f1j.swing.ui.chart.wizard.WizardDlg;
import com.f1j.swing.ui.chart.wizard.WizardInfo;
import com.f1j.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.JButton;

/**
 * The data source of a chart: its data range and its series (with their formulas) and the axis
 * titles. The tabs edit a sample copy of the chart and show it in their previews. Opened for a
 * chart of the book, OK copies the sample (with its data references) back into the chart; as a
 * step of the chart wizard it edits the wizard's sample chart, and Back/Next/Finish move through
 * the wizard.
 */
public class ChartDataSourceDlg extends TabDialog
{
	private static final long serialVersionUID = 1L;

	/** Back, Next and Finish of the wizard layout, as the other wizard steps name them. */
	private static final int kBack = com.f1j.stdgui.tools.Resources.ctlBack;
	private static final int kNext = com.f1j.stdgui.tools.Resources.ctlNext;
	private static final int kFinish = com.f1j.stdgui.tools.Resources.ctlFinish;

	private final FcChartImpl m_fcChart;
	private final WizardInfo m_info;
	private final FcChartImpl m_sampleChart;

	private TabChartDataRange m_tabRange;
	private TabChartDataSeries m_tabSeries;
	private TabChartDataTitles m_tabTitles;

	/** The Range or Series tab whose formulas were edited last; only it writes them. */
	private TabChartDataBase m_activeFormulaTab;

	private JButton m_btnBack;
	private JButton m_btnNext;
	private JButton m_btnFinish;

	public ChartDataSourceDlg(JBook jbook, FcChartImpl chart)
	{
		super(jbook, true, Resources.rscChartDataSourceDlg);
		m_fcChart = chart;
		m_info = null;
		// The tabs work on a copy that keeps its own data source, so Cancel leaves the chart as it was.
		m_sampleChart = chart == null ? null
				: (FcChartImpl) chart.getChart().cloneWithModelSource().getModelSource();
		addTabs();
	}

	public ChartDataSourceDlg(JBook jbook, WizardInfo info)
	{
		super(jbook, true, Resources.rscChartDataSourceWizardDlg);
		m_fcChart = null;
		m_info = info;
		// The wizard step edits the wizard's sample chart itself, not a copy, and keeps no undo.
		m_sampleChart = info == null ? null
				: (FcChartImpl) info.getSampleChartModel().getChart().getModelSource();
		disableUndo();
		addTabs();
	}

	private void addTabs()
	{
		// Without a sample chart the dialog has no tabs.
		if (m_sampleChart == null)
			return;
		addTab(m_tabRange = new TabChartDataRange(this));
		addTab(m_tabSeries = new TabChartDataSeries(this));
		addTab(m_tabTitles = new TabChartDataTitles(this));
	}

	protected void initLayout()
	{
		super.initLayout();
		if (m_info != null)
		{
			// Outside the wizard these buttons stay null.
			m_btnBack = getJButton(kBack);
			m_btnNext = getJButton(kNext);
			m_btnFinish = getJButton(kFinish);
		}
	}

	protected void setPosition()
	{
		if (m_info != null && m_info.hasRelativeBounds())
			m_info.setRelativePosition(this);
		else
			super.setPosition();
	}

	// ----- the chart and its sample ---------------------------------------------------------

	FcChartImpl getFcChart()
	{
		return m_fcChart;
	}

	FcChartImpl getSampleFcChart()
	{
		return m_sampleChart;
	}

	FcChartRangeData getSampleRangeData()
	{
		// This and isReportData need a sample chart, so they hold only when tabs were added.
		return m_sampleChart.getRangeData();
	}

	boolean isReportData()
	{
		return m_sampleChart.isReportDataWithReportRange();
	}

	// ----- tabs -----------------------------------------------------------------------------

	TabChartDataRange getTabChartDataRange()
	{
		return m_tabRange;
	}

	TabChartDataSeries getTabChartDataSeries()
	{
		return m_tabSeries;
	}

	/** The Series tab is off while the data range is kept as one linked range. */
	void enableSeriesTab(boolean bEnable)
	{
		if (m_tabSeries != null)
			enableTab(m_tabSeries, bEnable);
	}

	boolean isActiveFormulaTab(TabChartDataBase tab)
	{
		return m_activeFormulaTab == tab;
	}

	void setActiveFormulaTab(TabChartDataBase tab)
	{
		m_activeFormulaTab = tab;
		if (tab.m_jChart != null)
			tab.m_jChart.repaint();
	}

	// ----- applying -------------------------------------------------------------------------

	protected UndoableEdit createUndoableEdit() throws F1Exception
	{
		// Only the dialog opened for a chart of the book makes an undo entry.
		if (m_fcChart == null)
			return null;
		return m_fcChart.getChart().createUndoableEdit(getResourceString(Resources.rscUndoChartDataSource));
	}

	protected void afterSetTabs()
	{
		if (m_info != null)
		{
			// In the wizard nothing is copied here; the wizard is only told that the data source
			// changed.
			m_info.setDataSourceChanged(true);
			return;
		}
		if (m_fcChart == null)
			return;
		// The sample's data references replace the chart's.
		getLock();
		try
		{
			m_fcChart.getChart().copyWithModelSource(m_sampleChart.getChart());
			m_fcChart.getChart().invalidate(true);
		}
		finally
		{
			releaseLock();
		}
	}

	protected void cancelClicked()
	{
		if (m_info != null)
			m_info.cancel();
		// The wizard is cancelled before the base closes the dialog.
		super.cancelClicked();
	}

	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		// Only the wizard's Back, Next and Finish are handled here; every other event goes to the
		// base.
		if (m_info != null && src != null && (src == m_btnBack || src == m_btnNext || src == m_btnFinish))
		{
			// Each step keeps what was entered before it moves on.
			if (!applyClicked())
				return;
			JBook book = getJBook();
			// The bounds are saved before dispose, so the next step opens where this one was (see
			// setPosition).
			m_info.setRelativeBounds(getBounds());
			dispose();
			// Finish ends the wizard without opening another step.
			if (src == m_btnFinish)
			{
				m_info.finish();
				return;
			}
			getLock();
			try
			{
				// Back opens WizardDlg and Next opens ChartOptionsDlg, both with the same wizard
				// info and under the lock.
				if (src == m_btnBack)
					new WizardDlg(book, m_info).show();
				else
					new ChartOptionsDlg(book, m_info).show();
			}
			finally
			{
				releaseLock();
			}
			return;
		}
		super.actionPerformed(e);
	}
}
