/*
 * Series options tab for bubble charts, with a vary colors check box and a bubble size field.
 * initValidated loads both from the chart group, and enableComponents enables vary colors only
 * when the group uses it. setValidated checks the size against 0 to 300 before storing it and
 * writes vary colors only if that succeeds.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartGroup;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.util.F1Exception;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

//=============================================================
// Series Tab - Bubble
//=============================================================
class TabSeriesBubble extends TabSeries {
	private JCheckBox m_chkVaryColors;
	private JTextField m_txtBubbleRatio;

	TabSeriesBubble(TabDialog dialog) {
		super(dialog, Resources.rscTabSeriesBubble);
	}

	//-------------------------------------------------------------------------
	protected void initLayout() {
		super.initLayout();

		m_chkVaryColors = getJCheckBox(Resources.ctlVaryColors);
		m_txtBubbleRatio = getJTextField(Resources.ctlBubbleRatio);
	}

	//-------------------------------------------------------------------------
	protected void enableComponents() {
		try {
			// A failed lookup leaves the check box's enabled state unchanged.
			m_chkVaryColors.setEnabled(getChartModel().getChartGroup().usesVaryColors());
		}
		catch (F1Exception e) {
		}
	}

	//-------------------------------------------------------------------------
	protected void initValidated() throws Throwable {
		ChartGroup cg = getChartModel().getChartGroup();

		m_chkVaryColors.setSelected(cg.isVaryColors());
		m_txtBubbleRatio.setText(Integer.toString(cg.getBubbleSize()));
	}

	//-------------------------------------------------------------------------
	protected void setValidated() throws Throwable {
		ChartGroup cg = getChartModel().getChartGroup();

		DialogDataException de = createDialogDataException();

		try {
			// The bubble size accepts 0 to 300; a parse or setter failure is rethrown as the
			// dialog exception for this field, and vary colors is then left unchanged.
			de.init(this, m_txtBubbleRatio, 0, 300);
			cg.setBubbleSize(text2Int(m_txtBubbleRatio));
		}
		catch (F1Exception e) {
			throw de;
		}

		cg.setVaryColors(m_chkVaryColors.isSelected());
	}
}
