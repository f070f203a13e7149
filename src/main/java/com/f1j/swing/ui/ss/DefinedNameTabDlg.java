/*
 * Builds a modal tabbed dialog holding two DefinedNameTab pages, which differ only in their
 * resource id and short flag, with the Apply button disabled and hidden.
 */
package com.f1j.swing.ui.ss;

import com.f1j.mvc.UndoableEdit;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.F1Exception;

/**
	class DefinedNameTabDlg manages the tabbed dialog for defined names.
*/
public class DefinedNameTabDlg extends TabDialog
{
    /**
     * Static, so the index stored by setDefaultIndex is shared by every instance of this dialog.
     */
    static int m_iDefaultIndex = 0;

    public DefinedNameTabDlg(JBook bk) throws F1Exception
    {
        super(bk, true, Resources.rscDefinedNameTabDlg);
        // Disabled as well as hidden, so the button cannot fire even if it is shown again.
        getApplyButton().setEnabled(false);
        getApplyButton().setVisible(false);

        addTab (new DefinedNameTab(this, Resources.rscDefinedNameTab, (short) 0));
        addTab (new DefinedNameTab(this, Resources.rscVirtualNameTab, (short) 4096));
    }

    protected UndoableEdit createUndoableEdit () throws F1Exception
    {
        return null;
    }


    protected void    setDefaultIndex(int i)  { m_iDefaultIndex = i; }
    protected int     getDefaultIndex()       { return m_iDefaultIndex; }

// For invoking okClicked() externally.
    void doOk() { okClicked(); }

} // end class DefinedNameTabDlg
