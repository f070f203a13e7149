/*
 * Edits the time-scale axis: reverse, cross-between and cross-at-maximum flags, auto flags for
 * minimum, maximum, base unit, major unit and intersection, three date values, and base and major
 * intervals with their unit types. createCustomControl builds the three date fields when the
 * dialog asks for those resource IDs, and initLayout binds the rest. init loads the model through
 * initIntervals plus the flags. set writes auto flags, validates and writes range and units, then
 * intersection and axis flags, and finally reloads intervals so the fields show the values the
 * model ended with. Every action event reruns enableComponents.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.ContainerImpl;
import com.f1j.swing.tools.DateTimeTextField;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.util.F1Exception;
import com.f1j.util.Obj;
import com.f1j.util.RscDialog;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
|*|  Chart time scale impl
*/
class TabTimeScale extends Tab
{
    TabTimeScale(final TabDialog dlg)
    {
        super(dlg, Resources.rscTabTimeScale);
    }

    // Member card initialization
    protected void initLayout()
    {
        super.initLayout();

        m_chkReverse = getJCheckBox(Resources.ctlReverse);
        m_chkBetween = getJCheckBox(Resources.ctlBetween);
        m_chkCrossMax = getJCheckBox(Resources.ctlCrossMax);
    
        m_chkMinimum = getJCheckBox(Resources.ctlMinimumAuto);
        m_chkMaximum = getJCheckBox(Resources.ctlMaximumAuto);
        m_chkBase = getJCheckBox(Resources.ctlBaseUnitAuto);
        m_chkMajor = getJCheckBox(Resources.ctlMajorUnitAuto);
        m_chkIntersect = getJCheckBox(Resources.ctlIntersectAuto);
        
        m_txtBaseInterval = getJTextField(Resources.ctlBaseInterval);
        m_txtMajorInterval = getJTextField(Resources.ctlMajorInterval);

        m_cboBaseType = getJComboBox(Resources.ctlBaseUnitType);
        m_cboMajorType = getJComboBox(Resources.ctlMajorUnitType);

        getResourceManager().addComboBoxItems(m_cboBaseType, Resources.rscTimeScaleBaseUnits);
        getResourceManager().addComboBoxItems(m_cboMajorType, Resources.rscTimeScaleBaseUnits);
    }

    // Creates custom control - used for dialog controls extension
    public JComponent createCustomControl(final RscDialog rc)
    {
        JComponent comp;
        switch (rc.m_nID)
        {
            case Resources.ctlIntersect:
                // The date fields are created here rather than in initLayout; enableComponents,
                // init and initIntervals use them, so they depend on the dialog having built these
                // controls.
                m_txtIntersect = new DateTimeTextField(getAdapter().getGroup(), 10);
                comp = m_txtIntersect;
            break;

            case Resources.ctlMinimum:
                m_txtMinimum = new DateTimeTextField(getAdapter().getGroup(), 10);
                comp = m_txtMinimum;
            break;

            case Resources.ctlMaximum:
                m_txtMaximum = new DateTimeTextField(getAdapter().getGroup(), 10);
                comp = m_txtMaximum;
            break;

            default:
                // Any other control ID is built by the superclass.
                comp = super.createCustomControl(rc);
        }

        return comp;
    }

    // ActionListener
    public void actionPerformed(ActionEvent e)
    {
        // Any action, such as toggling an auto checkbox, refreshes enable state before the base
        // class handles it.
        enableComponents();

        super.actionPerformed(e);
    }

