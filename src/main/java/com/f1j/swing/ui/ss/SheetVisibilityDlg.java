/*
 * Shows a checklist of the workbook's sheets, with visible sheets checked, and applies the checked
 * state as shown or hidden. init fills m_curSheets and the list in the same order, so list index i
 * refers to the sheet at m_curSheets index i. set and getSheetsFromVector rely on that match.
 */
package com.f1j.swing.ui.ss;

import com.f1j.ss.Book;
import com.f1j.ss.Sheet;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ScrollListCheckBox;
import com.f1j.util.F1Exception;
import com.f1j.util.Obj;
import com.f1j.util.RscDialog;

import java.util.Vector;

import javax.swing.JComponent;

public class SheetVisibilityDlg extends Dialog {
    private ScrollListCheckBox m_lstSheets;
    /**
     * Holds only the sheets listed in the dialog. Sheets with hidden state 2 are left out, so set
     * never changes them.
     */
    private Vector m_curSheets = new Vector();

    public SheetVisibilityDlg(JBook book) throws F1Exception {
        super(book, true, Resources.rscSheetVisibilityDlg);
    }

    public JComponent createCustomControl(RscDialog rscControl) {
        if (rscControl.m_nID == Resources.ctlSheets)
            return(m_lstSheets = createScrollListCheckBox(4));
        else
            return(super.createCustomControl(rscControl));
    }

    protected JComponent getFocusControl() {
        return(m_lstSheets);
    }

    public void init() {
        Book book = m_bookModel.getBook();
        int nSheetCount = book.getSheetCount();
        for (int i = 0; i < nSheetCount; i++) {
            // Skip very hidden sheets.
            Sheet sh = book.getSheet(i);
            if (sh.getHiddenState() != 2)
                m_curSheets.addElement(sh);
        }
        // Fill and populate visibility list.
        int nVectorCount = getSheetVectorCount();
        for (int i = 0; i < nVectorCount; i++) {
            Sheet curSheet = getSheetFromVector(i);
            m_lstSheets.addItem(curSheet.getName());
            // Only hidden state 0 counts as visible, so a checked item means the sheet is shown.
            m_lstSheets.setItemSelected(i, curSheet.getHiddenState() == 0);
        }
        m_lstSheets.checkLayout();
    }

    /**
     * If every listed sheet is unchecked, an F1Exception is thrown before any sheet changes.
     * Otherwise checked sheets get hidden state 0 and unchecked ones get 1. For example, with
     * three sheets and only the second checked, the first and third are hidden.
     */
    public void set() throws Throwable {
        // We need at least one visible sheet!
        Vector vHidden = getSheetsFromVector(false);
        if (vHidden.size() == getSheetVectorCount())
            Obj.throwF1Exception((short) 56);
        // Set the visibility of each sheet.
        Vector vVisible = getSheetsFromVector(true);
        for (int i = 0; i < vVisible.size(); i++) {
            Sheet pSh = (Sheet) vVisible.elementAt(i);
            pSh.setHiddenState((short) 0);
        }
        for (int i = 0; i < vHidden.size(); i++) {
            Sheet pSh = (Sheet) vHidden.elementAt(i);
            pSh.setHiddenState((short) 1);
        }
    }

    private int getSheetVectorCount() {
        return(m_curSheets.size());
    }

    private Sheet getSheetFromVector(int nSheet) {
        return((Sheet) m_curSheets.elementAt(nSheet));
    }

    /**
     * Splits the listed sheets by check state: true returns the checked ones and false the
     * unchecked ones, each in list order.
     */
    private Vector getSheetsFromVector(boolean bSelected) {
        Vector vSelected = new Vector();
        int nVectorCount = getSheetVectorCount();
        for (int i = 0; i < nVectorCount; i++) {
            boolean bSel = m_lstSheets.isItemSelected(i);
            if (bSelected) {
                if (bSel)
                    vSelected.addElement(getSheetFromVector(i));
            } else {
                if (bSel == false)
                    vSelected.addElement(getSheetFromVector(i));
            }
        }
        return(vSelected);
    }
}
