/*
 * Builds the colors-and-lines page, which edits fill transparency and line weight and hosts
 * pickers for fill and line effects, dash style, and arrow styles and sizes. Custom pickers are
 * created when the resource layout asks for them, and standard controls are fetched in initLayout.
 * init loads current values, enableComponents and the event handlers enable controls by whether
 * each format is used and visible, and set writes values back. The transparency slider and number
 * wheel mirror each other and write opacity into the fill format as they move; line weight is
 * written only in set.
 */
package com.f1j.swing.ui.drawing;

import com.f1j.drawing.FillFormat;
import com.f1j.drawing.LineFormat;
import com.f1j.stdgui.tools.Units;
import com.f1j.stdgui.ui.drawing.Resources;
import com.f1j.swing.tools.NumberWheel;
import com.f1j.util.RscDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

// ================================================================
// TabColorsAndLines
// ================================================================
class TabColorsAndLines extends com.f1j.swing.ui.drawing.Tab {

    private EffectsPicker      m_ctlFillEffectsPicker;
    private JSlider            m_sldFillTransparency;
    /**
     * Empty text here means opacity is left undefined when set runs.
     */
    private NumberWheel        m_nwFillTransparency;       // UI control    
    private EffectsPicker      m_ctlLineEffectsPicker;
    private LineDashStylePicker    m_ctlLineDashPicker;
    /**
     * Holds the line weight in the units returned by getDisplayUnits, or is blank when the weight
     * is undefined.
     */
    private JTextField         m_txtLineWeight;                    

    private ArrowStylePicker   m_ctlArrowBeginStylePicker;
    private ArrowStylePicker   m_ctlArrowEndStylePicker;
    private ArrowSizePicker    m_ctlArrowBeginSizePicker;
    private ArrowSizePicker    m_ctlArrowEndSizePicker;

    /**
     * Edited in place, both by the event handlers and by set.
     */
    private FillFormat         m_fillFormat;
    private LineFormat         m_lineFormat;
    /**
     * Formats and parses the weight text; the parsed value is read from m_rResult after each
     * parse.
     */
    private Units              m_units;



    // ----------------------------------------------------------------
    // TabColorsAndLines
    // ----------------------------------------------------------------
    TabColorsAndLines(TabDialog dlg, FillFormat fillFormat,
        LineFormat lineFormat) {
        // One resource id serves as both indices of the base Tab.
        super(dlg, Resources.rscTabColorsAndLines);
        m_fillFormat = fillFormat;
        m_lineFormat = lineFormat;
        m_units = new Units(dlg.getGroup());
        // Weights are shown with two decimals.
        m_units.setDecimalPlaces(2);
    }



    // ----------------------------------------------------------------
    // initLayout
    // ----------------------------------------------------------------
    protected void initLayout() {
        super.initLayout();
        m_sldFillTransparency = (JSlider)getResourceManager().getCtl(Resources.ctlTransparencySlider);
        Dimension dim=m_sldFillTransparency.getPreferredSize();
        // Keeps the slider's height and forces its preferred width to 100.
        dim.width=100;
        m_sldFillTransparency.setPreferredSize(dim);
        m_nwFillTransparency = getNumberWheel(Resources.ctlTransparencyWheel);
        m_txtLineWeight = this.getJTextField(Resources.ctlWeight);
    }



    // ----------------------------------------------------------------
    // init
    // ----------------------------------------------------------------
    public void init() throws Throwable {
        // Fill values load before line values; each part is skipped when its format is not used.
        initFill();
        initLine();
    }



    // ----------------------------------------------------------------
    // initFill
    // ----------------------------------------------------------------
    private void initFill() throws Throwable {
        if (m_fillFormat.isUsed()) {
            // Transparency is 100 minus the rounded opacity percent: opacity 0.734 gives 73.4 +
            // 0.5 = 73.9, truncated to 73, so the slider shows 27.
            m_sldFillTransparency.setValue(
                100 - (int)((m_fillFormat.getOpacity() * 100) + 0.5));
            // For undefined opacity the wheel is blank, while the slider still shows the value
            // getOpacity returned.
            if (m_fillFormat.isUndefined(FillFormat.eOpacity)) {
                m_nwFillTransparency.setText("");
            } else {
                m_nwFillTransparency.setValue(
                    100 - (int)((m_fillFormat.getOpacity() * 100) + 0.5));
            }
        }
    }



