package com.f1j.ss;
import com.f1j.data.DataRangeCollection;
import com.f1j.data.DataSourceCollection;
import com.f1j.util.F1Exception;

public class BookModelImpl implements BookModel {
    /**
     * Transient: default serialization skips both fields. Unless they are restored, a deserialized
     * instance has null here, and every call that goes through the view throws
     * NullPointerException.
     */
    transient String m_fileName;
    transient View m_ssView;

    public int getAutoFillItemsCount() {
        getLock();
        try {
            return book().getAutoFiller().getSize();
        } finally {
            releaseLock();
        }
    }

    public Book getBook() {
        return m_ssView.getBook();
    }

    public BookModel getBookModelImpl() {
        return this;
    }

    public BookViewInfo getBookViewInfo() {
        getLock();
        try {
            return m_ssView.getBookViewInfo();
        } finally {
            releaseLock();
        }
    }

    public CellFormat getAppliedCellFormat(int sheet, int row, int col) throws F1Exception {
        getLock();
        try {
            Sheet sheetImpl = book().getSheet(sheet);
            Cell cell = sheetImpl.getCell(row, col);
            // Conditional formatting is layered on top of the cell's own format, so the result
            // includes any conditional overrides. Both casts need the sheet from book().getSheet()
            // to be a SheetImpl, otherwise a ClassCastException is thrown.
            Format format = sheetImpl.getTmpFormat(cell, row, col, 0);
            format = ((SheetImpl) sheetImpl).addConditionalFormatting(cell, row, col, format);
            CellFormat cellFormat = new CellFormat(bookImpl());
            cellFormat.setSheet((SheetImpl) sheetImpl);
            cellFormat.getFormat(format, true);
            return cellFormat;
        } finally {
            releaseLock();
        }
    }

    public void getCellFormat(CellFormat format) {
        getLock();
        try {
            format.getCellFormats(action());
        } catch (F1Exception e) {
        } finally {
            releaseLock();
        }
    }

    public void getCellFormat(CellFormat format, int baseRow, int baseCol, int lastRow, int lastCol) throws F1Exception {
        getLock();
        try {
            format.getCellFormats(sheetImpl(), baseRow, baseCol, lastRow, lastCol);
        } finally {
            releaseLock();
        }
    }

    public void getCellFormat(CellFormat format, int baseSheet, int baseRow, int baseCol, int lastSheet, int lastRow, int lastCol) throws F1Exception {
        getLock();
        try {
            format.getCellFormats(book(), baseSheet, baseRow, baseCol, lastSheet, lastRow, lastCol);
        } finally {
            releaseLock();
        }
    }

    public CellFormat getCellFormat() {
        getLock();
        try {
            // If building from the current action throws F1Exception, the exception is dropped and
            // the method falls through to return null. Callers must handle a null result.
            return new CellFormat(action());
        } catch (F1Exception e) {
        } finally {
            releaseLock();
        }
        return null;
    }

    public CellFormat getCellFormat(int baseSheet, int baseRow, int baseCol, int lastSheet, int lastRow, int lastCol) throws F1Exception {
        getLock();
        try {
            return book().getCellFormat(baseSheet, baseRow, baseCol, lastSheet, lastRow, lastCol);
        } finally {
            releaseLock();
        }
    }

    public CellFormat getCellFormat(int baseRow, int baseCol, int lastRow, int lastCol) throws F1Exception {
        getLock();
        try {
            // The active sheet is used as both the first and the last sheet, so the range never
            // spans sheets.
            int sheet = sheet().getSheetNumber();
            return book().getCellFormat(sheet, baseRow, baseCol, sheet, lastRow, lastCol);
        } finally {
            releaseLock();
        }
    }

    public String getCellText() throws F1Exception {
        getLock();
        try {
            // Needs at least one selection, a looser check than the checkActiveCell used by getCol
            // and getRow.
            checkAtLeastOneSelection();
            return sheet().getText(getActiveRow(), getActiveCol());
        } finally {
            releaseLock();
        }
    }

    public String getClip() throws F1Exception {
        // Delegates without locking. The locking, if any, is left to getClip(boolean).
        return getClip(false);
    }

