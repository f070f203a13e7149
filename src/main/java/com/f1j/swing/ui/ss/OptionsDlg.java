package com.f1j.swing.ui.ss;

import com.f1j.mvc.UndoableEdit;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.F1Exception;

/**
	class OptionsDlg manages the tabbed dialog of the workbook options: the general view
	settings, calculation, color palette, report and code name settings of the book.
*/
public class OptionsDlg extends TabDialog
{
    /**
     * Shared by every instance, so the last tab the user chose is reopened the next time the
     * dialog is shown.
     */
    static int m_iDefaultIndex = 0;

    public OptionsDlg(JBook bk)
    {
        super(bk, true, 1073741884);

        // The shared default index counts tabs in this order, so reordering them changes which tab
        // a saved index opens.
        addTab(new TabOptionsGeneral(this));
        addTab(new TabCalculation(this));
        addTab(new TabColorPalette(this));
        addTab(new TabReport(this));
        addTab(new TabWorkbookVBA(this));
    }

    protected UndoableEdit createUndoableEdit() throws F1Exception
    {
        // The options belong to the whole book.
        return com.f1j.ss.UndoableEdit.getGlobalEdit(getJBook().getSSView(),
                                            getResourceString(Resources.rscUndoOptions));
    }

    /**
     * The index is static, so it is shared by the dialogs of every book.
     */
    protected void    setDefaultIndex(int i)  { m_iDefaultIndex = i; }
    protected int     getDefaultIndex()       { return m_iDefaultIndex; }

} // end class OptionsDlg
