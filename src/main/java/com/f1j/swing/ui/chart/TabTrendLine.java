/*
 * Edits a chart's trendline settings on one tab of a tab dialog. initLayout looks up the controls
 * by resource id, init copies the ChartModel's trendline values into them, and set writes them
 * back. enableComponents runs on each action event and enables only the controls that apply to the
 * selected trendline type. set then relies on that enabled state to decide which fields to parse
 * and store. The combo index is always the model's trendline type plus one.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.ContainerImpl;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.Label;
import com.f1j.swing.tools.TitlePanel;
import com.f1j.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Trendline tab of dialog to format trendline
 *
 */
class TabTrendLine extends Tab {
    private TitlePanel m_frmIntercept;
    private TitlePanel m_frmForecast;
    private JTextField m_txtPeriod;
    private JTextField m_txtOrder;
    private JTextField m_txtForward;
    private JTextField m_txtBackward;
    private JTextField m_txtName;
    private JTextField m_txtIntercept;
    private JCheckBox m_chkEquation;
    private JCheckBox m_chkRSquared;
    private JCheckBox m_chkAutoName;
    private JCheckBox m_chkAutoIntercept;
    private JComboBox m_cboType;
    private Label m_lblPeriod;
    private Label m_lblOrder;

    TabTrendLine(TabDialog dlg) {
        super(dlg, Resources.rscTabTrendLine);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Enable states are refreshed before the base handling runs, so they already match the new
        // combo or checkbox choice.
        enableComponents();
        super.actionPerformed(e);
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        // The controls come from the layout built by super.initLayout, so that call has to come
        // first; the numeric ids are used as they stand.
        m_cboType = getJComboBox(1073873115);
        m_txtOrder = getJTextField(Resources.ctlOrder);
        m_txtPeriod = getJTextField(Resources.ctlPeriod);
        m_txtForward = getJTextField(Resources.ctlForward);
        m_txtBackward = getJTextField(Resources.ctlBackward);
        m_txtName = getJTextField(1073873131);
        m_txtIntercept = getJTextField(Resources.ctlIntercept);
        m_lblPeriod = getLabel(Resources.ctlPeriodLabel);
        m_lblOrder = getLabel(Resources.ctlOrderLabel);
        m_frmIntercept = getTitlePanel(Resources.ctlFrameIntercept);
        m_frmForecast = getTitlePanel(Resources.ctlFrameForecast);
        m_chkEquation = getJCheckBox(Resources.ctlEquation);
        m_chkRSquared = getJCheckBox(Resources.ctlRSquared);
        m_chkAutoName = getJCheckBox(Resources.ctlAutoName);
        m_chkAutoIntercept = getJCheckBox(Resources.ctlInterceptAuto);
    }

    //-------------------------------------------------------------------------
    protected void enableComponents() {
        // Any exception thrown while updating controls is discarded, so a failure part way leaves
        // the remaining controls as they were.
        try {
            // combo index 0 stands for trendline type -1
            short type = (short)(m_cboType.getSelectedIndex() - 1);
            // Example: combo index 0 gives type -1 (automatic), index 1 gives 0 (polynomial order
            // enabled), index 2 gives 1 (moving), and index 5 gives 4 (period enabled).
            boolean autoTrendline = (type == -1);
            boolean enabledPolynomial = (type == 0);
            boolean enabledMoving = (type == 1);
            boolean enabledPeriod = (type == 4);

            ContainerImpl.enableControls(m_lblPeriod, m_txtPeriod, enabledPeriod);
            ContainerImpl.enableControls(m_lblOrder, m_txtOrder, enabledPolynomial);
            // The intercept frame is enabled only for types -1, 0 and 1.
            ContainerImpl.enablePanel(m_frmIntercept, autoTrendline || enabledPolynomial || enabledMoving);

            // The intercept text follows its auto checkbox only while the frame is enabled;
            // otherwise it keeps the state enablePanel gave it.
            if(m_frmIntercept.isEnabled()) {
                m_txtIntercept.setEnabled(!m_chkAutoIntercept.isSelected());
            }

            // The forecast frame is disabled only for type 4, the same type that enables the
            // period field.
            ContainerImpl.enablePanel(m_frmForecast, !enabledPeriod);

            // Both checkboxes are always hidden here, yet init and set still read and write their
            // selection.
            m_chkEquation.setVisible(false);
            m_chkRSquared.setVisible(false);

            //enable textbox
            m_txtName.setEnabled(!m_chkAutoName.isSelected());
        } catch (Throwable e) {
        }
    }

