package com.f1j.swing.ui.ss;

import com.f1j.mvc.UndoableEdit;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.F1Exception;

/**
	class PageSetupDlg manages the tabbed dialog of the "Page Setup..." command: the page,
	margins, header and footer and sheet print settings of the active sheet.
*/
public class PageSetupDlg extends TabDialog
{
    /**
     * Shared by every instance, so the last tab the user chose is reopened the next time the
     * dialog is shown.
     */
    static int m_iDefaultIndex = 0;

    public PageSetupDlg(JBook bk)
    {
        super(bk, true, Resources.rscPageSetupDlg);

        // The shared default index counts tabs in this order, so reordering them changes which tab
        // a saved index opens.
        addTab(new TabPage(this));
        addTab(new TabMargins(this));
        addTab(new TabHeaderFooter(this));
        addTab(new TabSheet(this));
    }

    protected UndoableEdit createUndoableEdit() throws F1Exception
    {
        // The print settings are no cell contents.
        return com.f1j.ss.UndoableEdit.getNonCellEdit(getJBook().getSSView(),
                                            getResourceString(Resources.rscUndoPageSetup), false);
    }

    /**
     * The index is static, so it is shared by the dialogs of every book.
     */
    protected void    setDefaultIndex(int i)  { m_iDefaultIndex = i; }
    protected int     getDefaultIndex()       { return m_iDefaultIndex; }

} // end class PageSetupDlg