    public String getClipValues() throws F1Exception {
        return getClip(true);
    }

    public int getCol() throws F1Exception {
        getLock();
        try {
            checkActiveCell();
            return getActiveCol();
        } finally {
            releaseLock();
        }
    }

    public int getColOutlineLevel(int col) throws F1Exception {
        // Column validation runs before the lock is taken, so a bad column throws with nothing to
        // release.
        Helpers.checkCol(col);
        getLock();
        try {
            return sheet().getColOutlineLevel(col);
        } finally {
            releaseLock();
        }
    }

    public String getColText(int col) throws F1Exception {
        Helpers.checkCol(col);
        getLock();
        try {
            return sheet().getColText(col);
        } finally {
            releaseLock();
        }
    }

    public int getColWidth(int col) throws F1Exception {
        Helpers.checkCol(col);
        getLock();
        try {
            return sheet().getColWidth(col);
        } finally {
            releaseLock();
        }
    }

    public int getColWidthTwips(int col) throws F1Exception {
        Helpers.checkCol(col);
        getLock();
        try {
            // The stored width is in twips or in character units, depending on the book. It is
            // converted only in the second case, so the return value is always in twips.
            int result = sheet().getColWidth(col);
            if (!book().isColWidthInTwips())
                result = charWidthToTwips(result);
            return result;
        } finally {
            releaseLock();
        }
    }

    public short getColWidthUnits() {
        getLock();
        try {
            return book().getColWidthUnits();
        } finally {
            releaseLock();
        }
    }

    /**
     * Only the first getSize() entries are copied, so the array length equals the area count even
     * if the backing object array has spare slots. An empty selection list gives a zero-length
     * array.
     */
    private TAreaConst[] getAreaArray(TArea.Array areas) {
        int size = areas.getSize();
        TAreaConst[] array = new TAreaConst[size];
        System.arraycopy(areas.getObjects(), 0, array, 0, size);
        return array;
    }

    public ConditionalFormat[] getConditionalFormats() throws F1Exception {
        getLock();
        try {
            checkAtLeastOneSelection();
            TAreaConst[] array = getAreaArray(selection().getAreas());
            return sheet().getConditionalFormats(array);
        } finally {
            releaseLock();
        }
    }

    public DataRangeCollection getDataRangeCollection(int sheet) throws F1Exception {
        getLock();
        try {
            // checkSheet validates the sheet number first, so an invalid index throws before the
            // collection is touched.
            Sheet sheetImpl = checkSheet(sheet);
            return sheetImpl.getDataRangeCollection();
        } finally {
            releaseLock();
        }
    }

    public DataSourceCollection getDataSourceCollection() {
        getLock();
        try {
            return book().getDataSourceCollection();
        } finally {
            releaseLock();
        }
    }

    public int getDefaultColWidth() {
        getLock();
        try {
            return sheet().getDefaultColWidth();
        } finally {
            releaseLock();
        }
    }

    public String getDefaultFontName() {
        getLock();
        try {
            return book().getDefaultFont().m_name;
        } finally {
            releaseLock();
        }
    }

    public int getDefaultFontSize() {
        getLock();
        try {
            return book().getDefaultFont().m_nHeight;
        } finally {
            releaseLock();
        }
    }

    public int getDefaultFontCharSet() {
        getLock();
        try {
            return book().getDefaultFont().m_iCharSet;
        } finally {
            releaseLock();
        }
    }

    public int getDefaultRowHeight() {
        getLock();
        try {
            return sheet().getDefaultRowHeight();
        } finally {
            releaseLock();
        }
    }

    public String getDefinedName(String name) throws F1Exception {
        getLock();
        try {
            // Relative references in the name are resolved against the active cell, so the result
            // can change when the selection moves.
            return book().getDefinedName(name, getActiveRow(), getActiveCol());
        } finally {
            releaseLock();
        }
    }

