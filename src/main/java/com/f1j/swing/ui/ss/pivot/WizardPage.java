/*
 * Base class for the pivot range wizard pages, giving them typed access to the wizard, its data,
 * the workbook and the PivotRangeDef being edited, plus shared navigation. Navigation sets the
 * wizard's buttons and current page index. Index 0 is the source-type page, 1 to 3 are the list,
 * external data and pivot range source pages, and 4 is the destination page.
 */
package com.f1j.swing.ui.ss.pivot;

import com.f1j.stdgui.ui.ss.pivot.Resources;

/**
 * PivotRange wizard base Page
 * @see Wizard
 */
class WizardPage extends com.f1j.swing.tools.WizardPage
{
    WizardPage(Wizard wiz, int nWizPageResId)
    {
        // The resources for the wizard's group are locked and fetched here, and the page's
        // resource ID is passed for both of the base constructor's ID arguments.
        super(wiz, Resources.lockAndGetResources(wiz.getGroup()), nWizPageResId, nWizPageResId);
    }
    
    protected com.f1j.swing.ui.ss.pivot.Wizard getPivotWizard()
    {
        return (com.f1j.swing.ui.ss.pivot.Wizard)getWizard();
    }
    
    protected com.f1j.swing.ui.ss.pivot.WizardData getPivotWizardData()
    {
        return getPivotWizard().getPivotWizardData();
    }
    
    protected com.f1j.swing.engine.ss.JBook getJBook()
    {
        return getPivotWizard().getJBook();
    }
    
    com.f1j.ss.pivot.PivotRangeModel getPivotModel()
    {
        return getPivotWizard().getPivotModel();
    }
    
    com.f1j.ss.pivot.PivotRangeDef getPivotRangeDef()
    {
        return getPivotWizard().getPivotRangeDef();
    }

    protected void throwDialogDataException(javax.swing.JComponent c, Throwable t)
    throws com.f1j.swing.tools.DialogDataException
    {
        String msg = t.getLocalizedMessage();
        // The localized message is used unless it is null or only whitespace, in which case the
        // plain message is used even if that is null too.
        if (msg == null || msg.trim().length() < 1)
            msg = t.getMessage();
        throw new com.f1j.swing.tools.DialogDataException(c, msg);
    }

    protected void gotoDestinationPage()
    {
        getPivotWizardData().setWizButtons(true, true, false, true);
        getPivotWizardData().setCurrentIndex(4);
    }
    protected void gotoSourcePage()
    {
        getPivotWizardData().setWizButtons(true, false, true, true);
        getPivotWizardData().setCurrentIndex(0);
    }

    /**
     * Go to the appropriate source page. It may be called multiple
     * times with different results.
     */
    protected void gotoASourcePage()
    {
        getPivotWizardData().setWizButtons(true, true, true, true);

        // A type other than the three checked falls back to index 1, the list page.
        int nWizPageIdx = 1;
        com.f1j.ss.pivot.DataSourceInfo.EType type = getPivotRangeDef().getDataSourceInfo().getType();
        if (type == com.f1j.ss.pivot.DataSourceInfo.EType.eList) 
        	nWizPageIdx = 1;
        else if (type == com.f1j.ss.pivot.DataSourceInfo.EType.eF1ExternalData)
        	nWizPageIdx = 2;
        else if (type == com.f1j.ss.pivot.DataSourceInfo.EType.ePivotRange)
        	nWizPageIdx = 3;
        getPivotWizardData().setCurrentIndex(nWizPageIdx);
    }
}
