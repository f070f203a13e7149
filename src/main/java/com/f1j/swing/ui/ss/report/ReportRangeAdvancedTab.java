/*
 * Handles the advanced tab of the report-range properties dialog: insert mode, a user-supplied
 * XSLT option with an editor button, and export of the template's XSL and of the range's RSML.
 * init copies the current ReportRange into the controls, and set writes them back. With the XSLT
 * box ticked, set installs the edited stylesheet; with it cleared, set resets the XSLT source type
 * and may rebuild a default template through ReportRangeBuilder. Stylesheet edits are made on a
 * private copy that only reaches the range inside set. Book reads and file exports hold the JBook
 * lock.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.XSLTDocumentImpl;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.QueryMetaData;
import com.f1j.ss.BookImpl;
import com.f1j.ss.report.ReportRange;
import com.f1j.ss.report.ReportRangeBuilder;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ContainerImpl;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.DialogResourceManager;
import com.f1j.swing.tools.FileChooser;
import com.f1j.swing.tools.FileFilter;
import com.f1j.swing.tools.TestCaseAPI;
import com.f1j.util.F1Exception;
import com.f1j.util.StringArray;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;

/**
 * @exclude
 */
public class ReportRangeAdvancedTab extends RRPropertiesTab {
    /**
     * These three radio buttons map to insert modes 1, 2 and 3 (cells, rows, overwrite) in both
     * init and set.
     */
    private JRadioButton m_rdbInsertCells;
    private JRadioButton m_rdbInsertRows;
    private JRadioButton m_rdbOverwrite;
    /**
     * The checkbox drives whether m_btnXSLT is enabled and, through the parent dialog, whether the
     * sorting and grouping tab is shown.
     */
    private JCheckBox m_chkExternalXSLT;
    private JButton m_btnXSLT;
    private JButton m_btnExportXSLT;
    private JButton m_btnExportRSML;

    private final ReportRangePropertiesDialog m_dlgParent;
    /**
     * Working copy of the range's stylesheet. It stays null until the XSLT button is used or the
     * test API sets it, and set copies it into the range only when it is non-null.
     */
    private XSLTDocumentImpl m_xsltDocument = null;

    ReportRangeAdvancedTab(ReportRangePropertiesDialog dlg) {
        super(dlg, Resources.rscRRAdvancedTab);
        m_dlgParent = dlg;
    }

    protected void initLayout() {
        super.initLayout();

        m_rdbInsertCells = getJRadioButton(Resources.rdbInsertCells);
        m_rdbInsertRows = getJRadioButton(Resources.rdbInsertRows);
        m_rdbOverwrite = getJRadioButton(Resources.rdbOverwrite);
        m_chkExternalXSLT = getJCheckBox(Resources.chkUserSupplied);
        m_btnXSLT = getJButton(1073873027);
        m_btnExportXSLT = getJButton(Resources.btnExportXSLT);
        m_btnExportRSML = getJButton(Resources.btnExportRSML);
    }

    public void init() throws Throwable {
        super.init();

        ReportRange dr = getReportRange();
        // No range yet means the dialog is creating one, so there is nothing to export and the
        // export buttons start disabled.
        if (dr == null) {
            m_rdbInsertCells.setSelected(true);
            m_chkExternalXSLT.setSelected(false);
            m_btnExportXSLT.setEnabled(false);
            m_btnExportRSML.setEnabled(false);
        } else {
            short insertMode = dr.getInsertMode();
            // Any insert mode value other than 1 or 2 selects the overwrite button.
            if (insertMode == 1)
                m_rdbInsertCells.setSelected(true);
            else if (insertMode == 2)
                m_rdbInsertRows.setSelected(true);
            else
                m_rdbOverwrite.setSelected(true);

            m_chkExternalXSLT.setSelected(dr.isUserSpecifiedXsl());

            // XSL export needs a template model. RSML export is offered only when the query's
            // result type reports itself as a row source type.
            m_btnExportXSLT.setEnabled(dr.getTemplateModel() != null);
            m_btnExportRSML.setEnabled(dr.getQuery().getResultType().isRowSourceType());
        }
        // This runs after the checkbox has been set on both paths, so the edit button always
        // mirrors the checkbox.
        m_btnXSLT.setEnabled(m_chkExternalXSLT.isSelected());
    }

