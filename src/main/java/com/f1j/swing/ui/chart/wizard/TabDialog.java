/*
 * Base for the wizard's tabbed dialogs. It keeps the panel and the chart model being edited, and
 * it takes its title string from the panel group's resources. It notifies the panel that a child
 * is active on construction and on every activation. Undo edits are created on the chart model
 * under the dialog's title.
 */
package com.f1j.swing.ui.chart.wizard;

import com.f1j.chart.ChartModel;
import com.f1j.chart.Constants;
import com.f1j.mvc.UndoableEdit;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.common.Panel;
import com.f1j.util.F1Exception;

import java.awt.event.WindowEvent;

abstract class TabDialog extends com.f1j.swing.tools.TabDialog implements Constants
{
  private Panel m_jPanel;
  private ChartModel m_chartModel;


  public TabDialog(Panel panel, ChartModel cm, boolean modal, int title, boolean initialValidation)
  {
    super(panel, panel.getAdapter(), modal, Resources.lockAndGetResources(panel.getAdapter().getGroup()).getString(title), initialValidation);

    m_jPanel = panel;
    m_chartModel = cm;
    childIsActive();
  }

  protected Panel getPanel()
  {
    return m_jPanel;
  }
  protected ChartModel getChartModel()
  {
    return m_chartModel;
  }

  public void windowActivated(WindowEvent ev)
  {
    childIsActive();
  }

  public void windowClosed(WindowEvent ev)
  {
    super.windowClosed(ev);

    // Both references are cleared on close, so createUndoableEdit and childIsActive work only
    // while the dialog is open.
    m_chartModel = null;
    m_jPanel = null;
  }

  protected UndoableEdit createUndoableEdit() throws F1Exception
  {
    return m_chartModel.createUndoableEdit( getTitle() );
  }

  private void childIsActive()
  {
    m_jPanel.childIsActive();
  }
}
