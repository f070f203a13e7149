package com.f1j.swing.ui.ss;

import com.f1j.ss.UndoableEdit;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JTextField;

public class ReplaceDlg extends FindDlg {
    private JTextField m_txtReplace;
    private JButton m_btnReplaceAll;
    /**
     * Static, so the replacement text carries over to the next ReplaceDlg opened in this JVM.
     */
    private static String m_ReplaceText = "";

    public ReplaceDlg(JBook book) {
        super(book, 1073741866);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == m_btnReplaceAll)
            replaceAll();
        else
            super.actionPerformed(e);
    }

    protected void initLayout() {
        super.initLayout();
        m_btnReplace.setLabel(getImplString(Resources.rscReplaceButton));
        m_btnReplace.setMnemonic(getResources().getChar(Resources.rscReplaceButton));

        m_txtReplace = getJTextField(Resources.ctlReplaceWith);
        m_btnReplaceAll = getJButton(Resources.ctlReplaceAll);

        // Retain the last edited value.
        m_txtReplace.setText(m_ReplaceText);

    }

    void close() {
        // Save the replacement text before closing so the next dialog can restore it.
        m_ReplaceText = m_txtReplace.getText();
        super.close();
    }

    void replace() {
        try {
            checkSheetProtected();
            checkAtLeastOneSelection();

            String sSearch = m_txtFind.getText();
            int nFindStuff = getFlags();
            int nRow = m_bookModel.getActiveRow();
            int nCol = m_bookModel.getActiveCol();

            // Get the current sheet...
            m_bookModel.getSheet();

            m_frInfo = m_bookModel.find(sSearch, nFindStuff);
            // If we find the match, make sure that the top leftmost corner of the
            // search results is the same as the currently selected cell.
            if (m_frInfo != null && (m_frInfo.getRow() != nRow || m_frInfo.getCol() != nCol))
                m_frInfo = null;
            // Now, if we have search results, replace the first match only.
            if (m_frInfo != null) {
                // The undo edit is captured before the replace so it can restore the prior
                // contents.
                UndoableEdit undo = createUndoableRegionEdit(Resources.rscUndoReplace);
                m_bookModel.replace(sSearch, m_txtReplace.getText(), nFindStuff, m_frInfo);
                fireUndoableEdit(undo);
                // Move onto the next match (or give up if none are available).
                if (find())
                    showInfoCell();
            } else
                showMessage(getImplString(1073741871));
        } catch (Throwable e) {
            showError(e);
        }
    }

    private void replaceAll() {
        try {
            checkSheetProtected();
            // Do a search.
            if (find()) {
                // Now replace all.
                UndoableEdit undo = createUndoableSheetEdit(Resources.rscUndoReplace);
                // Flag 0x10 is added only for Replace All, and the undo covers the whole sheet
                // rather than a region.
                m_bookModel.replace(m_txtFind.getText(), m_txtReplace.getText(), getFlags() | 0x10, m_frInfo);
                fireUndoableEdit(undo);
            } else
                showMessage(getImplString(1073741871));
        } catch (Throwable e) {
            showError(e);
        }
    }
}
