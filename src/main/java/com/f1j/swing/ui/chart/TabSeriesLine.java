/*
 * Edits the line-series options of the current chart group: stacked and percent, vary colors,
 * high-low lines, drop lines, open-close bars, and the gap width, gap depth and chart depth
 * ratios. initLayout binds the controls from resource IDs. initValidated copies model values into
 * them, and setValidated checks the three numeric fields and writes everything back.
 * enableComponents shows or enables controls depending on whether the chart is 3D and whether the
 * X axis is a value scale. initLayout has to run before the other methods, because they use the
 * fields it assigns.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartGroup;
import com.f1j.chart.ChartModel;
import com.f1j.chart.ChartModel3D;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.ContainerImpl;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.Label;
import com.f1j.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
|*|  Line series properties impl
*/
class TabSeriesLine extends TabSeries
{
    TabSeriesLine(final TabDialog dlg)
    {
        super(dlg, Resources.rscTabSeriesLine);
    }

    @Override
    protected void initLayout()
    {
        super.initLayout();

        m_chkStacked = getJCheckBox(Resources.ctlStacked);
        m_chkPercent = getJCheckBox(Resources.ctlPercent);

        m_chkVaryColors = getJCheckBox(Resources.ctlVaryColors);

        m_chkHiLo = getJCheckBox(Resources.ctlHighLowLines);
        m_chkDropLines = getJCheckBox(Resources.ctlDropLines);
        m_chkOpenCloseBars = getJCheckBox(Resources.ctlOpenCloseBars);

        m_lblGapWidth = getLabel(Resources.ctlGapWidthLabel);
        m_lblGapDepth = getLabel(Resources.ctlGapDepthLabel);
        m_lblChartDepth = getLabel(Resources.ctlChartDepthLabel);

        m_txtGapWidth = getJTextField(Resources.ctlGapWidth);
        m_txtGapDepth = getJTextField(Resources.ctlGapDepth);
        m_txtChartDepth = getJTextField(Resources.ctlChartDepth);
    }

    //
    // Event handling
    public void actionPerformed(ActionEvent e)
    {
        // Checking open-close bars is what makes gap width editable, so enable state is refreshed
        // before the base class sees the event.
        if (e.getSource() == m_chkOpenCloseBars)
        {
            enableComponents();
        }
        super.actionPerformed(e);
    }

    //
    // Enable selected components
    @Override
    protected void enableComponents()
    {
        // bYVal is true when the X axis is not a value scale; all three ratio fields are shown
        // only in that case.
        boolean is3D = is3D();
        boolean bYVal = !isXValueScale();

        m_chkStacked.setEnabled(!is3D);
        m_chkPercent.setEnabled(!is3D);

        try
        {
            // Vary colors is enabled only if the chart group says it uses it; if reaching the
            // group throws F1Exception, the checkbox keeps whatever enabled state it had.
            m_chkVaryColors.setEnabled(getChartModel().getChartGroup().usesVaryColors());
        }
        catch (F1Exception e)
        {
        }

        // These three decorations are hidden in 3D rather than disabled.
        m_chkHiLo.setVisible(!is3D);
        m_chkDropLines.setVisible(!is3D);
        m_chkOpenCloseBars.setVisible(!is3D);

        // Gap width appears only for a 2D chart with a non-value X axis, and is editable only
        // while open-close bars is checked; e.g. a 2D category chart with the box unchecked shows
        // the field greyed out.
        ContainerImpl.showControls(m_lblGapWidth, m_txtGapWidth, bYVal && !is3D);
        ContainerImpl.enableControls(m_lblGapWidth, m_txtGapWidth, m_chkOpenCloseBars.isSelected());

        // Gap depth and chart depth are the 3D counterparts, shown only for 3D charts with a
        // non-value X axis.
        ContainerImpl.showControls(m_txtGapDepth, m_lblGapDepth, bYVal && is3D);
        ContainerImpl.showControls(m_txtChartDepth, m_lblChartDepth, bYVal && is3D);
    }

    //
    // Data initialization
    @Override
    protected void initValidated() throws Throwable
    {
        ChartModel chartModel = getChartModel();
        ChartGroup chartGroup = chartModel.getChartGroup();
        ChartModel3D chartModel3D = chartModel.getChartModel3D();

        m_chkStacked.setSelected(chartGroup.isStacked());
        m_chkPercent.setSelected(chartGroup.isPercent());

        m_chkVaryColors.setSelected(chartGroup.isVaryColors());

        m_chkHiLo.setSelected(chartGroup.isHighLowLinesVisible());
        m_chkDropLines.setSelected(chartGroup.isDropLinesVisible());
        m_chkOpenCloseBars.setSelected(chartGroup.isOpenCloseBarsVisible());

        m_txtGapWidth.setText(Integer.toString(chartGroup.getXGapRatio()));
        m_txtGapDepth.setText(Integer.toString(chartModel3D.getZGapRatio()));
        m_txtChartDepth.setText(Integer.toString(chartModel3D.getDepthRatio()));
    }

    //
    // Data retrieval
    @Override
    protected void setValidated() throws Throwable
    {
        ChartModel chartModel = getChartModel();
        ChartGroup chartGroup = chartModel.getChartGroup();
        ChartModel3D chartModel3D = chartModel.getChartModel3D();

        // Before each conversion, ddEx is bound to the field and range it covers: 0 to 500, 0 to
        // 500, then 20 to 2000. If text2Int or a setter throws F1Exception, the thrown ddEx names
        // that field. Values before it are already stored; if only gap depth fails, the new gap
        // width stays in the model.
        DialogDataException ddEx = createDialogDataException();
        try
        {
            ddEx.init(this, m_txtGapWidth, 0, 500);
            chartGroup.setXGapRatio(text2Int(m_txtGapWidth));
     
            ddEx.init(this, m_txtGapDepth, 0, 500);
            chartModel3D.setZGapRatio(text2Int(m_txtGapDepth));
            
            ddEx.init(this, m_txtChartDepth, 20, 2000);
            chartModel3D.setDepthRatio(text2Int(m_txtChartDepth));
        }
        catch (F1Exception e)
        {
            throw ddEx;
        }

        // Checkbox settings are written only after all three numbers succeed, so a bad number
        // leaves them unchanged in the model.
        chartGroup.setStacked(m_chkStacked.isSelected());
        chartGroup.setPercent(m_chkPercent.isSelected());

        chartGroup.setVaryColors(m_chkVaryColors.isSelected());

        chartGroup.setHighLowLinesVisible(m_chkHiLo.isSelected());
        chartGroup.setDropLinesVisible(m_chkDropLines.isSelected());
        chartGroup.setOpenCloseBarsVisible(m_chkOpenCloseBars.isSelected());
    }

    //
    // Controls
    private JCheckBox  m_chkStacked;
    private JCheckBox  m_chkPercent;

    private JCheckBox  m_chkVaryColors;

    /**
     * Only shown for 2D charts; see enableComponents.
     */
    private JCheckBox  m_chkHiLo;
    private JCheckBox  m_chkDropLines;
    private JCheckBox  m_chkOpenCloseBars;

    // Labels
    private Label m_lblGapWidth;
    private Label m_lblGapDepth;
    private Label m_lblChartDepth;

    // Text fields
    private JTextField m_txtGapWidth;
    private JTextField m_txtGapDepth;
    private JTextField m_txtChartDepth;
}