    //-------------------------------------------------------------------------
    public void init() throws Throwable {
        ChartModel model = getChartModel();

        // init controls with proper values
        m_txtPeriod.setText(Integer.toString(model.getTrendLinePeriod()));
        m_txtOrder.setText(Integer.toString(model.getTrendLineOrder()));
        m_txtForward.setText(Double.toString(model.getTrendLineForecastForward()));
        m_txtBackward.setText(Double.toString(model.getTrendLineForecastBackward()));
        m_txtIntercept.setText(Double.toString(model.getTrendLineIntercept()));
        m_txtName.setText(model.getTrendLineText());
        // Inverse of the mapping in enableComponents: model type -1 selects combo index 0.
        m_cboType.setSelectedIndex(model.getTrendLineType() + 1);
        m_chkEquation.setSelected(model.isTrendLineDisplayEquation());
        m_chkRSquared.setSelected(model.isTrendLineDisplayRSquared());
        m_chkAutoName.setSelected(model.isTrendLineAutomaticText());
        m_chkAutoIntercept.setSelected(model.isTrendLineAutomaticIntercept());
    }

    //-------------------------------------------------------------------------
    public void set() throws Throwable {
        ChartModel model = getChartModel();
        // The exception object is re-initialised before each parse. If text2Double or text2Int
        // throws F1Exception, the rethrown e names the field and message of the step that failed.
        DialogDataException e = createDialogDataException();

        try {
        if(m_frmIntercept.isEnabled()) {
            e.init(m_txtIntercept, Resources.class, Resources.rscErrInvalidValue);
            model.setTrendLineIntercept(text2Double(m_txtIntercept), m_chkAutoIntercept.isSelected());
        }

        if(m_txtPeriod.isEnabled()) {
            e.init(m_txtPeriod, Resources.class, Resources.rscErrTrendLinePeriod);
            model.setTrendLinePeriod(text2Int(m_txtPeriod));
        }

        if(m_txtOrder.isEnabled()) {
            // The order field uses an overload that takes 2 and 6 instead of a message resource.
            e.init(this, m_txtOrder, 2, 6);
            model.setTrendLineOrder(text2Int(m_txtOrder));
        }

        if(m_frmForecast.isEnabled()) {
            e.init(m_txtForward, Resources.class, Resources.rscErrLessThanZero);
            model.setTrendLineForecastForward(text2Double(m_txtForward));
            e.init(m_txtBackward, Resources.class, Resources.rscErrLessThanZero);
            model.setTrendLineForecastBackward(text2Double(m_txtBackward));
        }
        } catch(F1Exception ex) {
            throw e;
        }

        // Type, equation flags and name are written only after every enabled numeric field has
        // parsed. If a parse fails, none of these are stored, though setters that ran before it
        // have already changed the model.
        model.setTrendLineType((short) (m_cboType.getSelectedIndex() - 1));
        model.setTrendLineDisplayEquation(m_chkEquation.isSelected());
        model.setTrendLineDisplayRSquared(m_chkRSquared.isSelected());
        // The name text is stored together with its automatic flag, so it is passed even when the
        // field is disabled.
        model.setTrendLineText(m_txtName.getText(), m_chkAutoName.isSelected() );
    }

}