    /**
     * The index is 1-based: 1 through getDefinedNameCount() are valid, and 0 or anything past the
     * count throws. Index 1 reads stored entry 0.
     */
    public String getDefinedName(int index) throws F1Exception {
        getLock();
        try {
            if (index <= 0 || index > book().getDefinedNameCount())
                throw new com.f1j.util.InvalidArgumentException();

            DefinedName definedName = bookImpl().getDefinedName(index - 1);
            String name = definedName.getName();
            // A name scoped to a sheet comes back qualified, e.g. "Total" on sheet "Data" gives
            // "Data!Total". A name with no sheet is returned bare.
            SheetImpl sheetImpl = definedName.m_sheet;
            if (sheetImpl != null)
                name = sheetImpl.getName() + "!" + name;
            return name;
        } finally {
            releaseLock();
        }
    }

    public int getDefinedNameCount() {
        getLock();
        try {
            return book().getDefinedNameCount();
        } finally {
            releaseLock();
        }
    }

    public String getDefinedNameLocal(String name) throws F1Exception {
        getLock();
        try {
            // Error 6 is thrown when no defined name matches. The formula text is built relative
            // to the active cell, using the book's default locale info.
            DefinedName definedName = bookImpl().findDefinedName(name);

            if (definedName == null)
                throwException((short) 6);

            return definedName.getFormula(bookImpl(), getActiveRow(), getActiveCol(), bookImpl().getGroup().getBasicLocaleInfo());
        } finally {
            releaseLock();
        }
    }

    public DrawingModel getDrawing() {
        getLock();
        try {
            return (DrawingModel) getDrawingModelImpl().getAPI();
        } finally {
            releaseLock();
        }
    }

    public String getEntry(int row, int col) throws SelectionException, F1Exception {
        getLock();
        try {
            return getEntry(sheet(), row, col);
        } finally {
            releaseLock();
        }
    }

    public String getEntry() throws SelectionException, F1Exception {
        getLock();
        try {
            // Reads through the view's active cell range instead of a sheet, so it follows the
            // current selection.
            return m_ssView.getActiveCellRange().getEntry();
        } finally {
            releaseLock();
        }
    }

    public String getEntry(int nSheet, int nRow, int nCol) throws SelectionException, F1Exception {
        getLock();
        try {
            return getEntry(checkSheet(nSheet), nRow, nCol);
        } finally {
            releaseLock();
        }
    }

    public String getEntry(String ref) throws SelectionException, InvalidArgumentException, F1Exception {
        getLock();
        try {
            return getAPIRange(ref).getEntry();
        } finally {
            releaseLock();
        }
    }

    /**
     * Read without the lock, unlike most accessors here.
     */
    public String getFileName() {
        return m_fileName;
    }

    /**
     * Needs the caller to already hold the lock, as getNextNumberFormat does. It is checked here
     * as well so the failure comes before the NumberFormat is built. The first result is the first
     * non-hidden format after the fresh object's starting index.
     */
    public NumberFormat getFirstNumberFormat() throws F1Exception {
        if (!hasLock()) {
            throwException((short) 47);
        }

        NumberFormat numberFormat = new NumberFormat(m_ssView);
        return getNextNumberFormat(numberFormat);
    }

    public GRObject getFirstObject() {
        getLock();
        try {
            return sheet().getFirstGRObject();
        } finally {
            releaseLock();
        }
    }

    public int getFixedCol() {
        getLock();
        try {
            return sheetViewInfo().getFixedCol1();
        } finally {
            releaseLock();
        }
    }

    public int getFixedCols() {
        getLock();
        try {
            return sheetViewInfo().getFixedCols();
        } finally {
            releaseLock();
        }
    }

    public int getFixedRow() {
        getLock();
        try {
            return sheetViewInfo().getFixedRow1();
        } finally {
            releaseLock();
        }
    }

    public int getFixedRows() {
        getLock();
        try {
            return sheetViewInfo().getFixedRows();
        } finally {
            releaseLock();
        }
    }

    public String getFormattedText(int row, int col) throws F1Exception {
        getLock();
        try {
            return getFormattedText(sheet(), row, col);
        } finally {
            releaseLock();
        }
    }

    public String getFormattedText(int nSheet, int nRow, int nCol) throws F1Exception {
        getLock();
        try {
            return getFormattedText(checkSheet(nSheet), nRow, nCol);
        } finally {
            releaseLock();
        }
    }

