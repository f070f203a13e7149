/*
 * Edits the single vary-colors option of a scatter or bubble chart group, loading it in
 * initValidated and saving it in setValidated.
 */
package com.f1j.swing.ui.chart;

import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.util.F1Exception;

import javax.swing.JCheckBox;

/**
|*|  Scatter/Bubble chart series properties impl
*/
class TabSeriesScatter extends TabSeries
{
    TabSeriesScatter(final TabDialog dlg)
    {
        super(dlg, Resources.rscTabSeriesScatter);
    }

    //
    // Control initialization
    protected void initLayout()
    {
        super.initLayout();

        m_chkVaryColors = getJCheckBox(Resources.ctlVaryColors);
    }
    
    // Enable selected components
    protected void enableComponents()
    {
        try
        {
            // Enabled only if the group uses vary colors; on F1Exception the enabled state is left
            // as it was.
            m_chkVaryColors.setEnabled(getChartModel().getChartGroup().usesVaryColors());
        }
        catch(F1Exception e)
        {
        }
    }

    // Data initialization
    protected void initValidated() throws Throwable
    {
        m_chkVaryColors.setSelected(getChartModel().getChartGroup().isVaryColors());
    }

    // Data retrieval
    protected void setValidated() throws Throwable
    {
        getChartModel().getChartGroup().setVaryColors(m_chkVaryColors.isSelected());
    }

    //
    // Checkbox
    private JCheckBox m_chkVaryColors;
}
