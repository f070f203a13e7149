/*
 * Lets the user choose whether the new pivot range goes on a new sheet or at a cell reference on
 * an existing sheet, and writes that choice into the shared PivotRangeDef. initLayout binds the
 * buttons and createCustomControl builds the reference editor. initPage loads the stored location
 * on the first visit, actionPerformed keeps the editor enabled only for the existing-sheet choice,
 * and advance saves the result. Back returns to whichever source page matches the current data
 * source type, Next is disabled and Finish is enabled.
 */
package com.f1j.swing.ui.ss.pivot;

import com.f1j.stdgui.ui.ss.pivot.Resources;

/**
 * Wizard Page for the destination of a created PivotRange
 */
public class WizardDestinationPage extends WizardPage
{
    /**
     * RefEdit for Range
     */
    private com.f1j.swing.engine.ss.RefEdit m_reRange;
    /**
     * Options JButton
     */
    private javax.swing.JButton m_btnOptions;
    /**
     * New sheet JRadioButton
     */
    private javax.swing.JRadioButton m_rdbNewSheet;
    /**
     * Existing sheet JRadioButton
     */
    private javax.swing.JRadioButton m_rdbExistingSheet;

    WizardDestinationPage(Wizard wizard)
    {
        super(wizard, Resources.rscWizardDestinationPage);
    }

    protected void initLayout()
    {
        super.initLayout();
        // Controls are looked up by resource ID after the base layout has built them, so these
        // lookups must follow super.initLayout().
        m_btnOptions = getJButton(Resources.btnOptions);
        m_rdbNewSheet = getJRadioButton(Resources.rdbNewSheet);
        m_rdbExistingSheet = getJRadioButton(Resources.rdbExistingSheet);
    }
    
    public javax.swing.JComponent createCustomControl(com.f1j.util.RscDialog dlg)
    {
        // Only the range edit field gets a reference editor, and any other custom control comes
        // from the base page. The editor is kept in a field because initPage, actionPerformed and
        // advance all read it.
        if (dlg.m_nID == Resources.edtRange)
        {
            m_reRange =
                new com.f1j.swing.engine.ss.RefEdit(getJBook(), 1612709891);
            m_reRange.setColumns(20);

            return m_reRange;
        }
        else
            return super.createCustomControl(dlg);
    }

    protected void initPage(com.f1j.swing.tools.WizardData data) throws Throwable
    {
        super.initPage(data);

        // The definition is read only on the first visit, so choices made before going back and
        // returning are kept. A location type that matches neither branch leaves both buttons as
        // the layout set them.
        if (isFirstTimeInit())
        {
            com.f1j.ss.pivot.PivotRangeDef.ELocationType locType = getPivotRangeDef().getLocationType();
            if(locType == com.f1j.ss.pivot.PivotRangeDef.ELocationType.eNewSheet)
            {
                m_rdbNewSheet.setSelected(true);
                m_reRange.setEnabled(false);
            }
            else if(locType == com.f1j.ss.pivot.PivotRangeDef.ELocationType.eExistingSheet)
            {
                m_rdbExistingSheet.setSelected(true);
                m_reRange.setEnabled(true);
                // The stored formula is shown only for an existing sheet, because a new sheet
                // carries no location.
                m_reRange.setFormula(getPivotRangeDef().getLocationFormula());
            }
        }
        
        setBackButton(true);
        setNextButton(false);
        setFinishButton(true);
    }

    public void actionPerformed(java.awt.event.ActionEvent evt)
    {
        super.actionPerformed(evt);
        // Each radio button event sets the editor's enabled state from that button's own
        // selection, so the editor is enabled only while existing sheet is chosen.
        if (evt.getSource() == m_btnOptions)
        {
            PivotRangeOptionsDlg optionsDlg = new PivotRangeOptionsDlg(getPivotWizard());
            optionsDlg.show();
        }
        else if(evt.getSource() == m_rdbNewSheet)
            m_reRange.setEnabled(!m_rdbNewSheet.isSelected());
        else if(evt.getSource() == m_rdbExistingSheet)
            m_reRange.setEnabled(m_rdbExistingSheet.isSelected());
    }

    protected boolean advance() throws Throwable
    {
        if (!super.advance())
            return false;

        try
        {
            // Any state other than new sheet selected is saved as existing sheet together with the
            // editor's formula, and no formula is written for a new sheet.
            if (m_rdbNewSheet.isSelected())
                getPivotRangeDef().setLocationType(com.f1j.ss.pivot.PivotRangeDef.ELocationType.eNewSheet);
            else
            {
                getPivotRangeDef().setLocationType(com.f1j.ss.pivot.PivotRangeDef.ELocationType.eExistingSheet);
                getPivotRangeDef().setLocation(m_reRange.getFormula());
            }
        }
        catch (Throwable e)
        {
            // A failure from setting the type, reading the formula or setting the location is
            // rethrown as a dialog data error tied to the reference editor.
            throwDialogDataException(m_reRange, e);
        }
        return true;
    }

    public boolean onBack() throws Throwable
    {
        if (!super.onBack())
            return false;

        gotoASourcePage();

        return true;
    }
}
