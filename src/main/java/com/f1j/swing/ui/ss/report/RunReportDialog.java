/*
 * Lets the user edit a book's report parameters before a report runs, and writes the edited values
 * back. The constructor builds a PropertiesPanel, and createCustomControl hands it to the dialog
 * for the tabParams control. init() reads the prompt flag, refreshes the parameter collection,
 * keeps a clone of each parameter, and adds panel rows in parameter order. set() walks the same
 * parameters in the same order with a running row index, so the skip rules in both methods must
 * stay identical. If any value fails, set() restores every clone and throws a message naming the
 * failing label.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.ss.BookImpl;
import com.f1j.ss.BookModel;
import com.f1j.ss.report.ReportParameter;
import com.f1j.ss.report.ReportParameterCollection;
import com.f1j.ss.report.ReportParameterImpl;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.DialogResourceManager;
import com.f1j.swing.tools.EPropertyEditorType;
import com.f1j.swing.tools.PropertiesPanel;
import com.f1j.swing.tools.TestCaseAPI;
import com.f1j.util.F1Exception;
import com.f1j.util.RscBase;
import com.f1j.util.RscDialog;
import com.f1j.util.StringArray;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Dialog in which the report parameters can be edited before a report is run.
 */
public class RunReportDialog extends Dialog {
  private PropertiesPanel m_pnlParameters;
  /**
   * Text that the panel shows for a null value; init and set pass it to every editor-value
   * conversion.
   */
  private String m_strNull;
  private JCheckBox m_cbxPrompt;

  /**
   * Parameters read in init; when this is null, init adds no rows and set writes only the prompt
   * flag.
   */
  private ReportParameter[] m_rpArray;
  /**
   * Clones taken in init, matched to m_rpArray by index, and used by set to undo partial writes.
   */
  private ReportParameterImpl[] m_rpsOld;

  /**
   * Construct a dialog, using a JBook to initialize the dialog.
   *
   * @param parent   the JBook used to initialize the dialog (cannot be null).
   */
  public RunReportDialog(JBook parent) {
    super(parent, Resources.rscRunReportDlg);

    // The panel's column headings come from one resource string that
    // DialogResourceManager.tokenize splits.
    m_pnlParameters = new PropertiesPanel(parent,
      DialogResourceManager.tokenize(getImplString(Resources.rscODAPropertiesHeadings)));
  }

  /**
   * Initialize layout for dialog.
   */
  @Override
  protected void initLayout() {
    super.initLayout();

    m_cbxPrompt = getJCheckBox(Resources.cbxPrompt);
    setResizable(true);

    m_strNull = getImplString(Resources.rscODANullString);
  }

  /**
   * Create a custom control used in the dialog. When a PropertiesPanel is shown,
   * it is added to the dialog at this point.
   *
   * @param rdc  RscDialog object used to reference a specific dialog component (cannot be null).
   * @return the created custom control.
   */
  @Override
  public JComponent createCustomControl(RscDialog rdc) {
    JComponent result = null;

    // Only the tabParams control is the parameters panel; every other id is created by the base
    // dialog.
    switch (rdc.m_nID) {
      case Resources.tabParams:
        result = m_pnlParameters;
        break;
      default:
        result = super.createCustomControl(rdc);
    }

    return result;
  }

  /**
   * Falls back to the internal name when a parameter has no display name.
   */
  private static String getDisplayName(ReportParameter rp) {
    String strLabel = rp.getDisplayName();
    if (strLabel == null)
      strLabel = rp.getName();
    return strLabel;
  }

