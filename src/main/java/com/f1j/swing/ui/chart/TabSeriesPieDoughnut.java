/*
 * Edits pie and doughnut options of the current chart group: vary colors, pie weighting, start
 * angle, doughnut hole percent and explosion. initValidated fills the controls from the model, and
 * setValidated validates the three numbers and writes all values back. enableComponents shows the
 * doughnut percent field or the weighting checkbox depending on the chart type.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartGroup;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.ContainerImpl;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.Label;
import com.f1j.util.F1Exception;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
|*|  Pie/Doughnut chart series properties impl
*/
class TabSeriesPieDoughnut extends TabSeries
{
    TabSeriesPieDoughnut(final TabDialog dlg)
    {
        super(dlg, Resources.rscTabSeriesPieDoughnut);
    }

    //
    // Control initialization
    protected void initLayout()
    {
        super.initLayout();

        m_chkVaryColors = getJCheckBox(Resources.ctlVaryColors);
        m_chkWeighting = getJCheckBox(Resources.ctlPieWeighting);

        m_txtStartAngle = getJTextField(Resources.ctlStartAngle);
        m_txtDgPercent = getJTextField(1073873097);
        m_txtExplosion = getJTextField(Resources.ctlExplosion);

        m_lblDgPercent = getLabel(Resources.ctlDgPercentLabel);
    }
    
    // Enable selected components
    protected void enableComponents()
    {
        // bPie is true when getChartType returns 6; then doughnut percent is hidden and weighting
        // is shown, and any other type gives the reverse.
        boolean bPie = getChartModel().getChartType() == 6;

        ContainerImpl.showControls(m_lblDgPercent, m_txtDgPercent, !bPie);

        m_chkWeighting.setVisible(bPie);
        try
        {
            // If reaching the chart group throws F1Exception, vary colors keeps its previous
            // enabled state.
            m_chkVaryColors.setEnabled(getChartModel().getChartGroup().usesVaryColors());
        }
        catch(F1Exception e)
        {
        }
    }

    // Data initialization
    protected void initValidated() throws Throwable
    {
        ChartGroup chartGroup = getChartModel().getChartGroup();

        m_chkVaryColors.setSelected(chartGroup.isVaryColors());
        m_chkWeighting.setSelected(chartGroup.isPiesWeighted());

        m_txtStartAngle.setText(Integer.toString(chartGroup.getStartAngle()));
        m_txtDgPercent.setText(Integer.toString(chartGroup.getDoughnutPercent()));
        // Explosion is clamped to 0 to 1000 for display, matching the range setValidated accepts;
        // e.g. a model value of 1500 shows as 1000.
        m_txtExplosion.setText(Integer.toString(com.f1j.math.Math.bound(0, getChartModel().getExplosion(), 1000)));
    }

    // Data retrieval
    protected void setValidated() throws Throwable
    {
        ChartGroup chartGroup = getChartModel().getChartGroup();

        // Ranges are start angle 0 to 360, doughnut percent 10 to 90 and explosion 0 to 1000. ddEx
        // is rebound before each field, so a failure names that field, while fields before it are
        // already stored.
        DialogDataException ddEx = createDialogDataException();
        try
        {
            ddEx.init(this, m_txtStartAngle, 0, 360);
            chartGroup.setStartAngle(text2Int(m_txtStartAngle));
    
            ddEx.init(this, m_txtDgPercent, 10, 90);
            chartGroup.setDoughnutPercent(text2Int(m_txtDgPercent));

            ddEx.init(this, m_txtExplosion, 0, 1000);
            getChartModel().setExplosion(text2Int(m_txtExplosion));
        }
        catch (F1Exception e)
        {
            throw ddEx;
        }
            
        // The checkboxes are written only when all three numbers succeed.
        chartGroup.setPiesWeighted(m_chkWeighting.isSelected());
        chartGroup.setVaryColors(m_chkVaryColors.isSelected());
    }

    //
    // Checkbox
    private JCheckBox m_chkVaryColors;
    private JCheckBox m_chkWeighting;

    // Text fields
    private JTextField m_txtStartAngle;
    private JTextField m_txtDgPercent;
    private JTextField m_txtExplosion;

    // Labels
    private Label m_lblDgPercent;
}
