/*
 * Base for the chart wizard's simple dialogs. It builds the dialog from the panel's adapter and
 * the resources of the adapter's group, and it tells the owning panel that a child is active both
 * when it is constructed and on every window activation.
 */
package com.f1j.swing.ui.chart.wizard;

import com.f1j.chart.Constants;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.common.Panel;

import java.awt.event.WindowEvent;

abstract class Dialog extends com.f1j.swing.tools.Dialog implements Constants
{
  private Panel m_jPanel;


  public Dialog(Panel panel, boolean modal, int title)
  {
    super(panel, panel.getAdapter(), Resources.lockAndGetResources(panel.getAdapter().getGroup()), modal, title, title);

    m_jPanel = panel;
    childIsActive();
  }

  public void windowActivated(WindowEvent ev)
  {
    childIsActive();
  }

  public void windowClosed(WindowEvent ev)
  {
    super.windowClosed(ev);
    
    // Cleared on close, so childIsActive may only run while the dialog is open.
    m_jPanel = null;
  }

  private void childIsActive()
  {
    m_jPanel.childIsActive();
  }
}
