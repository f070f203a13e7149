package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.common.Panel;
import com.f1j.swing.tools.DialogResourceManager;
import com.f1j.swing.tools.ScrollList;

import javax.swing.JComponent;

/**
 * Dialog that changes the type of a chart, chosen from the list of chart types.
 */
public class ChartTypeDlg extends Dialog
{
	private ScrollList m_lstTypes;

	public ChartTypeDlg(Panel panel, ChartModel model)
	{
		super(panel, model, true, Resources.rscChartTypeDlg);
	}

	protected void initLayout()
	{
		super.initLayout();
		m_lstTypes = getScrollList(Resources.ctlChartTypeList);
		m_lstTypes.setItems(DialogResourceManager.tokenize(getImplString(Resources.rscChartTypeOptions)));
	}

	protected JComponent getFocusControl()
	{
		return m_lstTypes;
	}

	public void init() throws Throwable
	{
		// The list holds the chart types in the order of their type codes.
		m_lstTypes.setSelectedIndex(getChartModel().getChartType());
	}

	public void set() throws Throwable
	{
		// An index of -1 means no row is selected.
		int index = m_lstTypes.getSelectedIndex();
		// Write only when a row is chosen and the type differs, so OK without a new choice leaves
		// the chart untouched.
		if (index >= 0 && index != getChartModel().getChartType())
			getChartModel().setChartType((short) index);
	}
}
