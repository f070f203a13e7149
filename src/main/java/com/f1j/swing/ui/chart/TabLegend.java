package com.f1j.swing.ui.chart;

import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.util.RscDialog;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

/**
 * Tab of the placement of the legend: bottom, corner, top, right or left. In the chart options
 * dialog it also shows or hides the legend, and its sample chart follows every change.
 */
class TabLegend extends TabChartOptionsBase
{
	/** The placement buttons in the order of the placement codes. */
	private static final int[] s_placementIDs = {Resources.ctlBottom, Resources.ctlTopRight, 1073873014,
			Resources.ctlRight, 1073873016};

	private final boolean m_bLegend;
	private JRadioButton[] m_rdoPlacement;
	private JCheckBox m_chkVisible;

	TabLegend(TabDialog dialog, boolean bLegend)
	{
		super(dialog, bLegend ? Resources.rscTabLegend : Resources.rscTabChartOptionsLegend, !bLegend);
		m_bLegend = bLegend;
	}

	public JComponent createCustomControl(RscDialog rsc)
	{
		if (rsc.m_nID == Resources.ctlChartSampleLegend && getChart() != null)
			return getChart();
		return super.createCustomControl(rsc);
	}

	protected void initLayout()
	{
		super.initLayout();
		m_rdoPlacement = new JRadioButton[s_placementIDs.length];
		for (int i = 0; i < s_placementIDs.length; i++)
		{
			JComponent c = getCtl(s_placementIDs[i]);
			m_rdoPlacement[i] = c instanceof JRadioButton ? (JRadioButton) c : null;
		}
		JComponent visible = getCtl(Resources.ctlVisible);
		// The visibility box exists only in the chart options variant; in the legend dialog it
		// stays null and the placements are always enabled.
		m_chkVisible = !m_bLegend && visible instanceof JCheckBox ? (JCheckBox) visible : null;
	}

	protected void enableComponents()
	{
		// Placement buttons are enabled when there is no visibility box or the legend is shown.
		boolean enabled = m_chkVisible == null || m_chkVisible.isSelected();
		for (int i = 0; i < m_rdoPlacement.length; i++)
			if (m_rdoPlacement[i] != null)
				m_rdoPlacement[i].setEnabled(enabled);
	}

	public void init() throws Throwable
	{
		int placement = getChartModel().getLegendPlacement();
		for (int i = 0; i < m_rdoPlacement.length; i++)
			if (m_rdoPlacement[i] != null)
				m_rdoPlacement[i].setSelected(i == placement);
		if (m_chkVisible != null)
			m_chkVisible.setSelected(getChartModel().isLegendVisible());
		enableComponents();
	}

	public void set() throws Throwable
	{
		updateChartModel();
	}

	void updateChartModel() throws Throwable
	{
		if (m_chkVisible != null)
			getChartModel().setLegendVisible(m_chkVisible.isSelected());
		for (int i = 0; i < m_rdoPlacement.length; i++)
			if (m_rdoPlacement[i] != null && m_rdoPlacement[i].isSelected())
			{
				// The first selected button wins, and the placement is written only when it
				// differs from the model's.
				if (getChartModel().getLegendPlacement() != i)
					getChartModel().setLegendPlacement((short) i);
				break;
			}
	}
}
