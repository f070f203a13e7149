/*
 * A dialog that jumps to a reference. A RefEdit field is built when the dialog layout asks for its
 * custom control, and set selects the formula entered there and scrolls to the active cell.
 */
package com.f1j.swing.ui.ss;

import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.engine.ss.RefEdit;
import com.f1j.util.RscDialog;

import javax.swing.JComponent;

public class GotoDlg
    extends Dialog
{
    public GotoDlg(JBook jb)
    {
        super(jb,true,1073741875);
    }
    protected void initLayout()
    {
        super.initLayout();
    }
    public JComponent createCustomControl( RscDialog descr)
    {
        // Only the descriptor with this ID gets the RefEdit; every other custom control falls back
        // to the base dialog.
        if( descr.m_nID == 1073872966)
            {
            m_reGoto = new RefEdit(m_bookModel,1074792455);
            return m_reGoto;
            }
        else
            {
            return super.createCustomControl( descr);
            }
    }
    protected JComponent getFocusControl()
    {
        // This stays null until createCustomControl has built the RefEdit.
        return m_reGoto;
    }
    public void init()
    {
    }
    public void set() throws Throwable
    {
        // The field's formula text becomes the new selection, and showActiveCell then brings the
        // active cell into view.
        m_bookModel.setSelection(m_reGoto.getFormula());
        m_bookModel.showActiveCell();
    }
    private RefEdit m_reGoto;
}
