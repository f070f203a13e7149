package com.f1j.swing.ui.ss;

import com.f1j.mvc.UndoableEdit;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.F1Exception;

/**
	class FormatSheetDlg manages the tabbed dialog of the "Sheet Properties..." command: the
	name, view, edit, selection, color and code name settings of the active sheet.
*/
public class FormatSheetDlg extends TabDialog
{
    /**
     * Shared by every instance, so the last tab the user chose is reopened the next time the
     * dialog is shown.
     */
    static int m_iDefaultIndex = 0;

    public FormatSheetDlg(JBook bk)
    {
        super(bk, true, Resources.rscFormatSheetDlg);

        // The shared default index counts tabs in this order, so reordering them changes which tab
        // a saved index opens.
        addTab(new TabSheetGeneral(this));
        addTab(new TabView(this));
        addTab(new TabEdit(this));
        addTab(new TabSelection(this));
        addTab(new TabColor(this));
        addTab(new TabSheetVBA(this));
    }

    protected UndoableEdit createUndoableEdit() throws F1Exception
    {
        // Sheet properties are not cell contents, so the undo is a non-cell edit.
        return com.f1j.ss.UndoableEdit.getNonCellEdit(getJBook().getSSView(),
                                            getResourceString(Resources.rscUndoFormatSheet), false);
    }

    /**
     * The index is static, so it is shared by the dialogs of every book.
     */
    protected void    setDefaultIndex(int i)  { m_iDefaultIndex = i; }
    protected int     getDefaultIndex()       { return m_iDefaultIndex; }

} // end class FormatSheetDlg