    public void set() throws Throwable {
        super.set();

        // Insert Mode
        if (m_rdbOverwrite.isSelected())
            getReportRange().setInsertMode((short) 3);
        else if (m_rdbInsertRows.isSelected())
            getReportRange().setInsertMode((short) 2);
        else
            getReportRange().setInsertMode((short) 1);

        // The source type is read before any copy, so when no edit was made the range's existing
        // stylesheet is the one checked.
        short nSourceType = getReportRange().getXSLTDocument().getSourceType();
        if (m_chkExternalXSLT.isSelected()) {
            // The edited copy overwrites the range's document, and the source type is read again
            // because the copy can change it.
            if (m_xsltDocument != null) {
                ((XSLTDocumentImpl) getReportRange().getXSLTDocument()).copy(m_xsltDocument, null);
                nSourceType = getReportRange().getXSLTDocument().getSourceType();
            }

            // Source type 0 or 3 with the box ticked throws a DialogDataException aimed at the
            // XSLT button. By then the insert mode has already been written.
            if (nSourceType == 0 || nSourceType == 3) {
                throw new DialogDataException(m_btnXSLT, Resources.class, Resources.rscXSLTCheckedButNotSet);
            } else {
                // The flag is switched on when it was off, or when the range still has a template,
                // and then the JBook is cycled through preview mode and back into design mode.
                if (!getReportRange().isUserSpecifiedXsl() || getReportRange().hasTemplate()) {
                    getReportRange().setUserSpecifiedXsl(true);

                    getJBook().setReportPreviewMode();
                    getJBook().setReportDesignMode();
                }
            }
        } else {
            // Clearing the box always resets the source type to 3. With source type 7 only the
            // flag is cleared; otherwise a default template is regenerated when creating, when the
            // range was user-specified, or when it has no template.
            if (nSourceType == 7) {
                getReportRange().getXSLTDocument().setSourceType((short) 3);
                getReportRange().setUserSpecifiedXsl(false);
            } else {
                getReportRange().getXSLTDocument().setSourceType((short) 3);
                if (getPropertiesDlg().isCreating() || getReportRange().isUserSpecifiedXsl() || !getReportRange().hasTemplate()) {
                    getJBook().setReportDesignMode();
                    getReportRange().setUserSpecifiedXsl(false);
                    generateDataRangeEditorTemplate();
                }
            }
        }
    }

    private String[] getValueFormats() {
        JBook jBook = getJBook();
        jBook.getLock();
        try {
            // The book lock is held around the read, and the finally block releases it even if
            // getValueFormats throws.
            return jBook.getBook().getValueFormats(0, 1 << 29);
        } finally {
            jBook.releaseLock();
        }
    }

    /**
     * Builds a default template with the grouping keys first, then the remaining metadata fields
     * in order, then the groups. Example: groups [Region] and fields [Id, Region, Amount] give
     * selected fields Region, Id, Amount and selected group Region. Any failure is passed to the
     * parent dialog, which raises a DialogDataException pointing at the General tab's location
     * editor.
     */
    private void generateDataRangeEditorTemplate() throws Throwable {
        try {
            GroupingModelInfo groupingModelInfo = getReportRange().getGroupingModelInfoModifier().getGroupingModelInfo();
            ReportRangeBuilder drb = new ReportRangeBuilder(getGroup(), getReportRange());
            QueryMetaData metaData;
            try {
                // Checked exceptions from the metadata fetch are wrapped in F1Exception so that
                // the outer catch reports them the same way as builder errors.
                metaData = getReportRange().getQuery().getMetaData(true);
            } catch (Exception e) {
                throw new F1Exception(e);
            }
            drb.getFieldCollection().setMetaData(metaData, getValueFormats());
            StringArray strGroupBy = new StringArray();
            int ii;
            for (ii = 0; ii < groupingModelInfo.getGroupCount(); ii++) {
                String strKey = groupingModelInfo.getGroupInfo(ii).getKeyName();
                strGroupBy.add(strKey);
                drb.getFieldCollection().addToSelectedFields(strKey);
            }
            for (ii = 0; ii < metaData.getFieldCount(); ii++) {
                String strKey = metaData.getFieldName(ii);
                // find returns a negative index when the key is absent, so each field is added
                // only once.
                if (strGroupBy.find(strKey)<0)
                    drb.getFieldCollection().addToSelectedFields(strKey);
            }
            for (ii = 0; ii < strGroupBy.getSize(); ii++) {
                drb.getFieldCollection().addToSelectedGroups(strGroupBy.getString(ii));
            }
            drb.getManager().setSelectedLayout(1);
            drb.getManager().setSelectedStyle(drb.getManager().getStyleNames()[0]);
            drb.build();
        } catch (Throwable e) {
            m_dlgParent.invalidGeneration(e);
            throw e;
        }
    }