  /**
   * Provide default values for all dialog controls
   *
   * @exception F1Exception
   */
  @Override
  public void init() throws F1Exception {
    boolean bPrompt = getBookModel().getPromptForReportParameters();
    m_cbxPrompt.setSelected(bPrompt);

    BookImpl bookImpl = (BookImpl)getBookModel().getBook();
    ReportParameterCollection rpc = bookImpl.getReportParameterCollection();

    // Brings the collection in line with the book's data sources before the array is read.
    rpc.updateParameters(bookImpl.getDataSourceCollection());

    m_rpArray = rpc.get();
    if (m_rpArray == null)
      return;

    String strParameters = getImplString(Resources.rscSystemParameter);
    String strOutputParameters = getImplString(Resources.rscOutputParameter);
    String strEditorSuffix = getImplString(Resources.rscStructParameter);
    ReportParameterImpl rpOld;
    StringArray saPath;
    String strLabel, strValue;

    m_rpsOld = new ReportParameterImpl[m_rpArray.length];

    // One path buffer is reused for every parameter. A path is an optional system or output
    // heading, an optional group, then the label; a system parameter P in group G gives [system
    // heading, G, P].
    saPath = new StringArray(null, false, true, false);
    for (int i = 0; i < m_rpArray.length; i++) {
      ReportParameter rp = m_rpArray[i];
      rpOld = rp.getImpl();
      // The clone has no book attached and is kept only so set can copy it back on failure.
      m_rpsOld[i] = rpOld.clone((BookImpl)null);

      // ODA output parameters get no row; set tests the same condition so row indexes stay
      // aligned.
      if (!(rp.isODA() && rp.isOutput())) {
        saPath.clear();
        if (rp.isSystem())
          saPath.add(strParameters);
        else if (rp.isOutput())
          saPath.add(strOutputParameters);
        strLabel = rp.getGroupName();
        if (strLabel != null)
          saPath.add(strLabel);
        strLabel = getDisplayName(rp);
        saPath.add(strLabel);
        // The default value wins over the current value; either one is turned into editor text,
        // with m_strNull standing for null.
        String strDefault = rp.getDefaultValueLocal();
        if (strDefault == null)
          strDefault = rp.getValueLocal();
        strValue = rp.getImpl().getEditorInputValue(strDefault, m_strNull);
        if (rp.getType().isTable()) {
          // A table parameter gets a button instead of a text row, and its values stay in the
          // button until set runs.
          m_pnlParameters.addItem(saPath.getArray(), new TableButton(this, rp));
        }
        else if (rp.getType().isStruct()) {
          ReportParameter member;
          String strEditorLabel = strLabel + " - " + strEditorSuffix;
          String strGroupName;
          String strItemLabel;

          // The struct's own label is replaced with "label - suffix", and each member sits below
          // it. Each member's group and label are pushed and then popped, so the path is back at
          // struct level for the next member.
          saPath.remove(saPath.getSize() - 1);
          saPath.add(strEditorLabel);
          for (int j = 0; j < rp.getStructCount(); j++) {
            member = rp.getStructParameter(j);
            strGroupName = member.getGroupName();
            if (strGroupName != null)
              saPath.add(strGroupName);
            strItemLabel = member.getDisplayName();
            if (strItemLabel == null)
              strItemLabel = member.getName();
            saPath.add(strItemLabel);
            strDefault = member.getDefaultValueLocal();
            if (strDefault == null)
              strDefault = member.getValueLocal();
            strValue = member.getImpl().getEditorInputValue(strDefault, m_strNull);
            m_pnlParameters.addItem(saPath.getArray(), EPropertyEditorType.getEditorType(member), strValue, member.getListItemsLocal());
            saPath.remove(saPath.getSize() - 1);
            if (strGroupName != null)
              saPath.remove(saPath.getSize() - 1);
          }
        }
        else if (EPropertyEditorType.getEditorType(rp) != null) {
          m_pnlParameters.addItem(saPath.getArray(), EPropertyEditorType.getEditorType(rp),
                               strValue, rp.getListItemsLocal());
        }
      }
    }
  }

