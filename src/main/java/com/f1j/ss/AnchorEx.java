/*
 * Extends Anchor with hooks for cell-level edits, each given the affected cell or rectangle:
 * locked-cell, array-formula and multi-sheet edit checks that may throw DataConflictException, and
 * entry, format and paste callbacks that return a boolean.
 */
package com.f1j.ss;

import com.f1j.util.F1Exception;

public interface AnchorEx extends Anchor {    
	
    void checkLocked(int nRow1, int nCol1, int nRow2, int nCol2, boolean bVerify) throws com.f1j.ss.DataConflictException;
    void checkNewArrayFormula(int nRow1, int nCol1, int nRow2, int nCol2) throws com.f1j.ss.DataConflictException;
    void checkMultiSheetCellEdit(int nRow1, int nCol1, int nRow2, int nCol2) throws com.f1j.ss.DataConflictException;
    boolean onEntry(int nRow, int nCol, Entry entry, boolean bPasteSingle) throws F1Exception;
    boolean onFormat(int nRow1, int nCol1, int nRow2, int nCol2, CellFormat cellFormat) throws com.f1j.ss.DataConflictException;
    boolean onEditPaste(int nRow1, int nCol1, int nRow2, int nCol2, boolean bDontStopThemCalling) throws com.f1j.ss.DataConflictException;
    boolean onEditPasteSpecial(int nRow1, int nCol1, int nRow2, int nCol2, short eFlags) throws com.f1j.ss.DataConflictException;

}
