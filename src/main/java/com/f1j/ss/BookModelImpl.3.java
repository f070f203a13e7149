package com.f1j.ss;
import com.f1j.drawing.ShapeImpl;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;

import java.awt.Point;

/**
 *
 * BookModelImpl implements a Spreadsheet Model for JSS
 *
 */
public class BookModelImpl implements BookModel {
    /**
     * These fields are transient, so they are null after Java deserialization until they are
     * assigned again. Every method below that dereferences them depends on that.
     */
    transient View m_ssView;
    transient Controller m_ssController;

    public int getRowHeight(int row) throws F1Exception {
        // The row is validated before the lock is taken, so an invalid row never acquires it.
        Helpers.checkRow(row);

        getLock();
        try {
            SheetImpl sheet = sheetImpl();
            // rows with pending height updates are brought up to date through the painter
            if (row >= sheet.m_nUpdateHeightRow1 && row <= sheet.m_nUpdateHeightRow2) {
                m_ssView.getPainter(m_ssView.getActivePane(), 40);
            }
            return sheet().getRowHeight(row);
        } finally {
            releaseLock();
        }
    }

    public int getRowOutlineLevel(int row) throws F1Exception {
        Helpers.checkRow(row);

        getLock();
        try {
            return sheet().getRowOutlineLevel(row);
        } finally {
            releaseLock();
        }
    }

    public String getRowText(int row) throws F1Exception {
        Helpers.checkRow(row);

        getLock();
        try {
            return sheet().getRowText(row);
        } finally {
            releaseLock();
        }
    }

    public GRObject getSelectedObject(int i) throws F1Exception {
        getLock();
        try {
            ShapeImpl shape = getDrawingSelection().getSelection(i);
            // An empty slot at index i raises an exception through throwException, so the
            // ClientDataImpl cast below is only reached with a shape.
            if (shape == null)
                throwException((short) 38);
            ClientDataImpl cd = (ClientDataImpl) shape.m_cd;
            return cd.getGRObject();
        } finally {
            releaseLock();
        }
    }

    public int getSelectedObjectCount() {
        getLock();
        try {
            // The count comes from the drawing model's view selection, not from
            // getDrawingSelection() as used by getSelectedObject.
            return getDrawingModelImpl().m_view.getSelection().getSelectionCount();
        } finally {
            releaseLock();
        }
    }

    public Range getSelectedRange() // Does not throw SelectionException
    {
        return getSelectedRange(null);
    }

    public Range getSelectedRange(Range range) {
        getLock();
        try {
            // A null range is allowed: RangeImpl.fromAPI is given it as is, and a null internal
            // range makes getSelectedRangeImpl allocate a new one.
            return getSelectedRangeImpl(RangeImpl.fromAPI(range)).getRangeAPI();
        } finally {
            releaseLock();
        }
    }

    public RangeImpl getSelectedRangeImpl() // Does not throw SelectionException
    {
        return getSelectedRangeImpl(null);
    }

    public RangeImpl getSelectedRangeImpl(RangeImpl range)// Does not throw SelectionException
    {
        getLock();
        try {
            // A caller-supplied range is reused and overwritten in place. Passing null allocates a
            // new one bound to the view's group, so callers may keep or discard the result.
            RangeImpl rangeinternal = range;
            if (rangeinternal == null) {
                rangeinternal = new RangeImpl(this.m_ssView.getGroup());
            }
            // The range is cleared before the selection is copied in, so nothing from the caller's
            // earlier contents survives the copy.
            rangeinternal.clear();
            rangeinternal.copy(this.m_ssView.getSelection(), getBook().getNullCopyInfo());
            // The sheet set is filled after the copy, so the result reflects the selected sheets
            // as well as the selected areas.
            m_ssView.getSheets(rangeinternal);

            return rangeinternal;
        } finally {
            releaseLock();
        }
    }

    public RangeRef getSelection(int nSelection) throws F1Exception {
        getLock();
        try {
            com.f1j.ss.Selection sel = selection();
            // Valid indexes run from 0 to getAreaCount() - 1. Anything else raises
            // InvalidArgumentException before an area is read.
            if (nSelection < 0 || nSelection >= sel.getAreaCount()) {
                throw new com.f1j.util.InvalidArgumentException();
            }
            return new RangeRef(sel.getAreaConst(nSelection), m_ssView.getSheet());
        } finally {
            releaseLock();
        }
    }