    public String getFormattedText() throws F1Exception {
        getLock();
        try {
            checkActiveCell();
            return getFormattedText(sheet(), getActiveRow(), getActiveCol());
        } finally {
            releaseLock();
        }
    }

    public String getFormula() throws F1Exception {
        getLock();
        try {
            checkActiveCell();
            // The non-local formula and print getters pass the fixed flag 536870912 to
            // getBasicLocaleInfo. The *Local variants use the no-argument form, so their text
            // follows the book's locale.
            return sheetImpl().getFormula(getActiveRow(), getActiveCol(), getBook().getGroup().getBasicLocaleInfo(536870912));
        } finally {
            releaseLock();
        }
    }

    public String getFormula(int row, int col) throws F1Exception {
        getLock();
        try {
            return getFormula(sheet(), row, col, getBook().getGroup().getBasicLocaleInfo(536870912));
        } finally {
            releaseLock();
        }
    }

    public String getFormula(int nSheet, int nRow, int nCol) throws F1Exception {
        getLock();
        try {
            return getFormula(checkSheet(nSheet), nRow, nCol, getBook().getGroup().getBasicLocaleInfo(536870912));
        } finally {
            releaseLock();
        }
    }

    public String getFormulaLocal(int row, int col) throws F1Exception {
        getLock();
        try {
            return getFormula(sheet(), row, col, getBook().getGroup().getBasicLocaleInfo());
        } finally {
            releaseLock();
        }
    }

    public String getFormulaLocal(int nSheet, int nRow, int nCol) throws F1Exception {
        getLock();
        try {
            return getFormula(checkSheet(nSheet), nRow, nCol, getBook().getGroup().getBasicLocaleInfo());
        } finally {
            releaseLock();
        }
    }

    public String getFormulaLocal() throws F1Exception {
        getLock();
        try {
            checkActiveCell();
            return sheetImpl().getFormula(getActiveRow(), getActiveCol(), getBook().getGroup().getBasicLocaleInfo());
        } finally {
            releaseLock();
        }
    }

    public String getGroup() {
        getLock();
        try {
            return book().getGroupName();
        } finally {
            releaseLock();
        }
    }

    public int getHeaderHeight() {
        getLock();
        try {
            return sheet().getHeaderHeight();
        } finally {
            releaseLock();
        }
    }

    public int getHeaderWidth() {
        getLock();
        try {
            return sheet().getHeaderWidth();
        } finally {
            releaseLock();
        }
    }

    public int getIterationMax() {
        getLock();
        try {
            return book().getIterationMax();
        } finally {
            releaseLock();
        }
    }

    public double getIterationMaxChange() {
        getLock();
        try {
            return book().getIterationMaxChange();
        } finally {
            releaseLock();
        }
    }

    public int getLastCol() {
        getLock();
        try {
            return sheet().getLastCol();
        } finally {
            releaseLock();
        }
    }

    public int getLastColForRow(int row) throws F1Exception {
        Helpers.checkRow(row);
        getLock();
        try {
            return sheet().getLastColForRow(row);
        } finally {
            releaseLock();
        }
    }

    public int getLastRow() {
        getLock();
        try {
            return sheet().getLastRow();
        } finally {
            releaseLock();
        }
    }

    public int getLeftCol() throws F1Exception {
        getLock();
        try {
            return m_ssView.getLeftCol();
        } finally {
            releaseLock();
        }
    }

    public int getLeftCol(int pane) throws F1Exception {
        getLock();
        try {
            // The pane number is validated under the lock, before the view is asked for its left
            // column.
            checkPane(pane);
            return m_ssView.getLeftCol(pane);
        } finally {
            releaseLock();
        }
    }

    public void getLock() {
        // Every public accessor here pairs this with releaseLock in a finally block, so the lock
        // is released even when the body throws. New accessors must keep that pairing.
        m_ssView.getLock();
    }

    public int getMaxCol() {
        getLock();
        try {
            return sheetViewInfo().getMaxCol();
        } finally {
            releaseLock();
        }
    }

    public int getMaxRow() {
        getLock();
        try {
            return sheetViewInfo().getMaxRow();
        } finally {
            releaseLock();
        }
    }

    public int getMinCol() {
        getLock();
        try {
            return sheetViewInfo().getMinCol();
        } finally {
            releaseLock();
        }
    }

