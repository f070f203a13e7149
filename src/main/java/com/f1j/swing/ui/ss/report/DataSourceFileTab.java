package com.f1j.swing.ui.ss.report;

import com.f1j.data.source.File;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.FileFilter;
import com.f1j.swing.tools.Label;
import com.f1j.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Allows for the editing of a existing or new file source object.
 * 
 */
public class DataSourceFileTab extends DataSourceTab {
  /** Component elements of the tab */
  private JTextField    m_txtPath;
  private JButton       m_btnBrowse;
  private JRadioButton  m_rdoDelimitedText;
  private JRadioButton  m_rdoFixedWidth;
  private JRadioButton  m_rdoXML;
  private JComboBox     m_cboFileOrigin;
  private Label         m_lblFileOrigin;


  /**
   * Constructor. Just passes parameter to super-constructor.
   */
  public DataSourceFileTab(DataSourceFileDlg tabDialog) {
    super(tabDialog, Resources.rscDataSourceFileTab);
  }

  protected void initLayout() {
    super.initLayout();
    m_txtPath       = getJTextField(Resources.ctlFileSourceName);
    m_btnBrowse     = getJButton(Resources.ctlBrowse);
    m_rdoDelimitedText     = getJRadioButton(Resources.ctlDelimitedOption);
    m_rdoFixedWidth = getJRadioButton(Resources.ctlFixedWidthOption);
    m_rdoXML        = getJRadioButton(1073872980);
    m_cboFileOrigin = getJComboBox(Resources.ctlFileOrigin);
    m_lblFileOrigin = getLabel(Resources.ctlFileOriginLabel);
  }

  /**
   * The input focus is set initially to the path field.
   */
  protected JComponent getFocusControl() {
    return m_txtPath;
  }

  /**
   * The file origin (code page) controls are enabled only when
   * XML is not selected.
   */
  protected void enableComponents() {
    boolean bRadioBox = !m_rdoXML.isSelected();
    m_lblFileOrigin.setEnabled(bRadioBox);
    m_cboFileOrigin.setEnabled(bRadioBox);
    super.enableComponents();
  }

  /**
   * When the browse button is clicked, a file selection dialog is launched;
   * when a file type radio button is clicked, the controls are re-enabled.
   * See enableComponents().
   */
  public void actionPerformed(ActionEvent e) {
    Object obj = e.getSource();

    if (obj == m_btnBrowse) {
      // The button stays disabled while the browse dialog is open, which blocks a second browse.
      m_btnBrowse.setEnabled(false);
      // first filter depends on the selected file type, second one shows all files
      FileFilter aFilter[] = new FileFilter[3];
      if (m_rdoXML.isSelected())
        aFilter[0] = TabDialog.createFilter("xml", getImplString(Resources.rscFilterXML),
                                  (short) 0);
      else
        aFilter[0] = TabDialog.createFilter("txt", getImplString(Resources.rscFilterText),
                                  (short) 0);
      aFilter[1] = TabDialog.createFilter("*", getImplString(Resources.rscFilterAllFiles),
                                (short) 1);
      // Passes the current path as the start location, with filter 0 as the default. The returned
      // text always replaces the path field.
      String strTest = getTabDialog().browse(m_txtPath.getText(), aFilter, 0);
      m_txtPath.setText(strTest);
      m_btnBrowse.setEnabled(true);
      m_txtPath.requestFocus();
    } else if (obj == m_rdoXML || obj == m_rdoDelimitedText || obj == m_rdoFixedWidth)
      enableComponents();
    super.actionPerformed(e);
  }
  /**
   * Fills the controls from the file source: path, code page and file type.
   */
   public void init() throws Throwable  {
    File fileSource = (File)getDataSource();
    m_txtPath.setText(fileSource.getFilePath());
    short nBookCodePage = fileSource.getSavedCodePage();
    int   nComboPos;
    // Maps the saved code page to a combo index: -535 gives 1, 1200 gives 2, 1201 gives 3, and any
    // other value gives 0. set() uses the reverse mapping, so the two must be kept in step.
    if (nBookCodePage == -535 /* DOS */)
      nComboPos = 1;
    else if (nBookCodePage == 1200 /* UTF16 */)
      nComboPos = 2;
    else if (nBookCodePage == 1201 /* UTF16BE */)
      nComboPos = 3;
    else nComboPos = 0;
    m_cboFileOrigin.setSelectedIndex(nComboPos);
    if (fileSource.getSavedHandlerType() == 4)
      m_rdoFixedWidth.setSelected(true);
    else
    if ((fileSource.getSavedHandlerType() == 3) ||
        (fileSource.getSavedHandlerType() == 5))
      m_rdoXML.setSelected(true);
    else
      m_rdoDelimitedText.setSelected(true);
  }

  /**
   * Uses the values in the fields to re-set all values in the file source.
   *
   * @exception F1Exception if the file path is not valid
   */
  public void set() throws Throwable {
    File fileSource = (File)getDataSource();
    fileSource.setFilePath(m_txtPath.getText());
    // The path is stored before it is validated, so an invalid path is left in the source when the
    // exception is thrown.
    if (!fileSource.isValid())
      throw new F1Exception((short) 12);
    if (m_rdoFixedWidth.isSelected())
      fileSource.saveHandlerType(4);
    else
    if (m_rdoXML.isSelected()) {
      // Only XML type 2 gets handler 3, and for it a first query is created. Other XML files get
      // handler 5.
      if (fileSource.getXMLType() == 2) {
        fileSource.saveHandlerType(3);
        // create the first query of the source
        fileSource.getFirstDataQuery(true);
      } else
        fileSource.saveHandlerType(5);
    } else
      fileSource.saveHandlerType(2);
    // Codepage
    int n = m_cboFileOrigin.getSelectedIndex();
    int nCodePage;
    // Index 0 and any unexpected index are saved as code page 0.
    if (n == 1)       nCodePage = -535 /* DOS */;
    else if (n == 2)  nCodePage = 1200 /* UTF16 */;
    else if (n == 3)  nCodePage = 1201 /* UTF16 BE */;
    else nCodePage = 0;
    fileSource.saveCodePage((short)nCodePage);
  }
}