    // Enables selected components
    protected void enableComponents()
    {
        m_chkBetween.setEnabled(getChartModel().usesCrossBetween());
        // Cross-at-maximum and the intersection controls are disabled for 3D charts.
        m_chkCrossMax.setEnabled(!is3D());

        // Each value field is editable only while its auto checkbox is cleared.
        m_txtMinimum.setEnabled(!m_chkMinimum.isSelected());
        m_txtMaximum.setEnabled(!m_chkMaximum.isSelected());

        ContainerImpl.enableControls(m_txtBaseInterval, m_cboBaseType, !m_chkBase.isSelected());
        ContainerImpl.enableControls(m_txtMajorInterval, m_cboMajorType, !m_chkMajor.isSelected());

        m_chkIntersect.setEnabled(!is3D());
        // The intersection field needs both a cleared auto box and a 2D chart.
        m_txtIntersect.setEnabled(!m_chkIntersect.isSelected() && !is3D());
    }

    // Data initialization
    public void init() throws Throwable
    {
        ChartModel chartModel = getChartModel();

        initIntervals();

        m_chkReverse.setSelected(chartModel.isAxisScaleReversed());
        m_chkBetween.setSelected(chartModel.isAxisScaleCrossBetween());
        m_chkCrossMax.setSelected(chartModel.isAxisScaleCrossMax());

        m_chkMinimum.setSelected(chartModel.isAxisScaleAutoMinimum());
        m_chkMaximum.setSelected(chartModel.isAxisScaleAutoMaximum());
        m_chkBase.setSelected(chartModel.isAxisScaleAutoBaseUnit());
        m_chkMajor.setSelected(chartModel.isAxisScaleAutoMajorUnit());

        m_chkIntersect.setSelected(chartModel.isAxisScaleAutomaticIntersection());
        // The intersection value is loaded here, not in initIntervals, so set does not refresh it
        // afterwards.
        m_txtIntersect.setValue(chartModel.getAxisScaleIntersection());
    }

    // Data retrieval
    public void set() throws Throwable
    {
        ChartModel chartModel = getChartModel();
        
        boolean bMinimum = m_chkMinimum.isSelected();
        boolean bMaximum = m_chkMaximum.isSelected();
        boolean bBase = m_chkBase.isSelected();
        boolean bMajor = m_chkMajor.isSelected();

        // Auto flags are written before validation, so they stay changed even if a later value
        // fails.
        chartModel.setAxisScaleAutoMinimum(bMinimum);
        chartModel.setAxisScaleAutoMaximum(bMaximum);
        chartModel.setAxisScaleAutoBaseUnit(bBase);
        chartModel.setAxisScaleAutoMajorUnit(bMajor);

        DialogDataException ddEx = createDialogDataException();
        try
        {
            // The range is written when at least one bound is manual, and an auto bound is passed
            // as 0. The error points at the maximum field if the minimum is auto, else at the
            // minimum; e.g. manual minimum with auto maximum flags the minimum field and sends
            // (minimum, 0).
            if (!bMinimum || !bMaximum)
            {
                 // resourcesClass is loaded once through classForName on first need and reused
                 // after that.
                 Class clazz = resourcesClass != null ? 
                    resourcesClass : (resourcesClass = classForName ("com.f1j.stdgui.ui.chart.Resources")); 
                ddEx.init(bMinimum ? m_txtMaximum : m_txtMinimum, clazz, 
                    Resources.rscErrValueScaleRange);
                chartModel.setAxisScaleValueRange(bMinimum ? 0 : m_txtMinimum.getValue(), bMaximum ? 0 : m_txtMaximum.getValue());
            }
        
            // Unit types are combo indexes cast to short; both combos are filled from the same
            // list, so the indexes are comparable.
            short nBaseUnit = (short)m_cboBaseType.getSelectedIndex();
            short nMajorUnit = (short)m_cboMajorType.getSelectedIndex();
        
            int nBase = text2Int(m_txtBaseInterval);
            int nMajor = text2Int(m_txtMajorInterval);
            // With both units manual, base must not exceed major: a larger base unit index, or the
            // same unit with a larger count, is rejected. E.g. both at index 1 with base 5 and
            // major 2 fails, flagging the base interval field, and Obj.throwF1BadArgument is
            // called to stop the remaining writes.
            if (!bBase && !bMajor && (nBaseUnit > nMajorUnit || (nBaseUnit == nMajorUnit && nBase > nMajor)))
            {
                 Class clazz = resourcesClass != null ? 
                    resourcesClass : (resourcesClass = classForName ("com.f1j.stdgui.ui.chart.Resources")); 
                ddEx.init(m_txtBaseInterval, clazz, 
                    Resources.rscErrTimeUnits);
                Obj.throwF1BadArgument();
            }
                    
            // ddEx is rebound to the base interval with the illegal-frequency message before the
            // model call, so a rejected unit and interval pair is reported on that field.
            if (!bBase)
            {
                 Class clazz = resourcesClass != null ? 
                    resourcesClass : (resourcesClass = classForName ("com.f1j.stdgui.ui.chart.Resources")); 
                ddEx.init(m_txtBaseInterval, clazz, 
                    Resources.rscErrIllegalFreq);
                chartModel.setAxisScaleUnitAndInterval(nBaseUnit, nBase);
            }

            // Same for the major interval, which is only written when its auto box is cleared.
            if (!bMajor)
            {
                 Class clazz = resourcesClass != null ? 
                    resourcesClass : (resourcesClass = classForName ("com.f1j.stdgui.ui.chart.Resources")); 
                ddEx.init(m_txtMajorInterval, clazz, 
                    Resources.rscErrIllegalFreq);
                chartModel.setAxisScaleMajorUnitAndInterval(nMajorUnit, nMajor);
            }
        }
        catch (F1Exception e)
        {
            throw ddEx;
        }

        boolean bIntersect = m_chkIntersect.isSelected();
        // With auto intersection checked, 1 is passed together with the true flag; otherwise the
        // field's date is used.
        chartModel.setAxisScaleIntersection(bIntersect ? 1 : m_txtIntersect.getValue(), bIntersect);

        chartModel.setAxisScaleReversed(m_chkReverse.isSelected());
        chartModel.setAxisScaleCrossBetween(m_chkBetween.isSelected());
        chartModel.setAxisScaleCrossMax(m_chkCrossMax.isSelected());

        // Reinitialize intervals
        initIntervals();
    }

