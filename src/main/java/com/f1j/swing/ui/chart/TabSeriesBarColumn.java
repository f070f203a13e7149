/*
 * Series options tab for bar and column charts, covering stacking, clustering, vary colors, series
 * lines, bars drawn as lines, and four spacing fields. initValidated copies values from the chart
 * model, its chart group and its 3D model into the controls. enableComponents shows or enables
 * each control according to 3D mode, X value scale and the stacking check boxes, and it runs again
 * whenever stacked or percent is clicked. setValidated range-checks the four numeric fields in
 * order, converting each failure into the dialog exception, and writes the check boxes only after
 * all four fields succeed.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartGroup;
import com.f1j.chart.ChartModel;
import com.f1j.chart.ChartModel3D;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.ContainerImpl;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.Label;
import com.f1j.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

//=============================================================
// Series Tab - Bar & Column
//=============================================================
class TabSeriesBarColumn extends TabSeries {
	private JCheckBox m_chkStacked;
	private JCheckBox m_chkPercent;
	private JCheckBox m_chkClustered;
	private JCheckBox m_chkVaryColors;
	private JCheckBox m_chkSeriesLines;
	private JCheckBox m_chkBarAsLine;
	private Label m_lblGapWidth;
	private Label m_lblOverlap;
	private Label m_lblGapDepth;
	private Label m_lblChartDepth;
	private JTextField m_txtGapWidth;
	private JTextField m_txtOverlap;
	private JTextField m_txtGapDepth;
	private JTextField m_txtChartDepth;

	TabSeriesBarColumn(TabDialog dialog) {
		super(dialog, Resources.rscTabSeriesBarColumn);
	}

	//-------------------------------------------------------------------------
	protected void initLayout() {
		super.initLayout();

		m_chkStacked = getJCheckBox(Resources.ctlStacked);
		m_chkPercent = getJCheckBox(Resources.ctlPercent);
		m_chkClustered = getJCheckBox(Resources.ctlClustered);
		m_chkVaryColors = getJCheckBox(Resources.ctlVaryColors);
		m_chkSeriesLines = getJCheckBox(Resources.ctlSeriesLines);
		m_chkBarAsLine = getJCheckBox(1073873058);
		m_lblGapWidth = getLabel(Resources.ctlGapWidthLabel);
		m_lblOverlap = getLabel(Resources.ctlOverlapLabel);
		m_lblGapDepth = getLabel(Resources.ctlGapDepthLabel);
		m_lblChartDepth = getLabel(Resources.ctlChartDepthLabel);
		m_txtGapWidth = getJTextField(Resources.ctlGapWidth);
		m_txtOverlap = getJTextField(Resources.ctlOverlap);
		m_txtGapDepth = getJTextField(Resources.ctlGapDepth);
		m_txtChartDepth = getJTextField(Resources.ctlChartDepth);
	}

	//-------------------------------------------------------------------------
	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();
		// Stacked and percent change what clustering and series lines allow, so the controls are
		// recomputed as soon as either box is clicked.
		if (src == m_chkStacked || src == m_chkPercent) {
			enableComponents();
		}
		super.actionPerformed(evt);
	}

	//-------------------------------------------------------------------------
	protected void enableComponents() {
		boolean isVisible = !isXValueScale();
		// Either box counts as stacked, which disables clustering and enables series lines.
		boolean isStacked = m_chkStacked.isSelected() || m_chkPercent.isSelected();

		try {
			// If the model lookup fails, the vary colors box keeps its previous enabled state.
			m_chkVaryColors.setEnabled(getChartModel().getChartGroup().usesVaryColors());
		}
		catch (F1Exception e) {
		}

		boolean is3D = is3D();
		// Clustering appears only for 3D charts. Series lines, bars as lines and overlap appear
		// only for 2D charts, and the depth fields only for 3D charts. Bars as lines ignores the X
		// value scale, while the other controls are hidden when it is in use.
		m_chkClustered.setVisible(isVisible && is3D);
		m_chkClustered.setEnabled(!isStacked);
		m_chkSeriesLines.setVisible(!is3D && isVisible);
		m_chkSeriesLines.setEnabled(isStacked);
		m_chkBarAsLine.setVisible(!is3D);
		ContainerImpl.showControls(m_txtGapWidth, m_lblGapWidth, isVisible);
		ContainerImpl.showControls(m_txtOverlap, m_lblOverlap, isVisible && !is3D);
		ContainerImpl.showControls(m_txtGapDepth, m_lblGapDepth, isVisible && is3D);
		ContainerImpl.showControls(m_txtChartDepth, m_lblChartDepth, isVisible && is3D);
	}

	//-------------------------------------------------------------------------
	protected void initValidated() throws Throwable {
		ChartModel cm = getChartModel();
		ChartGroup cg = cm.getChartGroup();
		ChartModel3D cm3 = cm.getChartModel3D();

		m_chkStacked.setSelected(cg.isStacked());
		m_chkPercent.setSelected(cg.isPercent());
		m_chkClustered.setSelected(cm3.isClustered());
		m_chkVaryColors.setSelected(cg.isVaryColors());
		m_chkSeriesLines.setSelected(cg.isSeriesLinesVisible());
		m_chkBarAsLine.setSelected(cm.isSeriesDrawBarsAsLines());

		m_txtGapWidth.setText(Integer.toString(cg.getXGapRatio()));
		// Overlap is the negated bar gap ratio, so a stored bar gap ratio of -25 is shown as an
		// overlap of 25.
		m_txtOverlap.setText(Integer.toString(-cg.getBarGapRatio()));
		m_txtGapDepth.setText(Integer.toString(cm3.getZGapRatio()));
		m_txtChartDepth.setText(Integer.toString(cm3.getDepthRatio()));
	}

	//-------------------------------------------------------------------------
	protected void setValidated() throws Throwable {
		ChartModel cm = getChartModel();
		ChartGroup cg = cm.getChartGroup();
		ChartModel3D cm3 = cm.getChartModel3D();

		DialogDataException de = createDialogDataException();

		try {
			// Overlap is limited to -100 to 100 and negated back when stored; for example, an
			// overlap of 30 sets a bar gap ratio of -30. If a later field fails, the fields before
			// it have already been applied.
			de.init(this, m_txtOverlap, -100, 100);
			cg.setBarGapRatio(-text2Int(m_txtOverlap));

			de.init(this, m_txtGapWidth, 0, 500);
			cg.setXGapRatio(text2Int(m_txtGapWidth));

			de.init(this, m_txtGapDepth, 0, 500);
			cm3.setZGapRatio(text2Int(m_txtGapDepth));

			de.init(this, m_txtChartDepth, 20, 2000);
			cm3.setDepthRatio(text2Int(m_txtChartDepth));
		}
		catch (F1Exception e) {
			throw de;
		}

		// Reached only after all four numeric fields were accepted.
		cg.setStacked(m_chkStacked.isSelected());
		cg.setPercent(m_chkPercent.isSelected());
		cm3.setClustered(m_chkClustered.isSelected());
		cg.setVaryColors(m_chkVaryColors.isSelected());
		cg.setSeriesLinesVisible(m_chkSeriesLines.isSelected());
		cm.setSeriesDrawBarsAsLines(m_chkBarAsLine.isSelected());
	}
}