    public int getMinRow() {
        getLock();
        try {
            return sheetViewInfo().getMinRow();
        } finally {
            releaseLock();
        }
    }

    public short getMode() {
        getLock();
        try {
            // Without a drawing, or when not in drawing mode, the mode is always 0. In drawing
            // mode, only shapes 0 through 3 map to a nonzero mode.
            if (hasDrawing()) {
                if (getDrawingModelImpl().isDrawingMode()) {
                    // maps the current drawing shape to a book model mode
                    switch (getDrawingModelImpl().getDrawingModeShape()) {
                        case 0:
                            return 2;

                        case 1:
                            return 3;

                        case 2:
                            return 1;

                        case 3:
                            return 6;
                        default:
                            return 0;
                    }
                } else
                    return 0;
            }

            return 0;
        } finally {
            releaseLock();
        }
    }

    public int getNextColPageBreak(int col) throws F1Exception {
        Helpers.checkCol(col);
        getLock();
        try {
            return printInfo().getColBreaks().getNextBreak(col);
        } finally {
            releaseLock();
        }
    }

    /**
     * Expects the caller to already hold the lock (error 47 otherwise) and never takes or releases
     * it, so a full walk over the formats stays under one hold. The index is advanced before it is
     * read, hidden formats are skipped, and null is returned once the index reaches
     * getValueFormatCount().
     */
    public NumberFormat getNextNumberFormat(NumberFormat format) throws F1Exception {
        if (!hasLock()) {
            throwException((short) 47);
        }

        do {
            // Pre-increment: each call resumes one past the previous result, so passing the
            // returned object back in moves the walk forward.
            if (++format.m_nIndex >= bookImpl().getValueFormatCount())
                return null;

        } while (bookImpl().getValueFormat(format.m_nIndex).isHidden());

        format.m_eType = bookImpl().getValueFormat(format.m_nIndex).getType();

        return format;
    }

    public ReadResults getReadResults() {
        getLock();
        try {
            return bookImpl().getReadResults();
        } finally {
            releaseLock();
        }
    }

    public int getNextRowPageBreak(int row) throws F1Exception {
        Helpers.checkRow(row);
        getLock();
        try {
            return printInfo().getRowBreaks().getNextBreak(row);
        } finally {
            releaseLock();
        }
    }

    public double getNumber(int nSheet, int nRow, int nCol) throws F1Exception {
        // Both row and column are validated before locking. An out-of-range cell fails here,
        // before any sheet lookup.
        Helpers.checkRowAndCol(nRow, nCol);
        getLock();
        try {
            return ((SheetImpl) checkSheet(nSheet)).getNumber(nRow, nCol, true);
        } finally {
            releaseLock();
        }
    }

    public double getNumber(int row, int col) throws F1Exception {
        Helpers.checkRowAndCol(row, col);
        getLock();
        try {
            return sheetImpl().getNumber(row, col, true);
        } finally {
            releaseLock();
        }
    }

    public double getNumber() throws F1Exception {
        getLock();
        try {
            checkActiveCell();
            return sheetImpl().getNumber(getActiveRow(), getActiveCol(), true);
        } finally {
            releaseLock();
        }
    }

    public int getNumSheets() {
        getLock();
        try {
            return book().getSheetCount();
        } finally {
            releaseLock();
        }
    }

    public GRObject getObject(String name) {
        getLock();
        try {
            return sheet().getGRObject(name);
        } finally {
            releaseLock();
        }
    }

    public GRObject getObject(int index) {
        getLock();
        try {
            return sheet().getGRObject(index);
        } finally {
            releaseLock();
        }
    }

    public int getPaletteRGB(int index) throws F1Exception {
        getLock();
        try {
            // Palette lookups are offset by 8, so index 0 reads palette entry 8 and index 5 reads
            // entry 13.
            return bookImpl().getPalette().getRGB(8 + index);
        } finally {
            releaseLock();
        }
    }