    public String getSelection() {
        getLock();
        try {
            com.f1j.ss.Selection sel = selection();
            // This differs from getSelectionLocal only in the locale info passed to areasToText.
            return sel.areasToText(bookImpl().getGroup().getBasicLocaleInfo(536870912)).toString();
        } finally {
            releaseLock();
        }
    }

    public int getSelectionCount() {
        getLock();
        try {
            return selection().getAreaCount();
        } finally {
            releaseLock();
        }
    }

    public CalcFormula getSelectionFormula() throws F1Exception {
        getLock();
        try {
            return ((BookImpl) getBook()).getCalcEngine().regionToFormula(selection());
        } finally {
            releaseLock();
        }
    }

    public boolean isSelectionFormatUsed() {
        getLock();
        try {
            View v = getSSView();
            // Format use is reported when a cell is being edited, when drawing objects are
            // selected, or when every sheet in the action's range allows action type 4.
            return v.getEditInfo() != null
                    || v.getSelection().isDrawingSelection()
                    || isAllowedSheetAction(4);
        } finally {
            releaseLock();
        }
    }

    public SelectionFormat getSelectionFormat() {
        getLock();
        try {
            SelectionFormatImpl selFormat = new SelectionFormatImpl(getSSView());
            selFormat.put();
            return selFormat;
        } finally {
            releaseLock();
        }
    }

    public void setSelectionFormat(SelectionFormat selFormat) {
        getLock();
        try {
            SelectionFormatImpl selFormatObj = (SelectionFormatImpl) selFormat;
            // The undoable edit is taken before get() applies the format and fired only
            // afterwards. The argument must be a SelectionFormatImpl, or the cast throws
            // ClassCastException.
            com.f1j.mvc.UndoableEdit undoableEdit = selFormatObj.getUndoableEdit();
            selFormatObj.get();
            getSSController().fireUndoableEdit(undoableEdit);
        } finally {
            releaseLock();
        }
    }

    public String getSelectionLocal() {
        getLock();
        try {
            com.f1j.ss.Selection sel = selection();
            // This uses the default locale info, whereas getSelection passes an explicit argument
            // to getBasicLocaleInfo.
            return sel.areasToText(bookImpl().getGroup().getBasicLocaleInfo()).toString();
        } finally {
            releaseLock();
        }
    }

    public int getSelEndCol() throws F1Exception {
        getLock();
        try {
            // Area 0 is only read after at least one selected area has been confirmed. The other
            // SelStart and SelEnd getters follow the same rule.
            checkAtLeastOneSelection();
            return selection().getAreaConst(0).getCol2();
        } finally {
            releaseLock();
        }
    }

    public int getSelEndRow() throws F1Exception {
        getLock();
        try {
            checkAtLeastOneSelection();
            return selection().getAreaConst(0).getRow2();
        } finally {
            releaseLock();
        }
    }

    public int getSelStartCol() throws F1Exception {
        getLock();
        try {
            checkAtLeastOneSelection();
            return selection().getAreaConst(0).getCol1();
        } finally {
            releaseLock();
        }
    }

    public int getSelStartRow() throws F1Exception {
        getLock();
        try {
            checkAtLeastOneSelection();
            return selection().getAreaConst(0).getRow1();
        } finally {
            releaseLock();
        }
    }

    public int getSheet() {
        getLock();
        try {
            return sheet().getSheetNumber();
        } finally {
            releaseLock();
        }
    }

    public String getSheetName(int sheet) throws F1Exception {
        getLock();
        try {
            return checkSheet(sheet).getName();
        } finally {
            releaseLock();
        }
    }

    public SheetViewInfo getSheetViewInfo() {
        getLock();
        try {
            return m_ssView.getSheetViewInfo();
        } finally {
            releaseLock();
        }
    }

    public short getShowHScrollBar() {
        getLock();
        try {
            return sheetViewInfo().getShowHScrollbar();
        } finally {
            releaseLock();
        }
    }

    public short getShowSelections() {
        getLock();
        try {
            return sheetViewInfo().getShowSelections();
        } finally {
            releaseLock();
        }
    }

    public short getShowTabs() {
        getLock();
        try {
            return bookViewInfo().getShowTabs();
        } finally {
            releaseLock();
        }
    }

