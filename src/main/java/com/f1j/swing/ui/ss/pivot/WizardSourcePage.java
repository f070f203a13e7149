/*
 * First wizard page, where the user picks whether the pivot range's data comes from a cell list,
 * an external data query or another pivot range. On the first visit initPage selects the radio
 * button for the stored source type and enables the pivot range choice only when there are ranges
 * to reuse. advance writes the chosen type to the DataSourceInfo, and onNext moves to the source
 * page for that type.
 */
package com.f1j.swing.ui.ss.pivot;

import com.f1j.stdgui.ui.ss.pivot.Resources;

/**
 * Wizard Page for choosing per-PivotRange DataSourceInfo Type
 */
class WizardSourcePage extends WizardPage
{
    /**
     * List JRadioButton
     */
    private javax.swing.JRadioButton m_rdbList;
    /**
     * DataSource JRadioButton
     */
    private javax.swing.JRadioButton m_rdbDataSource;
    /**
     * PivotRange JRadioButton
     */
    private javax.swing.JRadioButton m_rdbPivotRange;

    WizardSourcePage(Wizard wizard)
    {
        super(wizard, Resources.rscWizardLocationPage);
    }

    protected void initLayout()
    {
        super.initLayout();
        m_rdbList = getJRadioButton(1073872939);
        m_rdbDataSource =
            getJRadioButton(Resources.rdbDataSource);
        m_rdbPivotRange = getJRadioButton(Resources.rdbPivotRange);
    }

    protected void initPage(com.f1j.swing.tools.WizardData data) throws Throwable
    {
        super.initPage(data);

        if (isFirstTimeInit())
        {
            com.f1j.ss.pivot.DataSourceInfo.EType type = getPivotRangeDef().getDataSourceInfo().getType(); 

            // An unset or unrecognised type defaults to the list choice.
            if(type == com.f1j.ss.pivot.DataSourceInfo.EType.eList)
                m_rdbList.setSelected(true);
            else if(type == com.f1j.ss.pivot.DataSourceInfo.EType.eF1ExternalData)
                m_rdbDataSource.setSelected(true);
            else if(type == com.f1j.ss.pivot.DataSourceInfo.EType.ePivotRange)
                m_rdbPivotRange.setSelected(true);
            else
                m_rdbList.setSelected(true);

            WizardData dat = (WizardData) data;
            int nRngs = getPivotRangeDef().getDataSourceInfo().getPivotRangeCount();
            // The pivot range choice needs at least two pivot ranges, or one when a new range is
            // being created. For example, one range while editing an existing one gives 1 > 1
            // false and isNewPivotRange false, so the choice stays disabled.
            m_rdbPivotRange.setEnabled( nRngs > 1 || dat.isNewPivotRange() && nRngs > 0);
        }
        // This is the first page, so Back is disabled on every visit.
        setBackButton(false);
    }

    protected boolean advance() throws Throwable
    {
        if (!super.advance())
            return false;

        if (m_rdbList.isSelected())
        {
            com.f1j.ss.pivot.DataSourceInfo di = getPivotRangeDef().getDataSourceInfo();
            di.setType(com.f1j.ss.pivot.DataSourceInfo.EType.eList);
            // When the wizard finishes from this page and no list is set yet, the default formula
            // is stored as the list, and a failure is reported against the list button.
            if (getWizard().getWizardData().isFinishing())
            {
                if (di.getList() == null)
                {
                        try
                        {
                            di.setList(di.getDefaultFormula());
                        } catch (Exception e)
                        {
                            throwDialogDataException(m_rdbList, e);
                        }
                }
            }
        }
        else if (m_rdbDataSource.isSelected())
            getPivotRangeDef().getDataSourceInfo().setType(com.f1j.ss.pivot.DataSourceInfo.EType.eF1ExternalData);
        else
            getPivotRangeDef().getDataSourceInfo().setType(com.f1j.ss.pivot.DataSourceInfo.EType.ePivotRange);

        return true;
    }

    public boolean onNext() throws Throwable
    {
        if (!super.onNext())
            return false;
        
        gotoASourcePage();
        return true;
    }
}
