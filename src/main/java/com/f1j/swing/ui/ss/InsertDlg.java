/*
 * A dialog for inserting cells. It reuses the delete dialog with a different resource ID and
 * inserts the chosen range with the given shift mode.
 */
package com.f1j.swing.ui.ss;

import com.f1j.ss.BookModelImpl;
import com.f1j.ss.TAreaConst;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.F1Exception;

public class InsertDlg
    extends DeleteDlg
{
    public InsertDlg( JBook theBook) throws F1Exception
    {
        super( theBook, 1073741863);
    }

    void call( TAreaConst rangeToInsert, short nShiftMode) throws F1Exception
    {
        // The undo record is fired before insertRange runs, and the insertion works on the block's
        // four corners.
        fireUndoableEdit( createUndoableSheetEdit( Resources.rscUndoInsert));
        ((BookModelImpl)(m_jBook.getBookModel())).action().insertRange(
                                                       rangeToInsert.getRow1(),
                                                       rangeToInsert.getCol1(),
                                                       rangeToInsert.getRow2(),
                                                       rangeToInsert.getCol2(),
                                                       nShiftMode);
    }
}