    public short getShowVScrollBar() {
        getLock();
        try {
            return sheetViewInfo().getShowVScrollbar();
        } finally {
            releaseLock();
        }
    }

    public boolean getSplitPos(Point pos) {
        getLock();
        try {
            // Results are written into the caller's Point, which must not be null. The return
            // value is the frozen flag, not a success indicator.
            pos.x = sheetViewInfo().m_split.x;
            pos.y = sheetViewInfo().m_split.y;
            return sheetViewInfo().m_bFrozen;
        } finally {
            releaseLock();
        }
    }

    public Controller getSSController() {
        // This accessor takes no lock and returns the field as is.
        return m_ssController;
    }

    public View getSSView() {
        // This accessor takes no lock and returns the field as is.
        return m_ssView;
    }

    public String getTabbedText(int firstRow, int firstCol, int lastRow, int lastCol,
            boolean useExactValues) throws F1Exception {
        getLock();
        try {
            Helpers.checkRowsAndCols(firstRow, firstCol, lastRow, lastCol);
            // The recalc check runs before the clip text is built, so the text reflects the book
            // after any pending recalculation.
            book().checkRecalc();
            return sheetImpl().getClipText(firstRow, firstCol, lastRow, lastCol, useExactValues);
        } finally {
            releaseLock();
        }
    }

    public String getText(int row, int col) throws F1Exception {
        Helpers.checkRowAndCol(row, col);
        getLock();
        try {
            // The text is built in the buffer from getAPICharBuffer and copied to a String while
            // the lock is still held.
            CharBuffer ret = getAPICharBuffer();
            sheetImpl().getText(row, col, true, ret);
            return ret.toString();
        } finally {
            releaseLock();
        }
    }

    public String getText(int sheet, int row, int col) throws F1Exception {
        Helpers.checkRowAndCol(row, col);
        getLock();
        try {
            CharBuffer ret = getAPICharBuffer();
            SheetImpl sheetImpl = (SheetImpl) checkSheet(sheet);
            sheetImpl.getText(row, col, true, ret);
            return ret.toString();
        } finally {
            releaseLock();
        }
    }

    public CellFormat[] getTextFormats() throws F1Exception {
        getLock();
        try {
            // The format runs are computed against the current length of the cell text.
            return CellFormat.getTextFormats(this.action(), getCellText().length());
        } finally {
            releaseLock();
        }
    }

    public int[] getTextFormatPositions() throws F1Exception {
        getLock();
        try {
            // The positions are computed against the current length of the cell text, like
            // getTextFormats.
            return CellFormat.getTextFormatPositions(this.action(), getCellText().length());
        } finally {
            releaseLock();
        }
    }

    public int getTextSelectionEnd() throws F1Exception {
        getLock();
        try {
            return m_ssView.getTextSelectionEnd();
        } finally {
            releaseLock();
        }
    }

    public int getTextSelectionStart() throws F1Exception {
        getLock();
        try {
            return m_ssView.getTextSelectionStart();
        } finally {
            releaseLock();
        }
    }

    public String getTopLeftText() {
        getLock();
        try {
            return sheet().getTopLeftText();
        } finally {
            releaseLock();
        }
    }

    public int getTopRow() throws F1Exception {
        getLock();
        try {
            return m_ssView.getTopRow();
        } finally {
            releaseLock();
        }
    }

    public int getTopRow(int pane) throws F1Exception {
        getLock();
        try {
            checkPane(pane);
            return m_ssView.getTopRow(pane);
        } finally {
            releaseLock();
        }
    }

    public short getType(int row, int col) throws F1Exception {
        getLock();
        try {
            return sheet().getType(row, col);
        } finally {
            releaseLock();
        }
    }

    public short getType(int sheet, int row, int col) throws F1Exception {
        getLock();
        try {
            Sheet sht = checkSheet(sheet);
            return sht.getType(row, col);
        } finally {
            releaseLock();
        }
    }

    public short getType() throws F1Exception {
        getLock();
        try {
            // The active cell is checked before its row and column are used to read the type.
            checkActiveCell();
            return sheet().getType(getActiveRow(), getActiveCol());
        } finally {
            releaseLock();
        }
    }

    public int getViewScale() {
        getLock();
        try {
            return sheetViewInfo().getScale();
        } finally {
            releaseLock();
        }
    }

    public String getWorkbookName() {
        getLock();
        try {
            return book().getName();
        } finally {
            releaseLock();
        }
    }

