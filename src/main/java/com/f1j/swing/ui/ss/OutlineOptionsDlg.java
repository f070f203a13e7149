/*
 * A dialog that shows and edits whether outline summary rows and columns come before their detail.
 * init loads both flags from the book model into checkboxes, and set writes them back.
 */
package com.f1j.swing.ui.ss;

import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;

import javax.swing.JCheckBox;

public class OutlineOptionsDlg
    extends Dialog
{
    public OutlineOptionsDlg(JBook jb)
    {
        super( jb, true, Resources.rscOutlineOptionsDlg);
    }

    protected void initLayout()
    {
        super.initLayout();
        m_chkRowSumm = getJCheckBox( Resources.ctlRowSummaries);
        m_chkColSumm = getJCheckBox( Resources.ctlColSummaries);
    }

    public void init()
    {
        m_chkRowSumm.setSelected( m_bookModel.isRowSummaryBeforeDetail());
        m_chkColSumm.setSelected( m_bookModel.isColSummaryBeforeDetail());
    }

    public void set() throws Throwable
    {
        // Each checkbox maps directly to its own book model flag.
        m_bookModel.setRowSummaryBeforeDetail( m_chkRowSumm.isSelected());
        m_bookModel.setColSummaryBeforeDetail( m_chkColSumm.isSelected());
    }
    private JCheckBox m_chkRowSumm;
    private JCheckBox m_chkColSumm;
}