    // ----------------------------------------------------------------
    // initLine
    // ----------------------------------------------------------------
    private void initLine() throws Throwable {
        if (m_lineFormat.isUsed()) {
            // Text is blank for an undefined weight; otherwise it is formatted to two decimals.
            m_txtLineWeight.setText(formatValue(
                m_lineFormat.getWeight(),
                m_lineFormat.isUndefined(LineFormat.eWeight)));
        }
    }



    // ----------------------------------------------------------------
    // createCustomControl
    // ----------------------------------------------------------------
    public JComponent createCustomControl(RscDialog rdlg) {
        // Each picker is stored in its field because enableComponents and actionPerformed use it
        // later.
        switch (rdlg.m_nID) {
        case Resources.ctlFillColor:
            m_ctlFillEffectsPicker = new EffectsPicker(m_fillFormat, this.getClient());
            return m_ctlFillEffectsPicker;

        case Resources.ctlLineColor:
            m_ctlLineEffectsPicker = new EffectsPicker(m_lineFormat, this.getClient());                      
            return m_ctlLineEffectsPicker;

        case Resources.ctlDashed:
            m_ctlLineDashPicker= new LineDashStylePicker(m_lineFormat);
            return m_ctlLineDashPicker;

        case Resources.ctlBeginStyle:
            // true selects the line's begin arrow, false its end arrow.
            m_ctlArrowBeginStylePicker =
                                new ArrowStylePicker(m_lineFormat, true);
            return m_ctlArrowBeginStylePicker;

        case Resources.ctlBeginSize:
            m_ctlArrowBeginSizePicker =
                                new ArrowSizePicker(m_lineFormat, true);
            return m_ctlArrowBeginSizePicker;

        case Resources.ctlEndStyle:
            m_ctlArrowEndStylePicker = new ArrowStylePicker(m_lineFormat,
                                    false);
            return m_ctlArrowEndStylePicker;

        case Resources.ctlEndSize:
            m_ctlArrowEndSizePicker =
                                new ArrowSizePicker(m_lineFormat, false);
            return m_ctlArrowEndSizePicker;

        default:
            return super.createCustomControl(rdlg);
        }
    }



    // ----------------------------------------------------------------
    // enableComponents
    // ----------------------------------------------------------------
    protected void enableComponents() {
        // The checks dereference every custom picker, so the layout must have created all of them
        // first.
        checkUseFillControls();
        checkUseLineControls();
        checkUseArrowControls();
    }



    // ----------------------------------------------------------------
    // checkUseFillControls
    // ----------------------------------------------------------------
    private void checkUseFillControls() {
        m_ctlFillEffectsPicker.checkUsed();
        // Slider and wheel are enabled only when the fill is used and visible.
        boolean value = m_fillFormat.isUsed() && m_fillFormat.isVisible();
        m_sldFillTransparency.setEnabled(value);
        m_nwFillTransparency.setEnabled(value);
    }



    // ----------------------------------------------------------------
    // checkUseLineControls
    // ----------------------------------------------------------------
    private void checkUseLineControls() {
        m_ctlLineEffectsPicker.checkUsed();
        m_ctlLineDashPicker.checkUsed();
        // The weight field follows the same used-and-visible rule as the fill controls.
        boolean value = m_lineFormat.isUsed() && m_lineFormat.isVisible();
        m_txtLineWeight.setEnabled(value);
    }



    // ----------------------------------------------------------------
    // checkUseArrowControls
    // ----------------------------------------------------------------
    private void checkUseArrowControls() {
        // Each arrow picker decides its own enabled state.
        m_ctlArrowBeginStylePicker.checkUsed();
        m_ctlArrowEndStylePicker.checkUsed();
        m_ctlArrowBeginSizePicker.checkUsed();
        m_ctlArrowEndSizePicker.checkUsed();
    }



    // ----------------------------------------------------------------
    // set
    // ----------------------------------------------------------------
    public void set() throws Throwable {
        // Fill is written before line; either step can throw and stop the rest.
        setFill();
        setLine();
    }



    // ----------------------------------------------------------------
    // setFill
    // ----------------------------------------------------------------
    private void setFill() throws Throwable {
        if (m_fillFormat.isUsed()) {
            // Blank wheel text (after trimming) leaves opacity undefined; otherwise transparency
            // 27 writes opacity (100 - 27) / 100 = 0.73.
            if (m_nwFillTransparency.getText().trim().length() == 0) {
                m_fillFormat.setUndefined(FillFormat.eOpacity);
            } else {
                m_fillFormat.setOpacity((100.0 - m_nwFillTransparency.getValue()) / 100.0);
            }
        }
    }



