/*
 * Modal dialog that collects a name and a description and passes both to the owning tab's
 * createFormat when set is called. initLayout takes the two fields from the dialog resource, and
 * the name field gets the initial focus.
 */
package com.f1j.swing.ui.chart.wizard;

import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.ScrollText;

import javax.swing.JComponent;
import javax.swing.JTextField;

class CreateDlg extends Dialog
{
  private JTextField m_txtName;
  private ScrollText m_txtDescription;
  private TabUser m_tabUser;
  static Class resourcesClass;


  public CreateDlg(TabUser tab)
  {
    super(tab.getPanel(), true, Resources.rscChartWizardCreateDlg);
    m_tabUser = tab;
  }

  protected void initLayout()
  {
    super.initLayout();

    m_txtName = getJTextField(1073873131);
    m_txtDescription = getScrollText(Resources.ctlDescription);
  }

  protected JComponent getFocusControl()
  {
    return m_txtName;
  }

  public void set() throws Throwable
  {
    try
    {
      m_tabUser.createFormat(m_txtName.getText(), m_txtDescription.getText());
    }
    catch (Throwable t)
    {
      // Whatever createFormat throws is replaced by a call to throwDialogDataException against the
      // name field. The Resources class is looked up by name once and then cached in the static
      // resourcesClass for later calls.
      throwDialogDataException(m_txtName, resourcesClass == null ? ( resourcesClass = classForName( "com.f1j.stdgui.ui.chart.Resources"))
                                                        : resourcesClass, Resources.rscChartWizardCreateDlgNameError);
    }
  }

  /**
   * Wraps the checked ClassNotFoundException in a NoClassDefFoundError, so callers need no throws
   * clause.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
