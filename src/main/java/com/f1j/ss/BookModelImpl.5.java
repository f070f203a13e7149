package com.f1j.ss;
import com.f1j.util.F1Exception;
import com.f1j.util.UnsupportedFeatureException;
import java.io.IOException;

/**
 * Each public method takes the book lock with getLock and releases it in finally, so the lock is
 * freed even when the call throws. Several methods call other locked methods while holding it,
 * such as setFixedCol calling setFixedCols, so getLock must let the same thread take it again.
 * Checks done through Helpers before getLock fail without taking the lock.
 */
public class BookModelImpl implements BookModel
{
    public void setColHeaderSelected(boolean selected)
    {
        getLock();
        try
        {
            selection().setColHeaderSelected(selected);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setColHidden(int col1, int col2, boolean hidden) throws F1Exception
    {
        Helpers.checkCols(col1, col2);
        getLock();
        try
        {
            action().setColHidden(col1, col2, hidden);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Covers a single column as the range col to col.
     */
    public void setColHidden(int col, boolean hidden) throws F1Exception
    {
        setColHidden(col, col, hidden);
    }

    public void setColOutlineLevel(int col1, int col2, int level, boolean relative) throws F1Exception
    {
        Helpers.checkCols(col1, col2);
        Helpers.checkOutlineLevel(level, relative);
        getLock();
        try
        {
            sheet().setColOutlineLevel(col1, col2, level, relative);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setColSummaryBeforeDetail(boolean before)
    {
        getLock();
        try
        {
            sheetImpl().setColSummaryBeforeDetail(before);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Text of up to 255 characters is accepted, and 256 or more fails with error 25 before the
     * lock is taken. Null skips the length check and is passed on.
     */
    public void setColText(int col, String text) throws F1Exception
    {
        Helpers.checkCol(col);
        if (text != null && text.length() > 255)
            throwException((short) 25);
        getLock();
        try
        {
            action().setColText(col, text);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setColWidth(int col1, int col2, int width, boolean flag) throws F1Exception
    {
        Helpers.checkCols(col1, col2);
        getLock();
        try
        {
            action().setColWidth(col1, col2, width, flag);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Covers a single column, with the flag false.
     */
    public void setColWidth(int col, int width) throws F1Exception
    {
        setColWidth(col, col, width, false);
    }

    /**
     * No row or column check is done here, and the range goes to the view as given.
     */
    public void setColWidthAuto(int row1, int col1, int row2, int col2, boolean flag) throws F1Exception
    {
        getLock();
        try
        {
            m_ssView.setColWidthAuto(row1, col1, row2, col2, flag);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setColWidthTwips(int col1, int col2, int twips, boolean flag) throws F1Exception
    {
        Helpers.checkCols(col1, col2);
        getLock();
        try
        {
            int width = twips;
            // the book stores widths in character units unless it is set to twips
            if (!book().isColWidthInTwips())
                width = twipsToCharWidth(twips);
            action().setColWidth(col1, col2, width, flag);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Covers a single column, with the flag false.
     */
    public void setColWidthTwips(int col, int twips) throws F1Exception
    {
        setColWidthTwips(col, col, twips, false);
    }

    /**
     * Only the value 1 selects twips. Every other value turns twips off.
     */
    public void setColWidthUnits(short units) throws F1Exception
    {
        getLock();
        try
        {
            bookImpl().setColWidthInTwips(units == 1);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * At least one selection is required, and the formats are applied to every selected area.
     */
    public void setConditionalFormats(ConditionalFormat[] formats) throws F1Exception
    {
        getLock();
        try
        {
            checkAtLeastOneSelection();
            sheet().setConditionalFormats(formats, getAreaArray(selection().getAreas()));
        }
        finally
        {
            releaseLock();
        }
    }

    public void setDefaultColWidth(int width) throws F1Exception
    {
        getLock();
        try
        {
            action().setDefaultColWidth(width);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Uses character set 0.
     */
    public void setDefaultFont(String name, int size)
    {
        setDefaultFont(name, size, 0);
    }

    public void setDefaultFont(String name, int size, int charSet)
    {
        getLock();
        try
        {
            bookImpl().setDefaultFont(name, size, charSet);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The current size and character set are read under the same lock, so those two settings stay
     * as they were. setDefaultFontSize and setDefaultFontCharSet follow the same pattern.
     */
    public void setDefaultFontName(String name)
    {
        getLock();
        try
        {
            setDefaultFont(name, getDefaultFontSize(), getDefaultFontCharSet());
        }
        finally
        {
            releaseLock();
        }
    }

    public void setDefaultFontSize(int size)
    {
        getLock();
        try
        {
            setDefaultFont(getDefaultFontName(), size, getDefaultFontCharSet());
        }
        finally
        {
            releaseLock();
        }
    }

    public void setDefaultFontCharSet(int charSet)
    {
        getLock();
        try
        {
            setDefaultFont(getDefaultFontName(), getDefaultFontSize(), charSet);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setDefaultRowHeight(int height) throws F1Exception
    {
        getLock();
        try
        {
            action().setDefaultRowHeight(height, false);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The automatic variant passes -1 as the height. setDefaultRowHeight always passes false for
     * the automatic flag.
     */
    public void setDefaultRowHeightAutomatic(boolean automatic) throws F1Exception
    {
        getLock();
        try
        {
            action().setDefaultRowHeight(-1, automatic);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setDefinedName(String name, String formula) throws F1Exception
    {
        getLock();
        try
        {
            book().setDefinedName(name, formula, sheet(), getActiveRow(), getActiveCol());
        }
        finally
        {
            releaseLock();
        }
    }

    public void setDefinedName(String name, String formula, short options) throws F1Exception
    {
        getLock();
        try
        {
            book().setDefinedName(name, formula, sheet(), getActiveRow(), getActiveCol(), options);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setDefinedName(String name, String formula, boolean flag1, boolean flag2,
        short options) throws F1Exception
    {
        getLock();
        try
        {
            book().setDefinedName(name, formula, sheet(), getActiveRow(), getActiveCol(), flag1,
                flag2, options);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The Local variants pass null as the first argument and add the group's basic locale info.
     * Like the other setDefinedName variants, they pass the active sheet, row and column.
     */
    public void setDefinedNameLocal(String name, String formula) throws F1Exception
    {
        getLock();
        try
        {
            bookImpl().setDefinedName(null, sheetImpl(), getActiveRow(), getActiveCol(), name, formula,
                getBook().getGroup().getBasicLocaleInfo());
        }
        finally
        {
            releaseLock();
        }
    }

    public void setDefinedNameLocal(String name, String formula, short options) throws F1Exception
    {
        getLock();
        try
        {
            bookImpl().setDefinedName(null, sheetImpl(), getActiveRow(), getActiveCol(), name, formula,
                getBook().getGroup().getBasicLocaleInfo(), options);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setDefinedNameLocal(String name, String formula, boolean flag1,
        boolean flag2, short options) throws F1Exception
    {
        getLock();
        try
        {
            bookImpl().setDefinedName(null, sheetImpl(), getActiveRow(), getActiveCol(), name, formula,
                getBook().getGroup().getBasicLocaleInfo(), flag1, flag2, options);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setEnableProtection(boolean enable)
    {
        getLock();
        try
        {
            action().setEnableProtection(enable);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setEnableProtection(int sheetIndex, boolean enable, String password) throws F1Exception
    {
        getLock();
        try
        {
            checkSheet(sheetIndex).setEnableProtection(enable, password);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * After the protection changes, the selection is checked against it and then redrawn, in that
     * order.
     */
    public void setSheetProtection(int sheetIndex, boolean enable, String password, int flags)
        throws com.f1j.util.InvalidArgumentException, F1Exception
    {
        getLock();
        try
        {
            checkSheet(sheetIndex).setProtection(enable, password, flags);
            m_ssView.getSelection().checkProtection();
            m_ssView.invalidateSelection();
        }
        finally
        {
            releaseLock();
        }
    }

    public int getSheetProtectionFlags(int sheetIndex) throws com.f1j.util.InvalidArgumentException
    {
        getLock();
        try
        {
            return checkSheet(sheetIndex).getProtectionFlags();
        }
        finally
        {
            releaseLock();
        }
    }

    public void setEnterMovesDown(boolean movesDown)
    {
        getLock();
        try
        {
            sheetViewInfo().setEnterMovesDown(movesDown);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setEntry(int row, int col, String entry) throws SelectionException, F1Exception
    {
        getLock();
        try
        {
            Helpers.checkRowAndCol(row, col);
            getAPIRange(row, col).setEntry(entry);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Writes to the active cell, so a selection must exist first.
     */
    public void setEntry(String entry) throws SelectionException, F1Exception
    {
        getLock();
        try
        {
            checkAtLeastOneSelection();
            m_ssView.getActiveCellRange().setEntry(entry);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setEntry(int sheetIndex, int row, int col, String entry)
        throws SelectionException, F1Exception
    {
        getLock();
        try
        {
            checkSheet(sheetIndex, row, col);
            getAPIRange(sheetIndex, row, col).setEntry(entry);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setEntry(String reference, String entry)
        throws SelectionException, InvalidArgumentException, F1Exception
    {
        getLock();
        try
        {
            getAPIRange(reference).setEntry(entry);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * m_fileName is recorded first and kept whatever happens after. A null or empty name only sets
     * the name and loads nothing. An F1Exception from attaching or reading is swallowed, so only
     * IOException reaches the caller.
     */
    public void setFileName(String fileName) throws IOException
    {
        getLock();
        try
        {
            m_fileName = fileName;

            if (fileName != null && fileName.length() > 0)
            {
                // The file is read only when attachToFileName returns false.
                if (!attachToFileName(fileName))
                    read(fileName);
            }
        }
        catch (F1Exception e)
        {
            return;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Moves only the first fixed column and keeps the current count.
     */
    public void setFixedCol(int col) throws F1Exception
    {
        getLock();
        try
        {
            setFixedCols(col, sheetViewInfo().getFixedCols());
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Sets the first fixed column and how many follow it, then rebuilds the freeze so that rows
     * already frozen survive. The range check lets the last fixed column, col + count - 1, reach
     * 32767: col 32760 with count 8 passes, and count 9 fails with error 7.
     */
    public void setFixedCols(int col, int count) throws F1Exception
    {
        getLock();
        try
        {
            if (col < 0 || count < 0 || col + count > 32768)
                throwException((short) 7);
            SheetViewInfo info = sheetViewInfo();
            info.setFixedCol1(col);
            info.setFixedCols(count);
            // keep any rows that are already frozen
            int topRow = 0;
            int frozenRows = 0;
            if (sheetViewInfo().m_bFrozen)
            {
                topRow = sheetViewInfo().m_nTopRow;
                frozenRows = sheetViewInfo().m_split.y;
            }
            // With no frozen rows, the top row comes from the view and the row split is 0. With
            // count 0, the left column comes from the view and the column split is 0. Example: col
            // 2, count 3, nothing frozen gives setFrozen(current top row, 2, 0, 5, false). The
            // sheet is unfrozen only when both are zero.
            if (frozenRows > 0 || count > 0)
            {
                m_ssView.setFrozen(frozenRows == 0 ? info.getTopRow() : topRow, count == 0 ?
                    info.getLeftCol() : col, frozenRows == 0 ? 0 : topRow + frozenRows, count == 0 ? 0 :
                    col + count, false);
            }
            else
                m_ssView.unfreeze();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Keeps the current first fixed column and changes only the count.
     */
    public void setFixedCols(int count) throws F1Exception
    {
        getLock();
        try
        {
            setFixedCols(sheetViewInfo().getFixedCol1(), count);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Moves only the first fixed row and keeps the current count.
     */
    public void setFixedRow(int row) throws F1Exception
    {
        getLock();
        try
        {
            setFixedRows(row, sheetViewInfo().getFixedRows());
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Mirror of setFixedCols for rows. The last fixed row, row + count - 1, may reach 1073741823,
     * the same upper bound setMaxRow enforces.
     */
    public void setFixedRows(int row, int count) throws F1Exception
    {
        getLock();
        try
        {
            if (row < 0 || count < 0 || row + count > 1073741824)
                throwException((short) 7);
            SheetViewInfo info = sheetViewInfo();
            info.setFixedRow1(row);
            info.setFixedRows(count);
            // keep any columns that are already frozen
            int leftCol = 0;
            int frozenCols = 0;
            if (sheetViewInfo().m_bFrozen)
            {
                leftCol = sheetViewInfo().m_nLeftCol;
                frozenCols = sheetViewInfo().m_split.x;
            }
            // With count 0, the row split is 0 and the top row comes from the view. Frozen columns
            // keep their left column and width. Example: row 4, count 2, with three frozen columns
            // starting at column 1 gives setFrozen(4, 1, 6, 4, false).
            if (count > 0 || frozenCols > 0)
            {
                m_ssView.setFrozen(count == 0 ? info.getTopRow() : row, frozenCols == 0 ?
                    info.getLeftCol() : leftCol, count == 0 ? 0 : row + count, frozenCols == 0 ? 0 :
                    leftCol + frozenCols, false);
            }
            else
                m_ssView.unfreeze();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Keeps the current first fixed row and changes only the count.
     */
    public void setFixedRows(int count) throws F1Exception
    {
        getLock();
        try
        {
            setFixedRows(sheetViewInfo().getFixedRow1(), count);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setFormatPaintMode(boolean on) throws F1Exception
    {
        getLock();
        try
        {
            if (on)
                m_ssController.startFormatPaint();
            else
                m_ssController.cancelFormatPaint();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The setFormula variants pass 536870912 to getBasicLocaleInfo, while the Local variants call
     * it with no argument. That argument is the only difference between each pair.
     */
    public void setFormula(int row, int col, String formula) throws F1Exception
    {
        Helpers.checkRowAndCol(row, col);
        getLock();
        try
        {
            action().setFormula(row, col, false, formula,
                getBook().getGroup().getBasicLocaleInfo(536870912));
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Row and column are checked before the lock, and the sheet index inside it. The result of
     * checkSheet is cast to SheetImpl, so any other sheet kind would throw ClassCastException.
     */
    public void setFormula(int sheetIndex, int row, int col, String formula) throws F1Exception
    {
        Helpers.checkRowAndCol(row, col);
        getLock();
        try
        {
            ((SheetImpl) checkSheet(sheetIndex)).setFormula(row, col, formula,
                getBook().getGroup().getBasicLocaleInfo(536870912));
        }
        finally
        {
            releaseLock();
        }
    }

    public void setFormula(String formula) throws F1Exception
    {
        getLock();
        try
        {
            checkActiveCell();
            action().setFormula(getActiveRow(), getActiveCol(), false, formula,
                getBook().getGroup().getBasicLocaleInfo(536870912));
        }
        finally
        {
            releaseLock();
        }
    }

    public void setFormulaLocal(int row, int col, String formula) throws F1Exception
    {
        Helpers.checkRowAndCol(row, col);
        getLock();
        try
        {
            action().setFormula(row, col, false, formula,
                getBook().getGroup().getBasicLocaleInfo());
        }
        finally
        {
            releaseLock();
        }
    }

    public void setFormulaLocal(int sheetIndex, int row, int col, String formula) throws F1Exception
    {
        Helpers.checkRowAndCol(row, col);
        getLock();
        try
        {
            ((SheetImpl) checkSheet(sheetIndex)).setFormula(row, col, formula,
                getBook().getGroup().getBasicLocaleInfo());
        }
        finally
        {
            releaseLock();
        }
    }

    public void setFormulaLocal(String formula) throws F1Exception
    {
        getLock();
        try
        {
            checkActiveCell();
            action().setFormula(getActiveRow(), getActiveCol(), false, formula,
                getBook().getGroup().getBasicLocaleInfo());
        }
        finally
        {
            releaseLock();
        }
    }

    public void setGroup(String groupName) throws F1Exception
    {
        getLock();
        try
        {
            book().setGroupName(groupName);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setHeaderHeight(int height) throws F1Exception
    {
        getLock();
        try
        {
            action().setHeaderHeight(height);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setHeaderSelection(boolean flag1, boolean flag2, boolean flag3)
    {
        getLock();
        try
        {
            selection().setHeadersSelected(flag1, flag2, flag3);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setHeaderWidth(int width) throws F1Exception
    {
        getLock();
        try
        {
            action().setHeaderWidth(width);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setIterationEnabled(boolean enabled)
    {
        getLock();
        try
        {
            book().setIterationEnabled(enabled);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setIterationMax(int max)
    {
        getLock();
        try
        {
            book().setIterationMax(max);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setIterationMaxChange(double maxChange)
    {
        getLock();
        try
        {
            book().setIterationMaxChange(maxChange);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setLeftCol(int col) throws F1Exception
    {
        Helpers.checkCol(col);
        getLock();
        try
        {
            m_ssView.setLeftCol(col);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The column is checked before the lock and the pane inside it.
     */
    public void setLeftCol(int pane, int col) throws F1Exception
    {
        Helpers.checkCol(col);
        getLock();
        try
        {
            checkPane(pane);
            m_ssView.setLeftCol(pane, col);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setLogical(int row, int col, boolean value) throws F1Exception
    {
        Helpers.checkRowAndCol(row, col);
        getLock();
        try
        {
            action().setLogical(row, col, value);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Here checkSheet checks the sheet index, row and column together inside the lock.
     */
    public void setLogical(int sheetIndex, int row, int col, boolean value) throws F1Exception
    {
        getLock();
        try
        {
            checkSheet(sheetIndex, row, col).setLogical(row, col, value);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setLogical(boolean value) throws F1Exception
    {
        getLock();
        try
        {
            checkActiveCell();
            action().setLogical(getActiveRow(), getActiveCol(), value);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setLotusEvaluation(boolean lotus)
    {
        getLock();
        try
        {
            sheet().setLotusEvaluation(lotus);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * col must lie between the current minimum column and 32767 inclusive. The check runs before
     * the lock and throws InvalidArgumentException directly rather than an error code.
     */
    public void setMaxCol(int col) throws F1Exception
    {
        if (col < getMinCol() || col > 32767)
            throw new com.f1j.util.InvalidArgumentException();
        getLock();
        try
        {
            sheetViewInfo().setMaxCol(col);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * row must lie between the current minimum row and 1073741823 inclusive, checked before the
     * lock.
     */
    public void setMaxRow(int row) throws F1Exception
    {
        if (row < getMinRow() || row > 1073741823)
            throw new com.f1j.util.InvalidArgumentException();
        getLock();
        try
        {
            sheetViewInfo().setMaxRow(row);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setMinCol(int col) throws F1Exception
    {
        Helpers.checkCol(col);
        getLock();
        try
        {
            sheetViewInfo().setMinCol(col);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setMinRow(int row) throws F1Exception
    {
        Helpers.checkRow(row);
        getLock();
        try
        {
            sheetViewInfo().setMinRow(row);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setMode(short mode) throws com.f1j.util.InvalidArgumentException, UnsupportedFeatureException
    {
        getLock();
        try
        {
            // An unknown mode fails here with InvalidArgumentException. A mode that passes this
            // check but has no case below throws UnsupportedFeatureException instead.
            if (!isValidMode(mode))
                throw new com.f1j.util.InvalidArgumentException();

            // map the book's mode to the drawing controller's shape type
            switch (mode)
            {
                // Mode 0 cancels drawing instead of picking a shape. The numbers differ on each
                // side: mode 1 draws shape 2, mode 2 shape 0, mode 3 shape 1 and mode 6 shape 3.
                case 0:
                    getDrawingModelImpl().m_dgController.cancelDrawingMode();
                    break;

                case 1:
                    getDrawingModelImpl().m_dgController.drawShape((short) 2);
                    break;

                case 2:
                    getDrawingModelImpl().m_dgController.drawShape((short) 0);
                    break;

                case 3:
                    getDrawingModelImpl().m_dgController.drawShape((short) 1);
                    break;

                case 6:
                    getDrawingModelImpl().m_dgController.drawShape((short) 3);
                    break;

                default:
                    throw new UnsupportedFeatureException();
            }
        }
        finally
        {
            releaseLock();
        }
    }

    public void setNumber(int row, int col, double value) throws F1Exception
    {
        Helpers.checkRowAndCol(row, col);
        getLock();
        try
        {
            action().setNumber(row, col, value);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setNumber(int sheetIndex, int row, int col, double value) throws F1Exception
    {
        getLock();
        try
        {
            checkSheet(sheetIndex, row, col).setNumber(row, col, value);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setNumber(double value) throws F1Exception
    {
        getLock();
        try
        {
            checkActiveCell();
            action().setNumber(getActiveRow(), getActiveCol(), value);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setNumSheets(int count) throws F1Exception
    {
        getLock();
        try
        {
            // checkProhibited runs before the count changes, so if it throws, the sheet count
            // stays as it was.
            book().checkProhibited(Integer.MIN_VALUE);
            book().setNumSheets(count);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setPaletteRGB(int index, int red, int green, int blue) throws F1Exception
    {
        getLock();
        try
        {
            // user palette entries start after the first 8 fixed colors
            bookImpl().setPaletteEntry(8 + index, red, green, blue);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The rgb value is read as 0x00RRGGBB, and any bits above the low 24 are dropped. Example:
     * 0x123456 gives red 18, green 52, blue 86. Index 0 writes palette entry 8.
     */
    public void setPaletteRGB(int index, int rgb) throws F1Exception
    {
        getLock();
        try
        {
            bookImpl().setPaletteEntry(8 + index, rgb >> 16 & 0xFF, rgb >> 8 & 0xFF,
                rgb & 0xFF);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Only mode 0 is accepted. This method takes no lock and changes nothing.
     */
    public void setPolyEditMode(short mode) throws UnsupportedFeatureException
    {
        if (mode != 0)
            throw new UnsupportedFeatureException();
    }

    public void setPrecisionAsDisplayed(boolean asDisplayed)
    {
        getLock();
        try
        {
            book().setPrecisionAsDisplayed(asDisplayed);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Differs from setPrintAreaLocal only in the 536870912 argument to getBasicLocaleInfo.
     */
    public void setPrintArea(String area) throws F1Exception
    {
        getLock();
        try
        {
            bookImpl().setPrintArea(sheetImpl(), area,
                getBook().getGroup().getBasicLocaleInfo(536870912));
        }
        finally
        {
            releaseLock();
        }
    }

    public void setPrintAreaLocal(String area) throws F1Exception
    {
        getLock();
        try
        {
            bookImpl().setPrintArea(sheetImpl(), area, getBook().getGroup().getBasicLocaleInfo());
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * These fields are skipped by Java serialization and are null after deserialization until set
     * again.
     */
    transient View m_ssView;
    transient Controller m_ssController;
    transient String m_fileName;
}