    public boolean hasDrawing() {
        getLock();
        try {
            View v = getSSView();
            return v.getBook().hasDrawingGroup();
        } finally {
            releaseLock();
        }
    }

    public boolean hasPivotGroup() {
        getLock();
        try {
            View v = getSSView();
            return v.getBook().hasPivotGroup();
        } finally {
            releaseLock();
        }
    }

    public void initWorkbook() throws F1Exception, OutOfMemoryError {
        getLock();
        try {
            book().initBook();
        } finally {
            releaseLock();
        }
    }

    public void insertRange(int row1, int col1, int row2, int col2, short shift) throws F1Exception {
        Helpers.checkRowsAndCols(row1, col1, row2, col2);
        // Only the shift type without the 0x30 bits is validated, but the full value is passed on
        // to insertRange. For example, a shift of 0x31 is checked as 0x01 and then used as 0x31.
        Helpers.checkShiftType((short) (shift & ~0x30));
        getLock();
        try {
            action().insertRange(row1, col1, row2, col2, shift);
        } catch (RuntimeException e) {
            throw new F1Exception(e);
        } finally {
            releaseLock();
        }
    }

    public void insertSheets(int sheet, int count) throws F1Exception {
        getLock();
        try {
            // The prohibition check runs before any sheet is inserted, so a refused insert leaves
            // the book unchanged.
            book().checkProhibited(Integer.MIN_VALUE);
            book().insertSheets(sheet, count);
            // After inserting, the first inserted sheet becomes the active one.
            setSheet(sheet);
        } finally {
            releaseLock();
        }
    }

    public boolean isAllowArrows() {
        getLock();
        try {
            return sheetViewInfo().isAllowArrows();
        } finally {
            releaseLock();
        }
    }

    public boolean isAllowAutoFill() {
        getLock();
        try {
            return sheetViewInfo().isAllowAutoFill();
        } finally {
            releaseLock();
        }
    }

    public boolean isAllowCellTextDlg() {
        getLock();
        try {
            return sheetViewInfo().isAllowCellTextDlg();
        } finally {
            releaseLock();
        }
    }

    public boolean isAllowDelete() {
        getLock();
        try {
            return sheetViewInfo().isAllowDelete();
        } finally {
            releaseLock();
        }
    }

    public boolean isAllowDesigner() {
        getLock();
        try {
            return bookViewInfo().isAllowDesigner();
        } finally {
            releaseLock();
        }
    }

    public boolean isAllowEditHeaders() {
        getLock();
        try {
            return sheetViewInfo().isAllowEditHeaders();
        } finally {
            releaseLock();
        }
    }

    public boolean isAllowFillRange() {
        getLock();
        try {
            return sheetViewInfo().isAllowFillRange();
        } finally {
            releaseLock();
        }
    }

    public boolean isAllowFormulas() {
        getLock();
        try {
            return sheetViewInfo().isAllowFormulas();
        } finally {
            releaseLock();
        }
    }

    public boolean isAllowInCellEditing() {
        getLock();
        try {
            return sheetViewInfo().isAllowInCellEditing();
        } finally {
            releaseLock();
        }
    }

    public boolean isAllowLockedCellsErrMsg() {
        getLock();
        try {
            return sheetViewInfo().isAllowLockedCellsErrMsg();
        } finally {
            releaseLock();
        }
    }

    public boolean isAllowMoveRange() {
        getLock();
        try {
            return sheetViewInfo().isAllowMoveRange();
        } finally {
            releaseLock();
        }
    }

    public boolean isAllowNewShapes() {
        getLock();
        try {
            ((SheetImpl) getSSView().getSheet()).getDrawingClient().checkAllowNewShapes();
            return true;
        } catch (Throwable t) {
            return false;
        } finally {
            releaseLock();
        }
    }

    public boolean isAllowObjSelections() {
        getLock();
        try {
            return sheetViewInfo().isAllowObjectSelections();
        } finally {
            releaseLock();
        }
    }

    public boolean isAllowResize() {
        getLock();
        try {
            return sheetViewInfo().isAllowResize();
        } finally {
            releaseLock();
        }
    }

    public boolean isAllowSelections() {
        getLock();
        try {
            return sheetViewInfo().isAllowSelections();
        } finally {
            releaseLock();
        }
    }

