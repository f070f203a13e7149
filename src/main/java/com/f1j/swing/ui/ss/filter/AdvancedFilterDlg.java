/*
 * Runs an advanced filter on the active sheet, taking a list range, a criteria range, an optional
 * copy-to range and a unique-records flag. The three reference edits are created in
 * createCustomControl and the other controls are fetched in initLayout. Both must have run before
 * init, actionPerformed or set, because those methods use the fields without null checks. init
 * loads the sheet's current filter state into the controls, the radio buttons switch the copy-to
 * controls on and off, and set passes the choices to the sheet range's advancedFilter.
 */
package com.f1j.swing.ui.ss.filter;

import com.f1j.ss.CalcFormula;
import com.f1j.ss.DataConflictException;
import com.f1j.ss.RangePvt;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.stdgui.ui.ss.filter.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.F1Exception;

public class AdvancedFilterDlg extends Dialog {
    private javax.swing.JRadioButton m_rdoInPlace;
    private javax.swing.JRadioButton m_rdoCopyTo;
    private com.f1j.swing.engine.ss.RefEdit m_reDatabase;
    private com.f1j.swing.engine.ss.RefEdit m_reCriteria;
    private com.f1j.swing.engine.ss.RefEdit m_reExtract;
    private com.f1j.swing.tools.Label m_lblCopyTo;
    private javax.swing.JCheckBox m_chkUniqueRecords;

    public AdvancedFilterDlg(JBook theJBook) {
        super(theJBook, true, Resources.rscAdvancedFilterDlg);
    }

    /**
     * Each of the three reference-edit resource IDs gets a new RefEdit, which is also stored in
     * its field for later use. Any other ID falls through to the base class.
     */
    public javax.swing.JComponent createCustomControl(com.f1j.util.RscDialog rscCustomCtrl) {
        switch (rscCustomCtrl.m_nID) {
            case Resources.ctlListEdit:
                m_reDatabase = createRefEdit();
                return m_reDatabase;

            case Resources.ctlCriteriaEdit:
                m_reCriteria = createRefEdit();
                return m_reCriteria;

            case Resources.ctlCopyToEdit:
                m_reExtract = createRefEdit();
                return m_reExtract;

            default:
                return super.createCustomControl(rscCustomCtrl);
        }
    }

    /**
     * All three edits are built with the same arguments, so the list, criteria and copy-to fields
     * accept references in the same way.
     */
    private com.f1j.swing.engine.ss.RefEdit createRefEdit() {
        return new com.f1j.swing.engine.ss.RefEdit(getJBook(),
                1613760519,
                15);
    }

    protected void initLayout() {
        super.initLayout();
        m_rdoInPlace = getJRadioButton(Resources.ctlFilterInPlace);
        m_rdoCopyTo = getJRadioButton(Resources.ctlFilterCopyTo);
        m_lblCopyTo = getLabel(Resources.ctlCopyToLabel);
        m_chkUniqueRecords = getJCheckBox(Resources.ctlUniqueRecords);
    }

    /**
     * The radio buttons only toggle the copy-to label and edit, and every event still reaches the
     * base handler. Any Throwable is reported through showError instead of escaping the listener.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) {
        try {
            Object oSource = e.getSource();
            if (oSource == m_rdoInPlace) {
                m_lblCopyTo.setEnabled(false);
                m_reExtract.setEnabled(false);
            } else if (oSource == m_rdoCopyTo) {
                m_lblCopyTo.setEnabled(true);
                m_reExtract.setEnabled(true);
            }
            super.actionPerformed(e);
        } catch (Throwable t) {
            showError(t);
        }
    }

    public void init() {
        // tarea is filled in only on the not-filtering branch, from the current selection.
        TArea tarea = new TArea();
        SheetImpl sIFilter = getJBook().getSSView().getSheetImpl();
        // A sheet that is already filtering supplies its existing database formula. Otherwise the
        // current selection becomes the list range.
        if (sIFilter.isFiltering()) {
            CalcFormula cFDatabase = sIFilter.getDatabaseFormula();
            m_reDatabase.setFormula(cFDatabase);
        } else {
            getJBook().getSSView().getSelection().getArea(tarea);
            if (tarea.isSingleCell()) {
                // A single-cell selection goes through growRange, which may rewrite tarea in place
                // before it is stored as the list range.
                sIFilter.growRange(tarea, 0);
            }
            m_reDatabase.setFormulaToRange(tarea);
        }
        m_reCriteria.setFormula(sIFilter.getCriteriaFormula());
        m_reExtract.setFormula(sIFilter.getExtractFormula());

        // The mode always resets to filter in place with unique records unchecked, so a reopened
        // dialog does not remember a previous copy-to choice.
        m_chkUniqueRecords.setSelected(false);
        m_rdoInPlace.setSelected(true);
        m_lblCopyTo.setEnabled(false);
        m_reExtract.setEnabled(false);
    }
    // Do filter

    public void set() throws Throwable {
        try {
            SheetImpl sIFilter = getJBook().getSSView().getSheetImpl();
            TArea tarea = new TArea();
            // bFilter is true for in-place filtering; the copy-to formula is sent only when it is
            // false, and null is sent otherwise.
            boolean bFilter = m_rdoInPlace.isSelected();
            // The list formula fills tarea, and its two corners are used to fetch the sheet range.
            // The range is cast to RangePvt because that type provides advancedFilter.
            m_reDatabase.getFormula().getRange(tarea);
            RangePvt range = (RangePvt) sIFilter.getRange(tarea.getRow1(), tarea.getCol1(),
                    tarea.getRow2(), tarea.getCol2());
            range.advancedFilter(m_reCriteria.getFormula(),
                    m_chkUniqueRecords.isSelected(),
                    bFilter, bFilter ? null : m_reExtract.getFormula());
        } catch (DataConflictException dce) // Since DataConflictException is a decendent of F1Exception,
        {                                    // there is a need to catch it before the F1Exception below.
            dispose();          // Close the dialog and show the user that a problem exists.
            // Unlike the plain F1Exception path below, the dialog is disposed before the error is
            // handled.
            handleException(dce);
        } catch (F1Exception jfe) {
            handleException(jfe);
        }
    }

}
