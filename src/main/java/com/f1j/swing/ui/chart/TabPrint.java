/*
 * Maps the chart model's print options to the print tab: init loads the no-color flag and the
 * print size into a check box and a radio group, and set writes them back.
 */
package com.f1j.swing.ui.chart;

import com.f1j.stdgui.ui.chart.Resources;
import javax.swing.JCheckBox;

//=============================================================
// Print tab
//=============================================================
class TabPrint extends Tab {
	private JCheckBox m_chkNoColor;

	TabPrint(TabDialog dialog) {
		super(dialog, Resources.rscTabPrintChart);
	}

	protected void initLayout() {
		super.initLayout();
		m_chkNoColor = getJCheckBox(1073873043);
	}

	//-------------------------------------------------------------------------
	public void init() throws Throwable {
		m_chkNoColor.setSelected(getChartModel().isPrintNoColor());
		// The print size is one-based and the radio group is zero-based, so a print size of 1
		// selects the first button; set adds the 1 back.
		getResourceManager().setRadioGroupSelection(Resources.ctlActualSize, getChartModel().getPrintSize() - 1);
	}

	//-------------------------------------------------------------------------
	public void set() throws Throwable {
		getChartModel().setPrintNoColor(m_chkNoColor.isSelected());
		getChartModel().setPrintSize((short)(getResourceManager().getRadioGroupSelection(Resources.ctlActualSize) + 1));
	}
}