    /**
     * Initializes the tab the first time it becomes active, keeping the
     * apply button's state, and re-initializes it when it has been marked
     * for it, keeping the tab's modified flag.
     **/
    protected boolean becomingActive() {
        if (!isInited()) {
            // init the tab fully
            setInited(true);
            setActiveInited(true);
            // The apply button's state is saved before initTab and restored afterwards, so a
            // first-time initialization leaves it as it was.
            JComponent btn = getDialog().getApplyButton();
            boolean bApplyEnabled = btn.isEnabled();
            if (!initTab()) {
                return false;
            }

            // Now do the enabling of the components
            enableComponents();
            btn.setEnabled(bApplyEnabled);
        }
        // After the first-time branch this flag is already true, so this branch runs only when the
        // tab was later marked for re-initialization.
        if (!isActiveInited()) {
            setActiveInited(true);
            boolean bTabModified = isModified();
            if (!initTab()) {
                return false;
            }
            enableComponents();
            setModified(bTabModified);
        }
        return true;
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == m_btnXSLT) {
            // The button stays disabled while the modal editor is open and is re-enabled once the
            // editor closes.
            m_btnXSLT.setEnabled(false);

            // Copy the range's XSLT document for editing
            if ((m_xsltDocument == null) && (getReportRange() != null)) {
                m_xsltDocument = new XSLTDocumentImpl((BookImpl) getJBook().getBook());
                m_xsltDocument.copy((XSLTDocumentImpl) getReportRange().getXSLTDocument(), null);
            }

            XSLTFileDlg xsltEditor = new XSLTFileDlg(getJBook(), m_xsltDocument);
            xsltEditor.setDefaultFilePath(getPropertiesDlg().getDefaultFilePath());
            xsltEditor.show();

            // On cancel the previous working copy, possibly null, is kept.
            if (!xsltEditor.wasCanceled()) {
                m_xsltDocument = (XSLTDocumentImpl) xsltEditor.getXSLTDocument();
            }

            m_btnXSLT.setEnabled(true);
        } else if (source == m_chkExternalXSLT) {
            m_btnXSLT.setEnabled(m_chkExternalXSLT.isSelected());
            m_dlgParent.showSortingAndGroupingTab(m_chkExternalXSLT.isSelected());
        } else if (source == m_btnExportXSLT)
            exportXSLT();
        else if (source == m_btnExportRSML)
            exportRSML();

