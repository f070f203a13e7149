/*
 * Copies the current sheet within the same book. init lists only the current book, lists every
 * sheet name plus one extra final entry, and locks "create copy" on. set copies to the list
 * position that is selected.
 */
package com.f1j.swing.ui.ss;

import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ScrollList;
import com.f1j.util.F1Exception;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class MoveOrCopySheetDlg
    extends Dialog
{
    public MoveOrCopySheetDlg(JBook jb) throws com.f1j.util.F1Exception
    {
        super(jb,true,Resources.rscMoveOrCopySheetDlg);
    }
    protected void initLayout()
    {
        super.initLayout();
        m_cbxBook = (JComboBox)getCtrl(1073873000);
        m_lstSheets   = getScrollList(Resources.ctlBeforeSheet);
        m_chkCreateCopy = getCheckBox(Resources.ctlCreateCopy);
    }
    public void init()
    {
        try
        {
            // The book combo only ever holds the current book, preselected at index 0.
            m_cbxBook.addItem(m_jBook.getBook().getName());
            m_cbxBook.setSelectedIndex(0);
// fill 'Sheets in:' control with sheets
            for(int i=0;i<m_jBook.getNumSheets();i++)
            {

                m_lstSheets.addItem(m_jBook.getSheetName(i));
            }
            // The extra entry after the sheet names has index getNumSheets(), so it is the
            // position past the last sheet.
            m_lstSheets.addItem(getImplString(1073741913));
            m_lstSheets.setSelectedIndex(0);
            // The copy box is checked and disabled, so the dialog always copies rather than moves.
            m_chkCreateCopy.setSelected(true);
            m_chkCreateCopy.setEnabled(false);
        }
        catch(F1Exception e)
        {
            e.printStackTrace();
        }
    }
    protected JComponent getFocusControl()
    {
        return m_lstSheets;
    }
    public void set() throws Throwable
    {
        // The selected list index is passed as the copy's position, and the copy uses the book's
        // selected range.
        m_jBook.copySheet( m_lstSheets.getSelectedIndex(), m_jBook.getSelectedRange());
    }
    private ScrollList m_lstSheets;
    private JComboBox m_cbxBook;
    private JCheckBox m_chkCreateCopy;
}