    public boolean isAllowShortcutMenus() {
        getLock();
        try {
            return bookViewInfo().isAllowShortcutMenus();
        } finally {
            releaseLock();
        }
    }

    public boolean isAllowTabs() {
        getLock();
        try {
            return sheetViewInfo().isAllowTabs();
        } finally {
            releaseLock();
        }
    }

    public boolean isAutoRecalc() {
        getLock();
        try {
            return book().isAutoRecalc();
        } finally {
            releaseLock();
        }
    }

    public boolean isBorder() {
        getLock();
        try {
            return bookViewInfo().isBorder();
        } finally {
            releaseLock();
        }
    }

    public boolean isColHeaderSelected() {
        getLock();
        try {
            return selection().isColHeaderSelected();
        } finally {
            releaseLock();
        }
    }

    public boolean isColHidden(int col) throws F1Exception {
        Helpers.checkCol(col);
        getLock();
        try {
            return sheetImpl().isColHidden(col);
        } finally {
            releaseLock();
        }
    }

    public boolean isColSummaryBeforeDetail() {
        getLock();
        try {
            return sheetImpl().m_colInfo.m_bSummaryBeforeDetail;
        } finally {
            releaseLock();
        }
    }

    public boolean isDefaultRowHeightAutomatic() {
        getLock();
        try {
            return sheetImpl().isDefaultRowHeightAutomatic();
        } finally {
            releaseLock();
        }
    }

    public boolean isEnableProtection(int sheet) throws F1Exception {
        // Delegates to isSheetProtected, which takes the lock and validates the index.
        return isSheetProtected(sheet);
    }

    public boolean isEnableProtection() {
        getLock();
        try {
            return sheet().isProtected();
        } finally {
            releaseLock();
        }
    }

    public boolean isSheetProtected(int sheetIndex) throws com.f1j.util.InvalidArgumentException {
        getLock();
        try {
            Sheet sht = checkSheet(sheetIndex);
            return sht.isProtected();
        } finally {
            releaseLock();
        }
    }

    public boolean isSheetProtected() { // Does not throw SelectionException
        getLock();
        try {
            Action action = action();
            action.start();
            // Returns true as soon as one sheet in the action's range is protected. If the action
            // yields no sheets, the result is false.
            for (; action.getNext(); ) {
                if (action.m_sheet.isProtected()) {
                    return true;
                }
            }
            return false;
        } finally {
            releaseLock();
        }
    }

    public boolean isAllowedSheetAction(int sheetIndex, int actionType) throws com.f1j.util.InvalidArgumentException {
        getLock();
        try {
            Sheet sht = checkSheet(sheetIndex);
            return sht.isAllowed(actionType);
        } finally {
            releaseLock();
        }
    }

    public boolean isAllowedSheetAction(int actionType) {
        getLock();
        try {
            Action action = action();
            action.start();
            // Every sheet in the action's range must allow the action type. If the action yields
            // no sheets, the result is true.
            while (action.getNext()) {
                if (!action.m_sheet.isAllowed(actionType)) {
                    return false;
                }
            }
            return true;
        } finally {
            releaseLock();
        }
    }

    public boolean isEnterMovesDown() {
        getLock();
        try {
            return sheetViewInfo().isEnterMovesDown();
        } finally {
            releaseLock();
        }
    }

    /**
     * Returns whether format paint mode is on.
     */
    public boolean isFormatPaintMode() {
        getLock();
        try {
            return controller().isFormatPaintMode();
        } finally {
            releaseLock();
        }
    }

    public boolean isFrozenPanes() {
        getLock();
        try {
            return m_ssView.getSheetViewInfo().m_bFrozen;
        } finally {
            releaseLock();
        }
    }

    public boolean isIterationEnabled() {
        getLock();
        try {
            return book().isIterationEnabled();
        } finally {
            releaseLock();
        }
    }

    public boolean isLogical() throws F1Exception {
        getLock();
        try {
            // The active cell is checked before its row and column are used.
            checkActiveCell();
            return sheetImpl().getLogical(getActiveRow(), getActiveCol(), true);
        } finally {
            releaseLock();
        }
    }

    public boolean isLogical(int row, int col) throws F1Exception {
        Helpers.checkRowAndCol(row, col);
        getLock();
        try {
            return sheetImpl().getLogical(row, col, true);
        } finally {
            releaseLock();
        }
    }

