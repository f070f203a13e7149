package com.f1j.swing.ui.ss;

import com.f1j.ss.FindReplaceInfo;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.GridManager;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.Locale;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
  This class manages the non modal dialog for "Find".
  find() looks up the next cell matching the text in m_txtFind,
  findNext() also makes that cell the active cell.
*/
public class FindDlg extends Dialog
{
    JTextField      m_txtFind;
    private
    JComboBox       m_cboSearch
                   ,m_cboLookIn;
    private
    JCheckBox       m_chkMatchCase
                   ,m_chkMatchWidth
                   ,m_chkEntire;
    private
    JButton         m_btnFindNext
                   ,m_btnClose;
    protected
    JButton			m_btnReplace;


    /**
     * Static, so the last search options carry over to the next FindDlg and ReplaceDlg; they are
     * saved only by close() and replace().
     */
    private static String m_FindText = "";
    /**
     * Look In starts at index 1, which getFlags leaves without the 8 flag.
     */
    private static int m_iSearch = 0, m_iLookIn = 1;
    private static boolean m_bMatchCase, m_bMatchWidth, m_bEntire;

    FindReplaceInfo m_frInfo;
    GridManager     m_gm;

    Group m_group;

    public FindDlg(JBook bk)
    {
        this(bk, 1073741865);     // defaults
    }

    public FindDlg(JBook bk, int nCaption)
    {
        // false == non modal
        super(bk, false, nCaption, Resources.rscFindReplaceDlg);
        m_group = bk.getBook().getGroup();
    }

    // set up the fields in the dlg
    protected void initLayout()
    {
        super.initLayout();
        m_txtFind       = getJTextField(Resources.ctlFindWhat);
        m_cboSearch     = getJComboBox(Resources.ctlSearch);
        m_cboLookIn     = getJComboBox(1073872954);
        m_chkMatchCase  = getJCheckBox(Resources.ctlMatchCase);
        m_chkMatchWidth  = getJCheckBox(Resources.ctlMatchWidth);
        m_chkEntire     = getJCheckBox(Resources.ctlEntireCells);
        m_btnFindNext   = getJButton(Resources.ctlFindNext);
        m_btnClose      = getJButton(Resources.ctlClose);
        m_btnReplace    = getJButton(Resources.ctlReplace);

        getResourceManager().addComboBoxItems(Resources.ctlSearch, Resources.rscSearchOptions);
        getResourceManager().addComboBoxItems(1073872954, Resources.rscLookInOptions);

        m_txtFind.setText(m_FindText);
        m_chkMatchCase.setSelected(m_bMatchCase);
        m_chkMatchWidth.setSelected(m_bMatchWidth);
        m_chkEntire.setSelected(m_bEntire);

        m_cboSearch.setSelectedIndex(m_iSearch);
        m_cboLookIn.setSelectedIndex(m_iLookIn);

        // Enter runs Find Next, not OK.
        getRootPane().setDefaultButton(m_btnFindNext);  // Enter triggers Find Next

        boolean okCJK = Locale.usesCJKCodePage(m_group.getUILocale()) || Locale.usesCJKCodePage(m_group.getFormatLocale());
        // Match Width appears only when the UI or format locale uses a CJK code page, yet its
        // stored state still feeds getFlags.
        m_chkMatchWidth.setVisible(okCJK);
    }// ------------------------------------------------end of initLayout

    // process incoming Events
    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();

        if (src == m_btnFindNext)
        {
            findNext();
        }// ------------------------------------btnFindNext
        else if (src == m_btnClose)
        {
            close();
        }
        else if (src == m_btnReplace)
        {
            replace();
        }
    }// ----------------------------------------end of actionPerformed

    // internal methods
    protected JComponent getFocusControl()
    {
        return(m_txtFind);
    }// ----------------------------------end of getFocusControl

    void close()
    {
        setDefaults();
        dispose();
    }// ----------------------------------end of close

    // construct an int from the keys/states of all the dlg options.
    int getFlags()
    {
        int ret = 0;

        // search by rows or by columns
        int i = m_cboSearch.getSelectedIndex();

        if (i == 1)
        {
            ret += 4;
        }

        // search this sheet or the workbook ?
        i = m_cboLookIn.getSelectedIndex();

        if (i == 0)
        {
            ret += 8;
        }

        boolean bCheck;

        bCheck = m_chkMatchCase.isSelected();
        if (bCheck)
        {
            ret += 1;
        }

        bCheck = m_chkMatchWidth.isSelected();
        if (bCheck)
        {
            ret += 32;
        }

        bCheck = m_chkEntire.isSelected();
        if (bCheck)
        {
            ret += 2;
        }

        return(ret);
    }// ----------------------------------end of getFlags

    // call book model to find, get its result.
    boolean find() throws F1Exception
    {
        //call the book method
        m_frInfo = this.m_bookModel.findNext(m_txtFind.getText(), getFlags());

        // Null from findNext means no match was found.
        return(m_frInfo != null);
    }// ----------------------------------end of find

    // call book model to find, get its result and move the active cell.
    void findNext()
    {
        //call the BookModel method.
        try
        {
            if (find())
            {
                showInfoCell();
            }
            else
            {
                showMessage(getImplString(1073741871));
            }
        }
        catch (Throwable e)
        {
            showError(e);
        }
    }// ----------------------------------end of findNext

    // set current enable state of controls
    public void init()
    {
        // Disable Replace button only if Sheet is protected.
        boolean en = !m_bookModel.isSheetProtected();
        m_btnReplace.setEnabled(en);
    }// ----------------------------------end of init

    // OK performs Find Next
    protected boolean okClicked()
    {
        findNext();	//do the find
        // Returning true keeps the dialog open after each find.
        return (true);
    }// ----------------------------------end of okClicked

    // key states into statics
    // create and show other dlg
    void replace()
    {
        // Saves the options to the statics first, so the ReplaceDlg that opens next can read them.
        setDefaults();
        ReplaceDlg dlg = new ReplaceDlg(m_jBook);
        dlg.setVisible(true);	//will open new window
        dispose();				// close this dialog
    }// ----------------------------------end of replace

    // bring the found cell's coords into view
    void showInfoCell()
    {
        try
        {
            int row = m_frInfo.getRow();
            int col = m_frInfo.getCol();

            m_bookModel.setActiveCell(row, col);
            m_bookModel.showActiveCell();
        }
        catch (F1Exception e)
        {
        }
    }// ----------------------------------end of showInfoCell

    // Remember what the options are
    private void setDefaults()
    {
        m_FindText = m_txtFind.getText();
        m_iSearch = m_cboSearch.getSelectedIndex();
        m_iLookIn = m_cboLookIn.getSelectedIndex();
        m_bMatchCase = m_chkMatchCase.isSelected();
        m_bMatchWidth = m_chkMatchWidth.isSelected();
        m_bEntire = m_chkEntire.isSelected();
    }// ----------------------------------end of setDefaults
}// ===============================================end of class FindDlg
