/*
 * Preferences tab with one check box bound to the group's chart-tip flag.
 */
package com.f1j.swing.designer;

import com.f1j.stdgui.designer.Resources;

import javax.swing.JCheckBox;

class TabChartPref extends Tab
{
	private JCheckBox	m_chkShowTips;

	TabChartPref (TabDialog owner)
	{
		super (owner, Resources.rscTabChartPref);
	}

	protected void initLayout()
	{
		super.initLayout();

		m_chkShowTips = getJCheckBox (Resources.ctlShowTips);
	
	}

	public void init()	
	{
		// The check box is read from the group each time the tab is initialized, and set writes it
		// straight back to the same field.
		m_chkShowTips.setSelected (
							getDesigner().getGroup().m_bShowChartTips);
	}

	public void set() throws Throwable
	{
		getDesigner().getGroup().m_bShowChartTips =
								 m_chkShowTips.isSelected();
	}
}