        // The base class receives every event, including those handled above.
        super.actionPerformed(e);
    }

    private void exportXSLT() {
        // synch on the book
        getJBook().getLock();
        try {
            ReportRange dr = getReportRange();
            if (dr != null) {
                String sFilePath = getSaveFilePath(Resources.rscExportXSLHeading, Resources.rscExportXSLFilters);
                if (sFilePath != null) {
                    try {
                        FileOutputStream fos = new FileOutputStream(sFilePath);
                        try {
                            // The button is enabled only when init found a template model.
                            dr.getTemplateModel().exportXsl(fos);
                        }
                        finally {
                            fos.close();
                        }
                    }
                    catch (Exception e) {
                        handleException(e);
                    }
                }
            }
        }
        finally {
            getJBook().releaseLock();
        }
    }

    private void exportRSML() {
        // synch on the book
        getJBook().getLock();
        try {
            ReportRange dr = getReportRange();
            if (dr != null) {
                try {
                    // Unlike exportXSLT, the path prompt here is inside the try, so its failures
                    // also reach handleException.
                    String sFilePath = getSaveFilePath(Resources.rscExportXMLHeading, Resources.rscExportXMLFilters);
                    if (sFilePath != null) {
                        FileOutputStream fos = new FileOutputStream(sFilePath);
                        try {
                            dr.exportRSML(fos);
                        }
                        finally {
                            fos.close();
                        }
                    }
                }
                catch (Exception e) {
                    handleException(e);
                }
            }
        }
        finally {
            getJBook().releaseLock();
        }
    }

    /**
     * Returns the chosen path with its extension, or null on cancel. The suggested name is the
     * book name with its last extension replaced by the first type token. Example: book
     * "Sales.xls" and tokens "xsl", … give "Sales.xsl".
     */
    private String getSaveFilePath(int idsTitle, int idsTypes) {
        FileChooser chooser = new FileChooser(getResources().m_lcidUI, null, 1);
        if (idsTitle > 0) {
            chooser.setDialogTitle(getImplString(idsTitle));
        }
        String sName = getJBook().getName();
        if (sName != null) {
            sName = sName.trim();
            // A blank book name counts as none, so the dialog opens in the book's current
            // directory instead.
            if (sName.length() < 1) {
                sName = null;
            }
        }
        int nDotIndex = (sName == null ? -1 : sName.lastIndexOf('.'));
        if (nDotIndex >= 0) {
            sName = sName.substring(0, nDotIndex);
        }
        if (idsTypes > 0) {
            // Tokens are consumed in pairs, one FileFilter per pair, so the resource must hold an
            // even count. The first pair's filter is the default.
            String[] strTypes = DialogResourceManager.tokenize(getImplString(idsTypes));
            if (sName != null) {
                sName = sName + "." + strTypes[0];
            }
            FileFilter fileFilter = null;
            for (int ii = 0; ii < strTypes.length; ii += 2) {
                FileFilter tmpFilter = new FileFilter(strTypes[ii], strTypes[ii + 1]);
                chooser.addFilter(tmpFilter);
                if (ii == 0) {
                    fileFilter = tmpFilter;
                }
            }
            chooser.setFileFilter(fileFilter);
        } else {
            chooser.setFileFilter(chooser.getAcceptAllFileFilter());
        }

        if (sName == null) {
            File file = getJBook().getCurrentDirectory();
            if (file != null && file.exists()) {
                chooser.setCurrentDirectory(file);
            }
        } else {
            chooser.setSelectedFileAndCheckExtension(new File(sName));
        }
        chooser.invalidate();
        chooser.rescanCurrentDirectory();
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            chooser.cancelSelection();
            return chooser.getSelectedFileWithExtension().getPath();
        }
        return null;
    }

    /**
     * createTestCaseAPI: returns implementation of TestCaseAPI for this instance
     * @return TestCaseAPI for TestStub
     */
    protected TestCaseAPI createTestCaseAPI() {
        return new TestCaseAPIImpl();
    }

    /**
     * TestCaseAPIImpl: Impl of TestCaseAPI for ReportRangeAdvancedTab
     */
    public class TestCaseAPIImpl extends ContainerImpl.TestCaseAPIImpl {
        /**
         * Replaces the working copy without opening the editor, so the next set copies this
         * stylesheet into the range.
         */
        public void setXSLT(String xsltStyleSheet) {
            ReportRangeAdvancedTab.this.m_xsltDocument = new XSLTDocumentImpl((BookImpl) ReportRangeAdvancedTab.this.getJBook().getBook());
            ReportRangeAdvancedTab.this.m_xsltDocument.setDocument(xsltStyleSheet);

        }
    }

}
