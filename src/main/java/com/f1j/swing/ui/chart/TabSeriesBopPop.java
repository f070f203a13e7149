/*
 * Series options tab for BopPop charts, made of check boxes, a split type combo box, number wheels
 * and text fields. initValidated loads every control from the chart group and the chart model,
 * then shows the panel that matches the split type. Selecting a different split type in the combo
 * box swaps the visible panel right away through actionPerformed. setValidated writes every
 * control back without range checks, including those on hidden panels.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartGroup;
import com.f1j.chart.ChartModel;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.NumberWheel;
import com.f1j.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

//=============================================================
// Series Tab - BopPop
//=============================================================
class TabSeriesBopPop extends TabSeries {

	//-------------------------------------------------------------------------
	private JCheckBox m_chkVaryColors;
	private JCheckBox m_chkSeriesLines;
	private JCheckBox m_chkTypeBar;
	private JComboBox m_cboSplit;
	private NumberWheel m_nwPosition;
	private NumberWheel m_nwPercentValue;
	private NumberWheel m_nwSize;
	private NumberWheel m_nwGapWidth;
	private JTextField m_txtValue;
	private JTextField m_txtExplosion;
	private JTextField m_txtCustom;
	/**
	 * Only one of these four panels is visible at a time, chosen by the split type index.
	 */
	private JPanel m_pnlPosition;
	private JPanel m_pnlValue;
	private JPanel m_pnlPercent;
	private JPanel m_pnlCustom;

	//-------------------------------------------------------------------------
	private final int kDefaultPercentForDialog = 10;

	//-------------------------------------------------------------------------
	TabSeriesBopPop(TabDialog dialog) {
		super(dialog, Resources.rscTabSeriesBopPop);
	}

	//-------------------------------------------------------------------------
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == m_cboSplit) {
			updateVisibleComponents();
		}
		super.actionPerformed(e);
	}

	//-------------------------------------------------------------------------
	protected void initLayout() {
		super.initLayout();

		m_chkVaryColors = getJCheckBox(Resources.ctlVaryColors);
		m_chkSeriesLines = getJCheckBox(Resources.ctlSeriesLines);
		m_chkTypeBar = getJCheckBox(Resources.ctlTypeBar);

		m_cboSplit = getJComboBox(Resources.ctlSplitTypes);

		m_nwPosition = getNumberWheel(Resources.ctlPosition);
		m_nwPercentValue = getNumberWheel(Resources.ctlPercentValue);
		m_nwSize = getNumberWheel(1073872918);
		m_nwGapWidth = getNumberWheel(Resources.ctlGapWidth);

		m_txtValue = getJTextField(Resources.ctlValue);
		m_txtExplosion = getJTextField(Resources.ctlExplosion);
		m_txtCustom = getJTextField(Resources.ctlCustom);

		m_pnlPosition = getJPanel(Resources.ctlPositionPanel);
		m_pnlValue = getJPanel(Resources.ctlValuePanel);
		m_pnlPercent = getJPanel(Resources.ctlPercentPanel);
		m_pnlCustom = getJPanel(Resources.ctlCustomPanel);
	}

	//-------------------------------------------------------------------------
	protected void enableComponents() {
		try {
			m_chkVaryColors.setEnabled(getChartModel().getChartGroup().usesVaryColors());
		}
		catch (F1Exception e) {
		}
	}

	//-------------------------------------------------------------------------
	protected void initValidated() throws Throwable {
		ChartModel cm = getChartModel();
		ChartGroup cg = cm.getChartGroup();

		m_chkVaryColors.setSelected(cg.isVaryColors());
		m_chkSeriesLines.setSelected(cg.isSeriesLinesVisible());
		m_chkTypeBar.setSelected(cg.isBopPopTypeBar());

		// The model's split type is used directly as the combo box index, so the combo's item
		// order has to match the model's type codes.
		m_cboSplit.setSelectedIndex(cg.getBopPopSplitType());
		m_nwPosition.setValue(cg.getBopPopSplitPosition());

		m_nwPercentValue.setValue(cg.isBopPopAutoSplit() ? kDefaultPercentForDialog : cg.getBopPopSplitPercent());

		m_nwSize.setValue(cg.getBopPopSizePercent());
		m_nwGapWidth.setValue(cg.getBopPopGapRatio());
		m_txtValue.setText(Double.toString(cg.getBopPopSplitValue()));
		m_txtExplosion.setText(Integer.toString(cm.getExplosion()));

		// The visible panel is set again here so that it matches the loaded split type even if the
		// selection did not raise an action event.
		updateVisibleComponents();
	}

	//-------------------------------------------------------------------------
	protected void updateVisibleComponents() {
		// Index 0 shows the position panel, 1 the value panel, 2 the percent panel and 3 the
		// custom panel. Any other index, such as -1 when nothing is selected, hides all four.
		int index = m_cboSplit.getSelectedIndex();
		m_pnlPosition.setVisible(index == 0);
		m_pnlValue.setVisible(index == 1);
		m_pnlPercent.setVisible(index == 2);
		m_pnlCustom.setVisible(index == 3);

		// the custom text box is display-only, shown without background or border
		m_txtCustom.setEnabled(false);
		m_txtCustom.setOpaque(false);
		m_txtCustom.setBorder(BorderFactory.createEmptyBorder());
	}

	//-------------------------------------------------------------------------
	protected void setValidated() throws Throwable {
		ChartModel cm = getChartModel();
		ChartGroup cg = cm.getChartGroup();

		cg.setVaryColors(m_chkVaryColors.isSelected());
		cg.setSeriesLinesVisible(m_chkSeriesLines.isSelected());
		cg.setBopPopTypeBar(m_chkTypeBar.isSelected());

		// The combo index is stored as the split type, the reverse of the mapping used in
		// initValidated.
		cg.setBopPopSplitType((short)m_cboSplit.getSelectedIndex());
		cg.setBopPopSplitPosition((int)m_nwPosition.getValue(), false);
		cg.setBopPopSplitPercent((int)m_nwPercentValue.getValue());
		cg.setBopPopSizePercent((int)m_nwSize.getValue());
		cg.setBopPopGapRatio((int)m_nwGapWidth.getValue());
		// Value and explosion are parsed last, so if either parse throws, the settings above have
		// already been written.
		cg.setBopPopSplitValue(text2Double(m_txtValue));

		cm.setExplosion(text2Int(m_txtExplosion));
	}
}
