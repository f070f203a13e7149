/*
 * Edits the value-axis scale of a chart model on a dialog tab: minimum, maximum, major and minor
 * units, the crossing value, and the logarithmic, reversed and cross flags. Each of the five
 * numeric fields has an auto checkbox. On each action event, enableComponents disables a field
 * while its box is ticked. Both init and set call initIntervals, so after set the four range
 * fields are reloaded from the model and show the values it now holds.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * Tab for value scale on axis
 *
 */
class TabValScale extends Tab {

    //=========================================================================
    // Members
    //=========================================================================
    private JTextField m_txtMinimum;
    private JTextField m_txtMaximum;
    private JTextField m_txtMajor;
    private JTextField m_txtMinor;
    private JTextField m_txtIntersect;
    private JCheckBox m_chkMinimum;
    private JCheckBox m_chkMaximum;
    private JCheckBox m_chkMajor;
    private JCheckBox m_chkMinor;
    private JCheckBox m_chkIntersect;
    private JCheckBox m_chkLogarithmic;
    private JCheckBox m_chkReverse;
    private JCheckBox m_chkCrossMax;

    //=========================================================================
    // Constructors
    //=========================================================================
    TabValScale(TabDialog dlg) {
        super(dlg, Resources.rscTabValScale);
    }

    //=========================================================================
    // Methods
    //=========================================================================
    protected void initLayout() {
        super.initLayout();
        m_txtMinimum = getJTextField(Resources.ctlMinimumManual);
        m_txtMaximum = getJTextField(Resources.ctlMaximumManual);
        m_txtMajor = getJTextField(Resources.ctlMajorUnitManual);
        m_txtMinor = getJTextField(Resources.ctlMinorUnitManual);
        m_txtIntersect = getJTextField(Resources.ctlIntersect);
        m_chkMinimum = getJCheckBox(Resources.ctlMinimumAuto);
        m_chkMaximum = getJCheckBox(Resources.ctlMaximumAuto);
        m_chkMajor = getJCheckBox(Resources.ctlMajorUnitAuto);
        m_chkMinor = getJCheckBox(Resources.ctlMinorUnitAuto);
        m_chkIntersect = getJCheckBox(Resources.ctlAutoIntersect);
        m_chkLogarithmic = getJCheckBox(Resources.ctlLogarithmic);
        m_chkReverse = getJCheckBox(Resources.ctlReverse);
        m_chkCrossMax = getJCheckBox(Resources.ctlCrossMax);

        // In 3D charts the cross checkbox is relabelled with the crossing-minimum resource string.
        if(is3D()) {
            m_chkCrossMax.setText(getImplString(Resources.rscCrossMin));
        }

        short type = getChartModel().getChartType();
        // Chart types 11 and 12 are the ones treated as pie here. For them the intersection,
        // reverse and cross controls are hidden, though init and set still use them.
        boolean pie = (type == 11 ||
                                       type == 12);

        if(pie) {
            m_chkIntersect.setVisible(false);
            m_txtIntersect.setVisible(false);
            m_chkReverse.setVisible(false);
            m_chkCrossMax.setVisible(false);
        }
    }

    public void actionPerformed(ActionEvent e) {
        enableComponents();
        super.actionPerformed(e);
    }

    protected void enableComponents() {
        m_txtMinimum.setEnabled(!m_chkMinimum.isSelected());
        m_txtMaximum.setEnabled(!m_chkMaximum.isSelected());
        m_txtMajor.setEnabled(!m_chkMajor.isSelected());
        m_txtMinor.setEnabled(!m_chkMinor.isSelected());
        m_txtIntersect.setEnabled(!m_chkIntersect.isSelected());
    }

    public void init() throws Throwable {
        ChartModel model = getChartModel();

        // Minimum, maximum and the units are loaded through initIntervals; the remaining controls
        // are filled directly below.
        initIntervals();

        // init controls with proper values
        m_txtIntersect.setText(Double.toString(model.getAxisScaleIntersection()));
        m_chkMinimum.setSelected(model.isAxisScaleAutoMinimum());
        m_chkMaximum. setSelected(model.isAxisScaleAutoMaximum());
        m_chkMajor.setSelected(model.isAxisScaleAutoMajorUnit());
        m_chkMinor.setSelected(model.isAxisScaleAutoMinorUnit());
        m_chkIntersect.setSelected(model.isAxisScaleAutomaticIntersection());
        m_chkLogarithmic.setSelected(model.isAxisScaleLogarithmic());
        m_chkReverse.setSelected(model.isAxisScaleReversed());
        m_chkCrossMax.setSelected(model.isAxisScaleCrossMax());
    }

