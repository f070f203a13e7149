package com.f1j.swing.ui.ss;

import com.f1j.ss.BookModelImpl;
import com.f1j.ss.TAreaConst;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.F1Exception;

import javax.swing.JComponent;

/**
  This class manages the dialog for the "Delete" command, which prompts
  the user to specify how the selected cells are deleted.
*/
public class DeleteDlg extends Dialog
{
    public DeleteDlg(JBook bk) throws F1Exception
    {
        this(bk, 1073741864);
    }

    protected DeleteDlg(JBook bk, int nCaption) throws F1Exception
    {
        // Both checks run in the constructor, so a protected sheet or a selection count other than
        // one aborts before the dialog exists.
        super(bk, true, 1073741862, nCaption);
        checkSheetProtected();          // throws F1Exception
        check4OnlyOneSelection();       // throws F1Exception
    }

// internal methods
    protected JComponent getFocusControl()
    {
        return(getJRadioButton(1073872945));
    }

    public void init()
    {
        // Preselects the second radio button, which set() maps to direction 2.
        getResourceManager().setRadioGroupSelection(Resources.ctlHoriz, 1);
    }

    public void set() throws java.lang.Throwable
    {
        // Radio index 0, 1 and 2 map to directions 1, 2 and 3; any other index falls through to 4.
        short dir;
        // map the selected radio button to the delete direction
        switch (getResourceManager().getRadioGroupSelection(Resources.ctlHoriz))
        {
        case 0 :
            dir = 1;
            break;
        case 1 :
            dir = 2;
            break;
        case 2 :
            dir = 3;
            break;
        default :
            dir = 4;
            break;
        }

        BookModelImpl bkm = (BookModelImpl)m_jBook.getBookModel();
        call(bkm.selection().getAreaConst(0), dir);
    }

// internal(package) methods
    void call(TAreaConst area, short dir) throws F1Exception
    {
        // The undo edit is fired before deleteRange so it captures the sheet as it was before the
        // delete.
        fireUndoableEdit(createUndoableSheetEdit(Resources.rscUndoDelete));

        BookModelImpl bkm = (BookModelImpl)m_jBook.getBookModel();
        bkm.action().deleteRange(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), dir);
    }

} // end class DeleteDlg