    public boolean isLogical(int sheet, int row, int col) throws F1Exception {
        getLock();
        try {
            // Here the sheet, row and column are all validated inside the lock by checkSheet,
            // unlike the other overloads, which validate row and column before locking.
            SheetImpl sht = (SheetImpl) checkSheet(sheet, row, col);
            return sht.getLogical(row, col, true);
        } finally {
            releaseLock();
        }
    }

    public boolean isLotusEvaluation() {
        getLock();
        try {
            return sheet().isLotusEvaluation();
        } finally {
            releaseLock();
        }
    }

    public boolean isParameter(int paramNo) throws F1Exception {
        getLock();
        try {
            // paramNo is 1-based: paramNo 1 reads defined name 0. Only the upper bound is checked
            // here, against the defined-name count.
            if (paramNo > book().getDefinedNameCount()) {
                throw new com.f1j.util.InvalidArgumentException();
            }
            return bookImpl().getDefinedName(paramNo - 1).isParameter();
        } finally {
            releaseLock();
        }
    }

    public boolean isSystemParameter(int paramNo) throws F1Exception {
        getLock();
        try {
            // Same 1-based numbering and upper-bound check as isParameter.
            if (paramNo > book().getDefinedNameCount()) {
                throw new com.f1j.util.InvalidArgumentException();
            }
            return bookImpl().getDefinedName(paramNo - 1).isSystemParameter();
        } finally {
            releaseLock();
        }
    }

    public boolean isParameterStripped(int paramNo) throws F1Exception {
        getLock();
        try {
            // Same 1-based numbering and upper-bound check as isParameter.
            if (paramNo > book().getDefinedNameCount()) {
                throw new com.f1j.util.InvalidArgumentException();
            }
            return bookImpl().getDefinedName(paramNo - 1).isStripped();
        } finally {
            releaseLock();
        }
    }

    public boolean isPasswordProtected(int sheet) throws F1Exception {
        try {
            return isSheetPasswordProtected(sheet);
        } catch (RuntimeException e) {
            throw new F1Exception(e);
        }
    }

    public boolean isSheetPasswordProtected(int sheet) throws com.f1j.util.InvalidArgumentException {
        getLock();
        try {
            Sheet sht = checkSheet(sheet);
            return sht.isPasswordProtected();
        } finally {
            releaseLock();
        }
    }

    public boolean isPrecisionAsDisplayed() {
        getLock();
        try {
            return book().isPrecisionAsDisplayed();
        } finally {
            releaseLock();
        }
    }

    public boolean isPrintAutoPageNumbering() {
        getLock();
        try {
            return printInfo().isAutoPageNumbering();
        } finally {
            releaseLock();
        }
    }

    public boolean isSplitView() {
        getLock();
        try {
            SheetViewInfo svi = m_ssView.getSheetViewInfo();
            // A split exists when either split coordinate is non-zero, unless the panes are frozen
            // without a split. For example, a split of (0, 5) that is not frozen-without-split
            // reports true, while (0, 0) always reports false.
            return (svi.m_split.x != 0 || svi.m_split.y != 0) && !svi.m_bFrozenNoSplit;
        } finally {
            releaseLock();
        }
    }

    public void setPrintAutoPageNumbering(boolean autoPageNumbering) {
        getLock();
        try {
            printInfo().setAutoPageNumbering(autoPageNumbering);
        } finally {
            releaseLock();
        }
    }

    public boolean isPrintColHeading() {
        getLock();
        try {
            return printInfo().isShowColHeading();
        } finally {
            releaseLock();
        }
    }

    public boolean isPrintGridLines() {
        getLock();
        try {
            return printInfo().isShowGridLines();
        } finally {
            releaseLock();
        }
    }

    public boolean isPrintHCenter() {
        getLock();
        try {
            return printInfo().isHCenter();
        } finally {
            releaseLock();
        }
    }

    public boolean isPrintLandscape() {
        getLock();
        try {
            return printInfo().isLandscape();
        } finally {
            releaseLock();
        }
    }

    public boolean isPrintLeftToRight() {
        getLock();
        try {
            return printInfo().isLeftToRight();
        } finally {
            releaseLock();
        }
    }

    public boolean isPrintNoColor() {
        getLock();
        try {
            return printInfo().isNoColor();
        } finally {
            releaseLock();
        }
    }

}
