/*
 * Series options tab for area and step charts, with stacked and percent check boxes and two 3D
 * depth fields. initValidated copies the chart group's flags and the 3D model's ratios into the
 * controls. enableComponents shows the depth fields only for 3D charts without an X value scale.
 * setValidated range-checks and stores the two fields before it writes the check boxes.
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

import javax.swing.JCheckBox;
import javax.swing.JTextField;

//=============================================================
// Series Tab - Area & Step
//=============================================================
class TabSeriesAreaStep extends TabSeries {
	private JCheckBox m_chkStacked;
	private JCheckBox m_chkPercent;
	private Label m_lblGapDepth;
	private Label m_lblChartDepth;
	private JTextField m_txtGapDepth;
	private JTextField m_txtChartDepth;

	TabSeriesAreaStep(TabDialog dialog) {
		super(dialog, Resources.rscTabSeriesAreaStep);
	}

	//-------------------------------------------------------------------------
	protected void initLayout() {
		super.initLayout();

		m_chkStacked = getJCheckBox(Resources.ctlStacked);
		m_chkPercent = getJCheckBox(Resources.ctlPercent);
		m_lblGapDepth = getLabel(Resources.ctlGapDepthLabel);
		m_lblChartDepth = getLabel(Resources.ctlChartDepthLabel);
		m_txtGapDepth = getJTextField(Resources.ctlGapDepth);
		m_txtChartDepth = getJTextField(Resources.ctlChartDepth);
	}

	//-------------------------------------------------------------------------
	protected void enableComponents() {
		boolean isEnabled = !isXValueScale();
		// Each field is shown or hidden together with its label.
		ContainerImpl.showControls(m_txtGapDepth, m_lblGapDepth, isEnabled && is3D());
		ContainerImpl.showControls(m_txtChartDepth, m_lblChartDepth, isEnabled && is3D());
	}

	//-------------------------------------------------------------------------
	protected void initValidated() throws Throwable {
		ChartModel cm = getChartModel();
		ChartGroup cg = cm.getChartGroup();
		ChartModel3D cm3 = cm.getChartModel3D();

		m_chkStacked.setSelected(cg.isStacked());
		m_chkPercent.setSelected(cg.isPercent());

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
			// Before each field is parsed, de.init points the dialog exception at that field and
			// its range, so a failure in parsing or in the setter rethrows de for that field. Gap
			// depth allows 0 to 500 and chart depth allows 20 to 2000.
			de.init(this, m_txtGapDepth, 0, 500);
			cm3.setZGapRatio(text2Int(m_txtGapDepth));

			de.init(this, m_txtChartDepth, 20, 2000);
			cm3.setDepthRatio(text2Int(m_txtChartDepth));
		}
		catch (F1Exception e) {
			throw de;
		}

		// Reached only if both fields were accepted. If the chart depth fails, the gap depth set
		// above has already been applied, but stacked and percent are left unchanged.
		cg.setStacked(m_chkStacked.isSelected());
		cg.setPercent(m_chkPercent.isSelected());
	}
}