    //
    // Check boxes
    private JCheckBox m_chkReverse;
    private JCheckBox m_chkBetween;
    private JCheckBox m_chkCrossMax;
    
    private JCheckBox m_chkMinimum;
    private JCheckBox m_chkMaximum;
    private JCheckBox m_chkBase;
    private JCheckBox m_chkMajor;
    private JCheckBox m_chkIntersect;

    // Combo Boxes
    private JComboBox m_cboBaseType;
    private JComboBox m_cboMajorType;

    // Text fields
    private JTextField m_txtBaseInterval;
    private JTextField m_txtMajorInterval;

    private DateTimeTextField m_txtMinimum;
    private DateTimeTextField m_txtMaximum;
    private DateTimeTextField m_txtIntersect;

    // Helpers
    private void initIntervals() throws Throwable
    {
        // Reads minimum, maximum, both intervals and both unit types from the model. init and the
        // end of set both call it, so after set the fields show values the model may have
        // adjusted.
        ChartModel chartModel = getChartModel();

        m_txtMinimum.setValue(chartModel.getAxisScaleMinimum());
        m_txtMaximum.setValue(chartModel.getAxisScaleMaximum());

        m_txtBaseInterval.setText(Integer.toString(chartModel.getAxisScaleUnitInterval()));
        // The model's unit value is used directly as the combo index, the same mapping set uses
        // when writing it back.
        m_cboBaseType.setSelectedIndex(chartModel.getAxisScaleUnit());

        m_txtMajorInterval.setText(Integer.toString(chartModel.getAxisScaleMajorUnitInterval()));
        m_cboMajorType.setSelectedIndex(chartModel.getAxisScaleMajorUnitType());
    }
    
    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError, so callers need no
     * checked handling.
     */
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Shared by all instances and null until set first needs an error-message class.
     */
    static Class resourcesClass;
}
