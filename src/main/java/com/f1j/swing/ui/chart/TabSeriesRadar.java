/*
 * Edits two radar options of the current chart group, category labels and vary colors, by copying
 * checkbox states from the model in initValidated and back in setValidated. enableComponents
 * enables vary colors only when the group reports it uses them.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartGroup;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.util.F1Exception;

import javax.swing.JCheckBox;

/**
|*|  Radar chart series properties impl
*/
class TabSeriesRadar extends TabSeries
{
    TabSeriesRadar(final TabDialog dlg)
    {
        super(dlg, Resources.rscTabSeriesRadar);
    }

    // Enable selected components
    protected void enableComponents()
    {
        try
        {
            // If reaching the chart group throws F1Exception, the checkbox keeps its previous
            // enabled state.
            m_chkVaryColors.setEnabled(getChartModel().getChartGroup().usesVaryColors());
        }
        catch (F1Exception e)
        {
        }
    }

    //
    // Control initialization
    protected void initLayout()
    {
        super.initLayout();

        m_chkCategoryLabels = getJCheckBox(Resources.ctlCategoryLabels);
        m_chkVaryColors = getJCheckBox(Resources.ctlVaryColors);
    }

    //
    // Data initialization
    protected void initValidated() throws Throwable
    {
        ChartGroup chartGroup = getChartModel().getChartGroup();
        m_chkCategoryLabels.setSelected(chartGroup.isRadarCategoryLabelsVisible());
        m_chkVaryColors.setSelected(chartGroup.isVaryColors());
    }

    //
    // Data retrieval
    protected void setValidated() throws Throwable
    {
        ChartGroup chartGroup = getChartModel().getChartGroup();
        // Neither setting is validated, since both are plain booleans.
        chartGroup.setRadarCategoryLabelsVisible(m_chkCategoryLabels.isSelected());
        chartGroup.setVaryColors(m_chkVaryColors.isSelected());
    }

    //
    // Checkboxes
    private JCheckBox m_chkCategoryLabels;
    private JCheckBox m_chkVaryColors;
}
