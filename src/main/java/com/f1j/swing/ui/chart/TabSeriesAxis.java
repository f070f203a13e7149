/*
 * Lets the user choose which Y axis the current series plots against, using the list position
 * directly as the model's series Y axis index. The list is rebuilt from the model on init and
 * again after set, so it follows the model's current axis count.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.ScrollList;
import com.f1j.util.F1Exception;

import javax.swing.JComponent;

//=============================================================
// Series Tab - Axis
//=============================================================
class TabSeriesAxis extends Tab {
	private ScrollList m_lstYIndex;

	TabSeriesAxis(TabDialog dialog) {
		super(dialog, Resources.rscTabSeriesAxis);
	}

	//-------------------------------------------------------------------------
	protected void initLayout() {
		super.initLayout();

		m_lstYIndex = getScrollList(Resources.ctlYAxisIndex);
	}

	//-------------------------------------------------------------------------
	protected JComponent getFocusControl() {
		return m_lstYIndex;
	}

	//-------------------------------------------------------------------------
	public void init() throws Throwable {
		initAxisIndexList();
	}

	//-------------------------------------------------------------------------
	public void set() throws Throwable {
		getChartModel().setSeriesYAxisIndex(m_lstYIndex.getSelectedIndex());
		initAxisIndexList();
	}

	//-------------------------------------------------------------------------
	private void initAxisIndexList() throws F1Exception {
		ChartModel cm = getChartModel();

		m_lstYIndex.removeAllItems();
		m_lstYIndex.addItem(getImplString(Resources.rscYAxisMain));
		m_lstYIndex.addItem(getImplString(Resources.rscYAxisSecondary));

		String sSecondAxisTemplate = getImplString(Resources.rscYAxisStudy);
		// The first study entry is always added, filled with "1", and the loop continues from 2.
		// For example, a Y axis count of 4 gives main, secondary, and studies 1, 2 and 3, five
		// entries in all; any count of 2 or less still gives three entries.
		m_lstYIndex.addItem(Resources.formatString(sSecondAxisTemplate, "1"));

		int nYAxisCnt = cm.getYAxisCount();
		for (int i = 2; i < nYAxisCnt; i++) {
			m_lstYIndex.addItem(Resources.formatString(sSecondAxisTemplate, Integer.toString(i)));
		}

		// The axis index is used directly as the list position, matching the order the entries
		// were added in.
		m_lstYIndex.setSelectedIndex(cm.getSeriesYAxisIndex());
	}
}