    public void set() throws Throwable {
        ChartModel model = getChartModel();

        boolean autoMin = m_chkMinimum.isSelected();
        boolean autoMax = m_chkMaximum.isSelected();
        boolean autoMajor = m_chkMajor.isSelected();
        boolean autoMinor = m_chkMinor.isSelected();
        boolean logaritmic = m_chkLogarithmic.isSelected();
        boolean autoIntersect = m_chkIntersect.isSelected();

        // Check first if the axis is logaritmic
        model.setAxisScaleLogarithmic(logaritmic);

        // Get the axis scale information by checking the checkboxes
        model.setAxisScaleAutoMinimum(autoMin);
        // Auto flags are written before any text is parsed, so they reach the model even if a
        // later parse fails.
        model.setAxisScaleAutoMaximum(autoMax);
        model.setAxisScaleAutoMajorUnit(autoMajor);
        model.setAxisScaleAutoMinorUnit(autoMinor);

        DialogDataException e = createDialogDataException();

        try {
            // The range is sent when at least one bound is manual, and an auto bound is passed as
            // 0.0. Example: autoMin ticked and maximum "100" gives setAxisScaleValueRange(0.0,
            // 100.0), with errors pointing at the maximum field. When both are manual, errors
            // point at the minimum field, even if it is the maximum text that fails.
            if(!autoMin || !autoMax) {
                // The logarithmic flag picks between the log and linear range messages.
                e.init(autoMin ? m_txtMaximum : m_txtMinimum, Resources.class, logaritmic ? Resources.rscErrValueScaleRangeLog : Resources.rscErrValueScaleRange);
                model.setAxisScaleValueRange(autoMin ? 0.0 : text2Double(m_txtMinimum),
                                             autoMax ? 0.0 : text2Double(m_txtMaximum));
            }

            // Each unit is parsed only when its auto box is clear, with the message again chosen
            // by the logarithmic flag.
            if(!autoMajor) {
                e.init(m_txtMajor, Resources.class, logaritmic ? Resources.rscErrValueScaleUnitLog : Resources.rscErrValueScaleUnit);
                model.setAxisScaleMajorUnit(text2Double(m_txtMajor));
            }

            if(!autoMinor) {
                e.init(m_txtMinor, Resources.class, logaritmic ? Resources.rscErrValueScaleUnitLog : Resources.rscErrValueScaleUnit);
                model.setAxisScaleMinorUnit(text2Double(m_txtMinor));
            }

            // The intersection text is parsed even when automatic intersection is ticked, so text
            // that cannot be parsed raises the error in that case too.
            e.init(m_txtIntersect, Resources.class, Resources.rscErrValueScaleValueLog);
            model.setAxisScaleIntersection(text2Double(m_txtIntersect), autoIntersect);

        } catch(F1Exception ex) {
            throw e;
        }

        // Reverse and cross flags are stored only if no parse above failed.
        model.setAxisScaleReversed(m_chkReverse.isSelected());
        model.setAxisScaleCrossMax(m_chkCrossMax.isSelected());

        // Reloading shows the range and units as the model now holds them, including values it
        // computes for auto settings.
        initIntervals();
    }

    /**
     * Copies the model's current minimum, maximum, major and minor units into the four text fields
     * as decimal strings.
     */
    private void initIntervals() throws F1Exception {
        ChartModel model = getChartModel();

        m_txtMinimum.setText(Double.toString(model.getAxisScaleMinimum()));
        m_txtMaximum.setText(Double.toString(model.getAxisScaleMaximum()));
        m_txtMajor.setText(Double.toString(model.getAxisScaleMajorUnit()));
        m_txtMinor.setText(Double.toString(model.getAxisScaleMinorUnit()));
    }

}
