/*
 * Lets the user pick a data query as the pivot range's source through an embedded query chooser,
 * with this page acting as the chooser's container. The chooser is created with the query already
 * stored in the definition, initialised on the first visit and read back in advance. If another
 * pivot range already uses the chosen query, the user is asked whether to base this one on that
 * pivot range instead. Next leads to the destination page and Back to the source-type page.
 */
package com.f1j.swing.ui.ss.pivot;

import com.f1j.stdgui.ui.ss.pivot.Resources;

/**
 * Wizard Page for DataQuery Import for the PivotRange
 */
public class WizardF1ExternalDataPage extends WizardPage implements com.f1j.swing.ui.ss.report.QueryChooser.Container
{
    private com.f1j.swing.ui.ss.report.QueryChooser m_queryChooser;

    WizardF1ExternalDataPage(Wizard wizard)
    {
        super(wizard, Resources.rscWizardF1ExternalDataPage);
    }

    public boolean wantsCustomSize()
    {
        return true;
    }

    public javax.swing.JComponent createCustomControl(com.f1j.util.RscDialog dlg)
    {
        if (dlg.m_nID == Resources.ctlDataTree)
        {
            // If reading the stored query throws, the exception is dropped and the chooser is
            // created with null.
            com.f1j.data.query.DataQuery query = null;
            try
            {
                query = getPivotRangeDef().getDataSourceInfo().getDataQuery();
            }
            catch (com.f1j.util.F1Exception e){}
            
            m_queryChooser = new com.f1j.swing.ui.ss.report.QueryChooser(this, getPivotWizard().getJBook(), query, getPivotWizard().getDefaultFilePath());
            return m_queryChooser;
        }
        else
            return super.createCustomControl(dlg);
    }

    protected void initPage(com.f1j.swing.tools.WizardData data) throws Throwable
    {
        super.initPage(data);
        // The chooser is initialised only on the first visit, so a later return keeps the user's
        // selection.
        if (isFirstTimeInit())
            m_queryChooser.init();
    }

    protected boolean advance() throws Throwable
    {
        m_queryChooser.set();
        com.f1j.data.query.DataQuery query = m_queryChooser.getSelectedQuery();
        com.f1j.ss.pivot.PivotRange existingPivotRange = getPivotRangeDef().getDataSourceInfo().getExistingPivotRangeUsing(query);
        if (existingPivotRange == null)
            getPivotRangeDef().getDataSourceInfo().setDataQuery(query);
        else
        {
            String name = getPivotRangeDef().getDataSourceInfo().getPivotRangeDisplayName(existingPivotRange);
            // A confirm result of 0 switches the source type to pivot range and leaves the stored
            // query unchanged, while any other result stores the chosen query as the source.
            if (0 == com.f1j.swing.tools.OptionPane.showConfirmDialog(this, com.f1j.util.RscBase.formatString(getImplString(Resources.rscUseExistingPivotRange), name), getJBook().getApplicationName(), 0, 3) )
            {
                getPivotRangeDef().getDataSourceInfo().setType(com.f1j.ss.pivot.DataSourceInfo.EType.ePivotRange);
            }
            else
            {
                getPivotRangeDef().getDataSourceInfo().setDataQuery(query);
            }
        }
        return true;
    }

    // QueryChooser.Container impl
    public boolean wantsDataRanges()
    {
        // The chooser is told this page wants neither data ranges nor a done action, which is why
        // onDone is empty.
        return false;
    }
    public boolean wantsDone()
    {
        return false;
    }

    public void onDone()
    {
    }

    public boolean onNext() throws Throwable
    {
        if (!super.onNext())
            return false;

        gotoDestinationPage();
        return true;
    }

    public boolean onBack() throws Throwable
    {
        if (!super.onBack())
            return false;

        gotoSourcePage();
        return true;
    }
}