    // ----------------------------------------------------------------
    // setLine
    // ----------------------------------------------------------------
    private void setLine() throws Throwable {
        // Weight is written only for a visible line, though initLine fills the field for any used
        // line.
        if (m_lineFormat.isUsed() && m_lineFormat.isVisible()) {
            // NaN means the field was blank; bad input throws from parseValue.
            double val = parseValue(m_txtLineWeight);

            if (Double.isNaN(val)) {
                m_lineFormat.setUndefined(LineFormat.eWeight);
            } else {
                m_lineFormat.setWeight(val);
            }
        }
    }



    // ----------------------------------------------------------------
    // formatValue
    // ----------------------------------------------------------------
    private String formatValue(double d, boolean bUndefined) {
        // Blank text stands for an undefined value, which parseValue turns back into NaN.
        return (bUndefined) ? "" :
            m_units.format(d, getDisplayUnits(), getAPIUnits());
    }



    // ----------------------------------------------------------------
    // parseValue -- NaN for empty input
    // ----------------------------------------------------------------
    private double parseValue(JTextField textField) throws Throwable {
        // Stays NaN for blank or all-space text.
        double res = Double.NaN;
        String text = textField.getText();
        if (text.trim().length() != 0) {
            // Input is rejected when it fails to parse or the result is below 0 or above 1584.0.
            if (!m_units.parseInput(text, getDisplayUnits(), getAPIUnits())
                 || m_units.m_rResult < 0 || m_units.m_rResult > 1584.0) {
                throwDialogDataException(textField);
            }
            // The parsed value is read from the units object, which holds the latest parse result.
            res = m_units.m_rResult;
        }
        return res;
    }



    // ----------------------------------------------------------------
    // getDisplayUnits
    // ----------------------------------------------------------------
    private final short getDisplayUnits() {
        // getAPIUnits returns the same code, so display and stored weights use the same unit.
        return 4;
    }



    // ----------------------------------------------------------------
    // getAPIUnits
    // ----------------------------------------------------------------
    private final short getAPIUnits() {
        return 4;
    }



    // ----------------------------------------------------------------
    // actionPerformed
    // ----------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
        // The superclass handles the event first.
        super.actionPerformed(e);
        // Anything thrown below is caught and dropped, so the handler never passes an exception
        // on.
        try {
            Object source = e.getSource();
            if (source == m_nwFillTransparency) {
                if (m_fillFormat.isUsed()) {
                    // The wheel value is truncated to int for the slider.
                    m_sldFillTransparency.setValue((int)m_nwFillTransparency.getValue());
                    // Opacity changes as soon as the wheel changes, not only in set.
                    m_fillFormat.setOpacity((100.0 - m_nwFillTransparency.getValue())
                        / 100.0);
                    m_ctlFillEffectsPicker.repaint();
                }
            } else if (source == m_ctlFillEffectsPicker) {
                // A new fill effect can make the fill invisible, so its controls are rechecked.
                checkUseFillControls();
            } else if (source == m_ctlLineEffectsPicker) {
                // A line effect change can hide the line, which also affects the dash, weight and
                // arrow controls.
                checkUseLineControls();
                checkUseArrowControls();
            } else if (source == m_ctlArrowBeginStylePicker) {
                // A begin size makes sense only with a begin style, so its picker is rechecked.
                m_ctlArrowBeginSizePicker.checkUsed();
            } else if (source == m_ctlArrowEndStylePicker) {
                m_ctlArrowEndSizePicker.checkUsed();
            }
        } catch(Throwable t){
        }
    }
    
    // ----------------------------------------------------------------
    // stateChanged
    // ----------------------------------------------------------------
    public void stateChanged(ChangeEvent e) {
        super.stateChanged(e);
        // Unused fills ignore slider moves; slider 40 writes opacity (100 - 40) / 100 = 0.6 and
        // copies 40 to the wheel.
        if ((e.getSource() == m_sldFillTransparency) && m_fillFormat.isUsed()) {
            m_nwFillTransparency.setValue(m_sldFillTransparency.getValue());
            m_fillFormat.setOpacity((100.0 - m_sldFillTransparency.getValue())
                        / 100.0);
            m_ctlFillEffectsPicker.repaint();
        }
    }
    

}
