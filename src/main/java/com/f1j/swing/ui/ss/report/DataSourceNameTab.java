package com.f1j.swing.ui.ss.report;

import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.DialogDataException;

import javax.swing.JTextField;

/**
 * Name tab for both types of sources.
 */
public class DataSourceNameTab extends DataSourceTab {
  private JTextField   m_edtName;

  /**
   * Constructor, just passes parameter to the base class constructor.
   */
  public DataSourceNameTab(DataSourceDlg tabDialog)
  {
    super(tabDialog, Resources.rscDataSourceNameTab);
  }
  /**
   * Gets the name field of the tab.
   */
  protected void initLayout() {
    super.initLayout();
    m_edtName = getJTextField(1073872954);
  }
  public void init() throws Throwable  {
    super.init();
    m_edtName.setText(getDataSource().getName());
  }
  public void set() throws Throwable {
    super.set(); // for base source tab
    // Any exception from renaming the source, for example a rejected name, is reported against the
    // name field.
    try {
      getDataSource().setName(TabDialog.getText(m_edtName));
    }catch(Exception e) {
      throw new DialogDataException(m_edtName, e);
    }
  }
}
