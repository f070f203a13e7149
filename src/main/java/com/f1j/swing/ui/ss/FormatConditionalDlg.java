/*
 * Edits the list of conditional formats for the selection in a tabbed dialog whose first tab is a
 * TabConditions and whose font, border and fill tabs edit the current entry's cell format. The
 * list is read from the book model in init and kept in m_conditionalFormats; m_iCurFormatIndex
 * marks the current entry, with -1 meaning none. Adding or deleting rebuilds the array and calls
 * initFormats to repoint the tabs, and afterSetTabs stores the current cell format and writes the
 * whole list back.
 */
package com.f1j.swing.ui.ss;

import com.f1j.mvc.UndoableEdit;
import com.f1j.ss.BookModel;
import com.f1j.ss.CellFormat;
import com.f1j.ss.ConditionalFormat;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.F1Exception;

public class FormatConditionalDlg extends TabDialog
{
    private static int m_iDefaultIndex = 0;
    private ConditionalFormat[] m_conditionalFormats;
    private CellFormat m_curCellFormat;
    /**
     * -1 when the list is empty; getCurConditionalFormat then returns a new format that is not in
     * the list.
     */
    private int m_iCurFormatIndex;
    private TabFont m_tabFont;
    private TabBorder m_tabBorder;
    private TabFill m_tabFill;

    public FormatConditionalDlg(JBook bk)
    {
        super(bk, true, Resources.rscConditionalFormatDlg);
        addTab (new TabConditions(this));
        addTab (m_tabFont = new TabFont(this, null, true));
        addTab (m_tabBorder = new TabBorder(this, null));
        addTab (m_tabFill = new TabFill(this, null));
    }

    protected int getDefaultIndex() { return 0; }

    protected void setDefaultIndex(int i)  { m_iDefaultIndex = i; }

    public void init()
    {
        try
        {
            BookModel bookModel = getBookModel();
            m_conditionalFormats = bookModel.getConditionalFormats();
            int count = m_conditionalFormats.length;
            // An empty list starts with index -1, which disables every tab after the first.
            int iActiveFormat = count > 0 ? 0 : -1;
            boolean bAddTabs = false;
            boolean bEnableTabs = false;
            initFormats(iActiveFormat, bAddTabs, bEnableTabs);
        }
        catch (F1Exception ignore)
        {
        }
    }

    protected UndoableEdit createUndoableEdit () throws F1Exception
    {
        return com.f1j.ss.UndoableEdit.getRegionEdit (getJBook().getSSView(),
                                            getResourceString (Resources.rscUndoFormatCells));
    }

    protected void afterSetTabs ()
    {
        try
        {
        // ----- will throw exception if not ok
            checkAllowedSelectionAction(4);
            setCellFormat();
            getBookModel().setConditionalFormats(m_conditionalFormats);
        }// ------------------------------end of try
        catch (Throwable e)
        {
            showError(e);
        }
    }// ---------------------------------------end of afterSetTabs

    void addConditionalFormat()
    {
        int nOldCount = getConditionalFormatCount();
        ConditionalFormat[] cfs = new ConditionalFormat[nOldCount + 1];
        // Example: with 2 formats the new array holds 3, the new format goes to index 2 and
        // becomes current.
        System.arraycopy(m_conditionalFormats, 0, cfs, 0, nOldCount);
        cfs[nOldCount] = createFormat();
        m_conditionalFormats = cfs;
        boolean bAddTabs = true;
        boolean bEnableTabs = true;
        // Passing true first saves edits from modified tabs into the format current before the
        // switch, because updateCellFormats runs before m_iCurFormatIndex changes.
        initFormats(nOldCount, bAddTabs, bEnableTabs);
    }

    void deleteCurConditionalFormat()
    {
        int nOldCount = getConditionalFormatCount();
        m_conditionalFormats[m_iCurFormatIndex] = null;
        ConditionalFormat[] cfs = new ConditionalFormat[nOldCount - 1];
        int j = 0;
        for (int i = 0; i < nOldCount; i++)
        {
            ConditionalFormat cf = m_conditionalFormats[i];
            if (cf != null)
            {
                cfs[j++] = cf;
            }
        }
        m_conditionalFormats = cfs;
        // Example: deleting index 0 of 3 gives -1, which becomes 0 because 2 formats remain;
        // deleting the only format leaves -1 and disables the editing tabs.
        int nNewIndex = m_iCurFormatIndex - 1;
        if (nNewIndex == -1 && getConditionalFormatCount() > 0)
        {
            nNewIndex = 0;
        }
        // The tabs were editing the deleted format, so their pending changes are not saved.
        boolean bAddTabs = false;
        boolean bEnableTabs = true;
        initFormats(nNewIndex, bAddTabs, bEnableTabs);
    }

    ConditionalFormat getCurConditionalFormat()
    {
        // With index -1 this builds a fresh format on each call, so writes to it are not kept in
        // the list.
        return m_iCurFormatIndex >= 0 ? m_conditionalFormats[m_iCurFormatIndex] : createFormat();
    }

    int getConditionalFormatCount()
    {
        return m_conditionalFormats.length;
    }

    int getCurConditionalFormatIndex()
    {
        return m_iCurFormatIndex;
    }

    void initFormats(int nActive, boolean bUpdateCellFormats, boolean bMarkAll)
    {
        if (bUpdateCellFormats)
        {
            updateCellFormats();
        }
        m_iCurFormatIndex = nActive;
        ConditionalFormat curFormat = getCurConditionalFormat();
        m_curCellFormat = curFormat.getCellFormat();
        // The font, border and fill tabs all receive the same m_curCellFormat object.
        m_tabFont.setFormat(m_curCellFormat.font());
        m_tabBorder.setFormat(m_curCellFormat);
        m_tabFill.setFormat(m_curCellFormat);
        if (bMarkAll)
        {
            markAllTabsForInit();
        }
        // enable/disable tabs.
        int nTabCount = getTabCount();
        // Starts at 1 so the first tab, which manages the list, stays enabled.
        for (int i = 1; i < nTabCount; i++)
        {
            Tab tab = (Tab)getTab(i);
            enableTab(tab, nActive != -1);
        }
    }

    private void setCellFormat()
    {
        try
        {
            getCurConditionalFormat().setCellFormat(m_curCellFormat);
        }
        catch (F1Exception ignore)
        {
        }
    }

    private void updateCellFormats()
    {
        int nTabCount = getTabCount();
        // A failing tab's set is ignored so the remaining modified tabs are still applied.
        for (int i = 0; i < nTabCount; i++)
        {
            Tab tab = (Tab)getTab(i);
            if (tab.isModified())
            {
                try
                {
                    tab.set();
                }
                catch (Throwable ignore)
                {
                }
            }
        }
        setCellFormat();
    }

    private ConditionalFormat createFormat()
    {
        BookModel bookModel = getBookModel();
        // The new format is tied to the active sheet but is not added to the list here.
        return new ConditionalFormat(bookModel.getBook().getSheet(bookModel.getSheet()));
    }
}// =================================================end of class FormatConditionalDlg
