/*
 * Builds the Format Cells tabbed dialog. The constructor checks the page mask, then captures
 * either the selection's common format while a cell is being edited or the cell format otherwise;
 * initFormat sets only one of m_cellFormat and m_selectionFormat, and that choice, with header
 * selection and sheet protection, decides which requested tabs are added. The tabs edit the
 * captured format, and afterSetTabs writes it back to the book model, asking first if merged cells
 * would lose data.
 */
package com.f1j.swing.ui.ss;

import com.f1j.mvc.UndoableEdit;
import com.f1j.paint.FontFormat;
import com.f1j.ss.BookModel;
import com.f1j.ss.BookModelImpl;
import com.f1j.ss.CellFormat;
import com.f1j.ss.SelectionFormat;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.F1Exception;

/**
    This class manages the dialog for the "Format Cells..." command.
*/
public class FormatCellsDlg extends TabDialog
{
    /**
     * Static, so the last index stored through setDefaultIndex is shared by every FormatCellsDlg.
     */
    static int m_iDefaultIndex = 0;

    public static final int kNumberPage     = 1;
    public static final int kAlignmentPage  = 2;
    public static final int kFontPage       = 4;
    public static final int kBorderPage     = 8;
    public static final int kFillPage       = 16;
    public static final int kProtectionPage = 32;
    public static final int kValidationPage = 64;
    /**
     * 1+2+4+8+16+32+64 = 127, so this mask requests every page.
     */
    public static final int kAllPages       = 127;

    private CellFormat      m_cellFormat;
    private SelectionFormat m_selectionFormat;


    public FormatCellsDlg(JBook bk) throws F1Exception
        { this(bk, FormatCellsDlg.kAllPages); }

    public FormatCellsDlg (JBook bk, int nPageMask) throws F1Exception
        { this(bk, nPageMask, true); }

    public FormatCellsDlg (JBook bk, int nPageMask, boolean bModal) throws F1Exception
    {
        super(bk, bModal, Resources.rscFormatCellsDlg);

        checkPages(1, nPageMask, FormatCellsDlg.kAllPages);

        initFormat();

        boolean bSheetProtected = bk.isAnySelectedSheetProtected();
        // bHeader is true only when no row, column or top-left header is selected.
        boolean bHeader = !isAnyHeaderSelected();
        // bCell is false while a cell is being edited, since initFormat then leaves m_cellFormat
        // null.
        boolean bCell = isCellFormat();

        // Example: a mask of kFontPage | kFillPage (20) while editing adds only the font tab,
        // because the fill tab also needs bCell.
        if ((nPageMask & FormatCellsDlg.kNumberPage) != 0 && bCell && bHeader)
        {
            addTab(new TabNumber(this, m_cellFormat.number()));
        }

        if ((nPageMask & FormatCellsDlg.kAlignmentPage) != 0 && bCell)
        {
            addTab(new TabAlignment(this, m_cellFormat.align()));
        }

        if ((nPageMask & FormatCellsDlg.kFontPage) != 0)
        {
            addTab(new TabFont(this, font(), false));
        }

        if ((nPageMask & FormatCellsDlg.kBorderPage) != 0 && bCell)
        {
            addTab(new TabBorder(this, m_cellFormat));
        }

        if ((nPageMask & FormatCellsDlg.kFillPage) != 0 && bCell)
        {
            addTab(new TabFill(this, m_cellFormat));
        }

        // Protection and validation also require that no selected sheet is protected.
        if ((nPageMask & FormatCellsDlg.kProtectionPage) != 0 &&
                bHeader && bCell && !bSheetProtected)
        {
            addTab(new TabProtection(this, m_cellFormat.protection()));
        }

        if ((nPageMask & FormatCellsDlg.kValidationPage) != 0 &&
                bHeader && bCell && !bSheetProtected)
        {
            addTab(new TabValidation(this, m_cellFormat));
        }
    }// ---------------------------------------end of constructor

    protected void  setDefaultIndex(int i)  { m_iDefaultIndex = i; }
    protected int   getDefaultIndex()       { return(m_iDefaultIndex); }

    protected void afterSetTabs()
    {
        BookModel bkm;
        try
        {
                bkm = getBookModel();
                // In selection-format mode the selection-action and merged-cell checks are skipped
                // and only the selection format is applied.
                if (isCellFormat())
                {
                // will throw exception if not ok
                checkAllowedSelectionAction(4);

                // If merging would drop cell contents, answer 1 marks short attribute 34 undefined
                // and applies the rest, answer 2 leaves without applying anything, and any other
                // answer applies the format unchanged.
                if (m_cellFormat.wouldMergedCellsLoseData(
                    ((BookModelImpl)bkm.getBookModelImpl()).action()))
                {
                    Resources rc = Resources.getResources(this.getJBook().getBook().getGroup());
                    int iRes = showConfirm(rc.getString(0x40000000), 1);
                    switch (iRes)
                    {
                    case 1:
                        m_cellFormat.setUndefined((short) 34, true);
                        break;

                    case 2:
                        return;
                        default:
                    }
                }
                bkm.setCellFormat(m_cellFormat);
                }
                else
                {
                    bkm.setSelectionFormat(m_selectionFormat);
                }
        }// ------------------------------end of try
        catch (Throwable e)
        {
            // Failures are shown through showError, and nothing after the failing step is applied.
            showError(e);
        }
    }// ---------------------------------------end of afterSetTabs

    protected UndoableEdit createUndoableEdit () throws F1Exception
    {
        // Only cell-format changes get a region undo edit; selection formatting during cell
        // editing returns null.
        if (isCellFormat())
        {
            return com.f1j.ss.UndoableEdit.getRegionEdit (getJBook().getSSView(),
                                                getResourceString (Resources.rscUndoFormatCells));
        }
        else
        {
            return null;
        }
    }// ---------------------------------------end of createUndoableEdit

    private FontFormat font()
    {
        return isCellFormat() ? m_cellFormat.font() : m_selectionFormat.font();
    }// ---------------------------------------end of font

    /**
     * The choice is made once, at construction; isCellFormat, font and createUndoableEdit all
     * follow it.
     */
    private void initFormat()
    {
        BookModel bkm = getBookModel();

        // ----- if editing, use selection format
        if (bkm.getSSView().getEditInfo() != null)
        {
            m_selectionFormat = bkm.getSelectionFormat(); // get common format of selection
        }
        else
        {
            m_cellFormat = bkm.getCellFormat();
        }
    }// ---------------------------------------end of initFormat

    private boolean isCellFormat() {return m_cellFormat != null;}// ------end of isCellFormat

    private boolean isAnyHeaderSelected()
    {
        BookModel bkm = getBookModel();

        return bkm.isRowHeaderSelected() || bkm.isColHeaderSelected() ||
                bkm.isTopLeftHeaderSelected();
    }// ---------------------------------------end of isAnyHeaderSelected
}// =================================================end of class FormatCellsDlg