  /**
   * Store the values from the controls in the dialog
   *
   * @exception Throwable
   */
  @Override
  public void set() throws Throwable {
    BookModel bookModel = getBookModel();
    String strLabel = "";
    ReportParameter rp, member;
    // Row position in the panel, advanced exactly as init added rows: one per table, one per
    // struct member, one per editable parameter.
    int nItem = 0;
    int i, j;

    // The prompt flag is written only when its checkbox is visible and enabled.
    if ((m_cbxPrompt != null) && m_cbxPrompt.isVisible() && m_cbxPrompt.isEnabled())
      bookModel.setPromptForReportParameters(m_cbxPrompt.isSelected());

    if (m_rpArray == null)
      return;

    String strPrefix = "";
    try {
      for (i = 0; i < m_rpArray.length; i++) {
        rp = m_rpArray[i];

        if (!(rp.isODA() && rp.isOutput())) {
          // strLabel always holds the item being written, so the error message can name it.
          strLabel = getDisplayName(rp);
          if (rp.getType().isTable()) {
            ((TableButton)m_pnlParameters.getCtrl(nItem++)).set();
          }
          else if (rp.getType().isStruct()) {
            for (j = 0; j < rp.getStructCount(); j++) {
              member = rp.getStructParameter(j);
              strLabel = getDisplayName(member);
              // Panel text is converted back through the member's impl with the same null marker
              // used in init.
              rp.getStructParameter(j).setValueLocal(rp.getStructParameter(j).getImpl().getEditorOutputValue(m_pnlParameters.getItemText(nItem++), m_strNull));
            }
          }
          else if (EPropertyEditorType.getEditorType(rp) != null) {
            rp.setValueLocal(rp.getImpl().getEditorOutputValue(m_pnlParameters.getItemText(nItem++), m_strNull));
          }
        }
      }
    }
    catch (Throwable e) {
      // restore the values saved in init()
      for (i = 0; i < m_rpArray.length; i++) {
        // Every parameter is restored, including those already written before the failure.
        m_rpArray[i].getImpl().copy(m_rpsOld[i], null);
      }
      throw new Throwable(RscBase.formatString(getImplString(Resources.rscInvalidParameterValue),
        (strPrefix == null) ? "" : strPrefix, strLabel));
    }
  }

  /**
   * Button for a table parameter; m_strValues stays null until the editor is accepted.
   */
  private static class TableButton extends JButton {
    private ReportParameter m_rp;
    private String[][] m_strValues;
    private final RunReportDialog m_dialog;

    private TableButton(RunReportDialog dialog, ReportParameter rp) {
      super(dialog.getImplString(Resources.rscTableButton));
      m_dialog = dialog;
      addActionListener(new ActionListener());
      m_rp = rp;
    }

    private class ActionListener implements java.awt.event.ActionListener {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The editor opens with the values accepted last time, or null on first use.
        TableParameterEditorDialog dlgTPE = new TableParameterEditorDialog(m_dialog, m_dialog.getJBook(), m_rp, m_strValues);
        dlgTPE.show();
        // A cancelled editor leaves the earlier values in place.
        if (!dlgTPE.wasCanceled())
          m_strValues = dlgTPE.getItems();
      }
    }

    /**
     * Replaces the parameter's table values only if the editor was accepted at least once;
     * otherwise the parameter is left unchanged.
     */
    private void set() throws F1Exception {
      if (m_strValues != null) {
        m_rp.clearTableValues();
        for (int i = 0; i < m_strValues.length; i++)
          m_rp.addTableValuesLocal(m_strValues[i]);
      }
    }
  }

  /**
   * Create the test case API of this dialog
   */
  @Override
  protected TestCaseAPI createTestCaseAPI() {
    return new TestCaseAPIImpl();
  }

  class TestCaseAPIImpl extends com.f1j.swing.tools.Dialog.TestCaseAPIImpl {
    TestCaseAPIImpl() {
      super();
    }

    /**
     * Set item text into RunReportDialog dialog.
     *
     * @param name   Name of the component to set text into.
     * @param strVal Item's text.
     */
    @Override
    public void setItemText(String name, String strVal) {
      // The control is looked up by name in the panel, and the text is written into it.
      PropertiesPanel.setText(m_pnlParameters.getCtrl(name), strVal);
    }

    /**
     * Does the specified parameter exist in the output parameters group?
     *
     * @param name The name of the parameter added to the output parameters group.
     * @return true if the parameter exists.
     */
    public boolean hasODAOutputParameter(String name) {
      // Looks up a two-level path whose first element is the literal heading text.
      return m_pnlParameters.findItem(new String[] { "Output Parameters", name}) != null;
    }
  }
}
