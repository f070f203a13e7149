/*
 * Base for the chart wizard's tab pages. It loads the tab's resources from the panel's group,
 * keeps the owning TabDialog and wraps the main WizardDlg's sample chart in a JChart. Subclasses
 * reach the edited chart model and the panel through the dialog. They swap the sample with a label
 * made by createCustomLabel and call checkValidate after each swap. Closing the window removes and
 * destroys the sample.
 */
package com.f1j.swing.ui.chart.wizard;

import com.obvivio.util.Version;
import com.f1j.chart.Chart;
import com.f1j.chart.ChartModel;
import com.f1j.chart.Constants;
import com.f1j.chart.Format;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.common.Panel;
import com.f1j.swing.engine.chart.JChart;
import com.f1j.swing.tools.Container;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

abstract class Tab extends com.f1j.swing.tools.Tab implements Constants
{
  private TabDialog m_dialog;
  private JChart m_sampleJChart;


  Tab(Container panel, int titleRscId, int helpRscId)
  {
    super(panel, Resources.lockAndGetResources(panel.getGroup()));
    setResources(titleRscId, helpRscId);

    // Must be assigned before the sample is created, because getSampleChart reaches the sample
    // model through m_dialog.
    m_dialog = (TabDialog )getDialog();
    m_sampleJChart = JChart.create(getSampleChart());
  }
  /**
   * The control panel resource id also serves as the help resource id.
   */
  Tab(TabDialog wizardDlg, int ctrlPanelRscId)
  {
    this(wizardDlg, ctrlPanelRscId, ctrlPanelRscId);
  }

  protected TabDialog getTabDialog()
  {
    return m_dialog;
  }
  protected ChartModel getChartModel()
  {
    return m_dialog.getChartModel();
  }
  protected Panel getPanel()
  {
    return m_dialog.getPanel();
  }
  protected JChart getSample()
  {
    return m_sampleJChart;
  }

  /**
   * Always reports a change, whatever the user has done on the tab.
   */
  public boolean isModified()
  {
    return true;
  }

  /**
   * The sample is detached and destroyed before the base close runs, and afterwards getSample
   * returns null.
   */
  protected void windowClosed()
  {
    remove(m_sampleJChart);
    m_sampleJChart.destroy();
    m_sampleJChart = null;

    super.windowClosed();
  }

  void checkValidate()
  {
    // explicit validation is only needed before Java 2
    if (!Version.isJava2orBetter())
      validate();
  }

  /**
   * Builds a hidden label the same size as the sample, filled with the sample format's foreground
   * pattern colour and bordered in its line colour, so it can stand in the sample's place.
   */
  JLabel createCustomLabel(int textRscId, JChart sample)
  {
    JLabel lblInvalidData = new JLabel(getImplString(textRscId));
    lblInvalidData.setHorizontalAlignment(JLabel.CENTER);
    lblInvalidData.setPreferredSize( sample.getPreferredSize() );
    lblInvalidData.setOpaque(true);

    ChartModel invalidChartModel = sample.getChartModel();
    Format f = invalidChartModel.getChartFormat();

    Color color = new Color(f.getPatternFG());
    Color lineColor = new Color(f.getLineColor());
    lblInvalidData.setBackground(color);
    lblInvalidData.setBorder(BorderFactory.createLineBorder(lineColor));
    lblInvalidData.setVisible(false);

    return lblInvalidData;
  }

  /**
   * The cast holds only when the tab's dialog is a WizardDlg.
   */
  WizardDlg getMainDialog()
  {
    return (WizardDlg) m_dialog;
  }
  Chart getSampleChart()
  {
    return getSampleChartModel().getChart();
  }
  ChartModel getSampleChartModel()
  {
    return getMainDialog().getSampleChartModel();
  }
}