    /**
     * Same 1-based index rule as getDefinedName(int): index 3 reads stored entry 2, and 0 throws.
     */
    public short getParameterType(int index) throws F1Exception {
        getLock();
        try {
            if (index <= 0 || index > book().getDefinedNameCount()) {
                throw new com.f1j.util.InvalidArgumentException();
            }

            return bookImpl().getDefinedName(index - 1).getType();
        } finally {
            releaseLock();
        }
    }

    public short getPolyEditMode() {
        getLock();
        try {
            return 0;
        } finally {
            releaseLock();
        }
    }

    public String getPrintArea() throws F1Exception {
        getLock();
        try {
            return bookImpl().getPrintArea(sheetImpl(), getBook().getGroup().getBasicLocaleInfo(536870912));
        } finally {
            releaseLock();
        }
    }

    public String getPrintAreaLocal() throws F1Exception {
        getLock();
        try {
            return bookImpl().getPrintArea(sheetImpl(), getBook().getGroup().getBasicLocaleInfo());
        } finally {
            releaseLock();
        }
    }

    public double getPrintBottomMargin() {
        getLock();
        try {
            return printInfo().getBottomMargin();
        } finally {
            releaseLock();
        }
    }

    public String getPrintFooter() {
        getLock();
        try {
            return printInfo().getFooter();
        } finally {
            releaseLock();
        }
    }

    public double getPrintFooterMargin() {
        getLock();
        try {
            return printInfo().getFooterMargin();
        } finally {
            releaseLock();
        }
    }

    public String getPrintHeader() {
        getLock();
        try {
            return printInfo().getHeader();
        } finally {
            releaseLock();
        }
    }

    public double getPrintHeaderMargin() {
        getLock();
        try {
            return printInfo().getHeaderMargin();
        } finally {
            releaseLock();
        }
    }

    public double getPrintLeftMargin() {
        getLock();
        try {
            return printInfo().getLeftMargin();
        } finally {
            releaseLock();
        }
    }

    public int getPrintNumberOfCopies() {
        getLock();
        try {
            return printInfo().getNumCopies();
        } finally {
            releaseLock();
        }
    }

    public short getPrintPaperSize() {
        getLock();
        try {
            return printInfo().getPaperSize();
        } finally {
            releaseLock();
        }
    }

    public int getPrintPaperHeight() {
        getLock();
        try {
            return printInfo().getPaperHeight();
        } finally {
            releaseLock();
        }
    }

    public int getPrintPaperWidth() {
        getLock();
        try {
            return printInfo().getPaperWidth();
        } finally {
            releaseLock();
        }
    }

    public double getPrintRightMargin() {
        getLock();
        try {
            return printInfo().getRightMargin();
        } finally {
            releaseLock();
        }
    }

    public int getPrintScale() {
        getLock();
        try {
            return printInfo().getScale();
        } finally {
            releaseLock();
        }
    }

    public int getPrintScaleFitHPages() {
        getLock();
        try {
            return printInfo().getFitWidth();
        } finally {
            releaseLock();
        }
    }

    public int getPrintScaleFitVPages() {
        getLock();
        try {
            return printInfo().getFitHeight();
        } finally {
            releaseLock();
        }
    }

    public int getPrintStartPageNumber() {
        getLock();
        try {
            return printInfo().getStartPageNumber();
        } finally {
            releaseLock();
        }
    }

    public void setPrintStartPageNumber(int pageNumber) throws F1Exception {
        getLock();
        try {
            printInfo().setStartPageNumber(pageNumber);
        } finally {
            releaseLock();
        }
    }

    public String getPrintTitles() throws F1Exception {
        getLock();
        try {
            return bookImpl().getPrintTitles(sheetImpl(), getBook().getGroup().getBasicLocaleInfo(536870912));
        } finally {
            releaseLock();
        }
    }

    public String getPrintTitlesLocal() throws F1Exception {
        getLock();
        try {
            return bookImpl().getPrintTitles(sheetImpl(), getBook().getGroup().getBasicLocaleInfo());
        } finally {
            releaseLock();
        }
    }

    public double getPrintTopMargin() {
        getLock();
        try {
            return printInfo().getTopMargin();
        } finally {
            releaseLock();
        }
    }

    public int getRow() throws F1Exception {
        getLock();
        try {
            checkActiveCell();
            return getActiveRow();
        } finally {
            releaseLock();
        }
    }

}
