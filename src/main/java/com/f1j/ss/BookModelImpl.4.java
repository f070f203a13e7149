package com.f1j.ss;
import com.f1j.io.ARL;
import com.f1j.mvc.ViewException;
import com.f1j.paint.Rect;
import com.f1j.util.F1Exception;
import com.f1j.util.Locale;
import com.f1j.util.Obj;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Book model methods that read or change state take the view lock with getLock and release it in
 * finally, so an exception never leaves the lock held.
 */
public class BookModelImpl implements BookModel {

/**
 * Not serialized. It must be set before any lock-taking method is called, because locking goes
 * through it.
 */
transient View m_ssView;

public boolean isPrintRowHeading() {
    getLock();
    try {
        return printInfo().isShowRowHeading();
    } finally {
        releaseLock();
    }
}

public boolean isPrintScaleFitToPage() {
    getLock();
    try {
        return printInfo().isFitToPage();
    } finally {
        releaseLock();
    }
}

public boolean isPrintVCenter() {
    getLock();
    try {
        return printInfo().isVCenter();
    } finally {
        releaseLock();
    }
}

public boolean isRepaint() {
    getLock();
    try {
        return m_ssView.isRepaint();
    } finally {
        releaseLock();
    }
}

public boolean isRightToLeft() {
    getLock();
    try {
        return sheetViewInfo().isRightToLeft();
    } finally {
        releaseLock();
    }
}

public boolean isRowHeaderSelected() {
    getLock();
    try {
        return selection().isRowHeaderSelected();
    } finally {
        releaseLock();
    }
}

public boolean isRowHeightAutomatic(int row) throws F1Exception {
    // The row is checked before the lock, so a bad row throws without locking.
    Helpers.checkRow(row);

    getLock();
    try {
        return sheetImpl().isRowHeightAutomatic(row);
    } finally {
        releaseLock();
    }
}

public boolean isRowHidden(int row) throws F1Exception {
    // The row is checked before the lock, so a bad row throws without locking.
    Helpers.checkRow(row);

    getLock();
    try {
        return sheetImpl().isRowHidden(row);
    } finally {
        releaseLock();
    }
}

public boolean isRowMode() {
    getLock();
    try {
        return sheetViewInfo().isRowMode();
    } finally {
        releaseLock();
    }
}

public boolean isRowSummaryBeforeDetail() {
    getLock();
    try {
        // Reads the current sheet's row info directly.
        return sheetImpl().m_rowInfo.m_bSummaryBeforeDetail;
    } finally {
        releaseLock();
    }
}

public boolean isScrollToLastRC() {
    getLock();
    try {
        return bookViewInfo().isScrollToLastRC();
    } finally {
        releaseLock();
    }
}

public boolean isSheetSelected(int sheet) throws F1Exception {
    getLock();
    try {
        // The sheet number is checked while the lock is held.
        checkSheet(sheet);
        return bookViewInfo().isSheetSelected(sheet);
    } finally {
        releaseLock();
    }
}

public boolean isShowColHeading() {
    getLock();
    try {
        return sheetViewInfo().isShowColHeading();
    } finally {
        releaseLock();
    }
}

/**
 * @param index 1-based index of the defined name
 */
public boolean isShowDefinedNameInDlg(int index) throws F1Exception {
    getLock();
    try {
        // Only the upper bound is checked here. Index 1 maps to the defined name at position 0.
        if (index > book().getDefinedNameCount() ) {
            throw new com.f1j.util.InvalidArgumentException();
        }

        return bookImpl().getDefinedName(index-1).showInDlg();
    } finally {
        releaseLock();
    }
}

public boolean isShowEditBar() {
    getLock();
    try {
        return bookViewInfo().isShowEditBar();
    } finally {
        releaseLock();
    }
}

public boolean isShowEditBarCellRef() {
    getLock();
    try {
        return bookViewInfo().isShowEditBarCellRef();
    } finally {
        releaseLock();
    }
}

/**
 * Always returns true.
 */
public boolean isShowFlatHeaders() {
    return( true );
}

public boolean isShowFormulas() {
    getLock();
    try {
        return sheetViewInfo().isShowFormulas();
    } finally {
        releaseLock();
    }
}

public boolean isShowGridLines() {
    getLock();
    try {
        return sheetViewInfo().isShowGridLines();
    } finally {
        releaseLock();
    }
}

public boolean isShowOutlines() {
    getLock();
    try {
        return sheetViewInfo().isShowOutlines();
    } finally {
        releaseLock();
    }
}

public boolean isShowRowHeading() {
    getLock();
    try {
        return sheetViewInfo().isShowRowHeading();
    } finally {
        releaseLock();
    }
}

public boolean isShowTypeMarkers() {
    getLock();
    try {
        return bookViewInfo().isShowTypeMarkers();
    } finally {
        releaseLock();
    }
}


public boolean isShowZeroValues() {
    getLock();
    try {
        return sheetViewInfo().isShowZeroValues();
    } finally {
        releaseLock();
    }
}

public boolean isTopLeftHeaderSelected() {
    getLock();
    try {
        return selection().isTopLeftHeaderSelected();
    } finally {
        releaseLock();
    }
}

/**
 * @param index 1-based index of the defined name
 */
public boolean isVirtualDefinedName(int index) throws F1Exception {
    getLock();
    try {
        // Only the upper bound is checked here. Index 1 maps to the defined name at position 0.
        if (index > book().getDefinedNameCount() ) {
            throw new com.f1j.util.InvalidArgumentException();
        }

        return bookImpl().getDefinedName(index-1).isVirtual();
    } finally {
        releaseLock();
    }
}

public static void main(String[] args)
{
    // set default LocaleInfo
    Locale.setDefaultLocaleInfoFactory();
    com.f1j.util.Resources t_res = com.f1j.util.Resources.getResources( null, Locale.getDefault() );
    // Prints the version string and exits with status 0.
    System.out.println(Obj.getVersionNumberString(t_res.getString( 1073742044 )));
    System.exit(0);
}

/**
 * Moves a range on the current sheet by the given row and column offsets.
 */
public void moveRange(int srcRow1, int srcCol1, int srcRow2, int srcCol2, int destRow, int destCol)
throws F1Exception
{
    Helpers.checkRowsAndCols(srcRow1, srcCol1, srcRow2, srcCol2);
    // destRow and destCol are offsets, not a target cell. The moved block must stay within rows
    // 0..1073741823 and columns 0..32767; for example, srcRow2 = 10 with destRow = 5 ends at row
    // 15. This check runs before the lock is taken.
    if(srcRow1 + destRow < 0 || srcRow2 + destRow > 1073741823 ||
       srcCol1 + destCol < 0 || srcCol2 + destCol > 32767)
    {
        throw new com.f1j.util.InvalidArgumentException();
    }

    getLock();
    try {
        action().moveRange(srcRow1, srcCol1, srcRow2, srcCol2, destRow, destCol,
                                  false, false, 0);
    } catch( RuntimeException rte ) {
        // Runtime failures from the move are rethrown as F1Exception. The lock is still released
        // by the finally block.
        throw new F1Exception( rte );
    } finally {
        releaseLock();
    }
}

/**
 * Places the chart either on its own chart sheet or as an object on a worksheet.
 *
 * @param chart the chart to relocate
 * @param newSheet the worksheet that receives the chart when it is not placed on a chart sheet
 * @param insertIntoWorksheet true to place the chart on a chart sheet with the given name
 * @param name the chart sheet name
 * @throws F1Exception
 */
public void setChartLocation(FcChartImpl chart, int newSheet, boolean insertIntoWorksheet, String name) throws F1Exception
{
    SheetImpl chartSheet = chart.m_sheet;
    if (chartSheet.isChartSheet()) {
        if (insertIntoWorksheet) {
            // On a chart sheet, a true insertIntoWorksheet only renames the sheet. The chart stays
            // where it is.
            chartSheet.setName(name);
        } else {
            // Move the chart onto the worksheet and drop the chart sheet
            FcChartImpl newChart = move(chart, newSheet);
            // The sheet number is read after the move, so it names the chart sheet as it stands
            // when it is deleted.
            deleteSheets(chartSheet.getSheetNumber(), 1);
            // A chart taken off a chart sheet gets the view's default anchor on its new worksheet.
            newChart.setClientAnchor(m_ssView.getDefaultFCChartClientAnchor());
        }
    } else if (insertIntoWorksheet) {
        // Insert a new chart sheet before the current sheet and move the chart there
        int sheet = getSheet();
        // The new sheet is inserted at the current sheet's index, so the sheet that was there and
        // every later sheet shift up by one.
        insertSheets(sheet, 1);
        // After the insertion, index 'sheet' refers to the newly inserted sheet, not the one that
        // was current before.
        SheetImpl newSheetImpl = chartSheet.m_book.getSheetImpl(sheet);
        // The sheet is made a chart sheet before the chart is moved onto it. The chart itself is
        // set up as a chart-sheet chart only after the move, because the move produces a new
        // FcChartImpl.
        newSheetImpl.initChartSheet();
        FcChartImpl newChart = move(chart, sheet);
        newSheetImpl.setName(name);
        newChart.initChartSheet();
    } else {
        FcChartImpl newChart = move(chart, newSheet);
        // move() returns null when newSheet is the sheet the chart is already on. In that case
        // nothing is re-anchored.
        if (newChart != null) {
            newChart.setClientAnchor(m_ssView.getDefaultFCChartClientAnchor());
        }
    }
    // Undo history is cleared after every relocation, including a plain rename.
    controller().getUndoAdapter().clearUndoableEdits();
}

/**
 * Move the specified chart to the specified sheet and return the new FcChartImpl,
 * or null if the chart is already on that sheet.
 */
private FcChartImpl move(FcChartImpl oldChart, int newSheet) throws F1Exception
{
    // Check if move is necessary
    SheetImpl oldSheet = oldChart.m_sheet;
    // Sheets are compared by number. A move onto the same sheet does nothing and returns null.
    if (newSheet == oldSheet.m_nSheet) {
        return null;
    }
    SheetImpl newSheetImpl = oldSheet.m_book.getSheetImpl(newSheet);

    // Create new chart in the other sheet
    com.f1j.drawing.DrawingImpl drawing = newSheetImpl.getDrawingImpl();

    // The new chart is parented to the target drawing's patriarch group shape. It is filled by
    // copy() before it is added to the shape list.
    FcChartImpl newChart = new FcChartImpl(newSheetImpl, drawing.getPatriarchGroupShape());

    // Copy the old chart to the new chart
    newChart.copy(oldChart, Helpers.getCopyInfoForDrawing(oldSheet, newSheetImpl));

    // Add the new chart to the shape list in the new sheet
    drawing.addShape(newChart);

    // Now delete old chart.
    if (oldChart.m_cd != null) {
        // The old chart is deleted only when m_cd is set. Otherwise only the copy is added and
        // nothing is removed.
        oldChart.delete();
    }

    // Set the selected sheet to the new one.
    setSheet(newSheet);

    // Return the new chart
    return newChart;
} // move(FcChartImpl, int)

/**
 * Moves the selected object to the front of the drawing.
 */

public void objectBringToFront()
{
    getLock();
    try {
        // With no drawing this does nothing, and F1Exception from the drawing is ignored.
        if (hasDrawing())
            getDrawing().getSelectedShapes().bringToFront();
    } catch (com.f1j.util.F1Exception e) {
        // Contract here is to do nothing
    } finally {
        releaseLock();
    }
}

/**
 * Converts the position and size of an object to pixels.
 *
 * @return                : the value reported by the view for the conversion
 * @param x               : Left position of an object
 * @param y               : Top position of an object
 * @param width           : The horizontal extent of the object
 * @param height          : The vertical extent of the object
 * @param rect            : On return will reflect the actual object position
 */
public short objectPosToPixels( double x, double y, double width, double height, Rectangle rect) throws F1Exception
{
    getLock();
    try {
        Rect t_rect = new Rect();
        short result = (short)m_ssView.objectPosToPixels(x, y, width, height, t_rect);
        // The caller's rect is overwritten with the converted bounds, so it must not be null. The
        // view's int result is narrowed to short.
        rect.setBounds(t_rect.left, t_rect.top, t_rect.getWidth(), t_rect.getHeight());
        return result;
    } finally {
        releaseLock();
    }
}

/**
 * Converts the position and size of an object to twips.
 *
 * @return                : the value reported by the view for the conversion
 * @param x               : Left position of an object
 * @param y               : Top position of an object
 * @param width           : The horizontal extent of the object
 * @param height          : The vertical extent of the object
 * @param rect            : On return will reflect the actual object position
 */
public short objectPosToTwips( double x, double y, double width, double height, Rectangle rect) throws F1Exception
{
    getLock();
    try {
        Rect t_rect = new Rect();
        short result = (short)m_ssView.objectPosToTwips(x, y, width, height, t_rect);
        // The caller's rect is overwritten with the converted bounds, so it must not be null. The
        // view's int result is narrowed to short.
        rect.setBounds(t_rect.left, t_rect.top, t_rect.getWidth(), t_rect.getHeight());
        return result;
    } finally {
        releaseLock();
    }
}

/**
 * Sends the selected object to the back of the drawing.
 */
public void objectSendToBack()
{
    getLock();
    try {
        // With no drawing this does nothing, and F1Exception from the drawing is ignored.
        if (hasDrawing())
            getDrawing().getSelectedShapes().sendToBack();
    } catch (com.f1j.util.F1Exception e) {
        // Contract here is to do nothing
    } finally {
        releaseLock();
    }
}

/**
 * Converts a range within the current sheet to pixels
 *
 * @return                : the value reported by the view for the conversion
 * @param startRow        : Starting row
 * @param startCol        : Starting column
 * @param endRow          : Ending row
 * @param endCol          : Ending column
 * @param rect            : On return will reflect the range converted to pixels
 */
public short rangeToPixels(int startRow, int startCol, int endRow, int endCol, Rectangle rect) throws F1Exception
{
    getLock();
    try {
        Rect t_rect = new Rect();
        short result = (short)m_ssView.rangeToPixels(startRow, startCol, endRow, endCol, t_rect);
        // The caller's rect is overwritten with the converted bounds, so it must not be null. The
        // view's int result is narrowed to short.
        rect.setBounds(t_rect.left, t_rect.top, t_rect.getWidth(), t_rect.getHeight());
        return result;
    } finally {
        releaseLock();
    }
}

/**
 * Converts a range within the current sheet to twips
 *
 * @return                : the value reported by the view for the conversion
 * @param startRow        : Starting row
 * @param startCol        : Starting column
 * @param endRow          : Ending row
 * @param endCol          : Ending column
 * @param rect            : On return will reflect the range converted to twips
 */
public short rangeToTwips(int startRow, int startCol, int endRow, int endCol, Rectangle rect) throws F1Exception
{
    getLock();
    try {
        Rect t_rect = new Rect();
        short result = (short)m_ssView.rangeToTwips(startRow, startCol, endRow, endCol, t_rect);
        // The caller's rect is overwritten with the converted bounds, so it must not be null. The
        // view's int result is narrowed to short.
        rect.setBounds(t_rect.left, t_rect.top, t_rect.getWidth(), t_rect.getHeight());
        return result;
    } finally {
        releaseLock();
    }
}

/**
 * Reads a Spreadsheet file from an InputStream replacing any existing
 * spreadsheet information.
 *
 * @param is an InputStream
 * @return The type read (see <a href="Book.html#fmtConst">file formats</a>)
 * @throws IOException
 * @throws F1Exception
 */
public short read(InputStream is) throws IOException, F1Exception
{
    getLock();
    try {
        return book().read(is);
    } finally {
        releaseLock();
    }
}

/**
 * Reads a Spreadsheet file from an InputStream replacing any existing
 * spreadsheet information.
 *
 * @param is an InputStream
 * @param readParams The parameters specifying how the file is to be read
 * @return Information about the data read.
 * @throws IOException
 * @throws F1Exception
 */
public ReadResults read(InputStream is, ReadParams readParams) throws IOException, F1Exception
{
    // A null ARL is passed, so no location is supplied for the new workbook.
    return( read(is, null, readParams) );
}

/**
 * Reads a Spreadsheet file from an InputStream replacing any existing
 * spreadsheet information.
 *
 * @param is an InputStream
 * @param arl the ARL to use for the new workbook
 * @param readParams The parameters specifying how the file is to be read
 * @return Information about the data read.
 * @throws IOException
 * @throws F1Exception
 */
public ReadResults read(InputStream is, ARL arl, ReadParams readParams) throws IOException, F1Exception
{
    getLock();
    try {
        return ((BookImpl)book()).read(is, arl, readParams);
    } finally {
        releaseLock();
    }
}

/**
 * Reads a Spreadsheet file replacing any exisiting spreadsheet information.
 * @param filename a file name or a URL such as &quot;http://www..../xyz.csv&quot; or &quot;file:/C:/My%20Documents/xyz.csv&quot;
 * @return the type of the file (see <a href="./Book.html#fmtConst">file formats</a>)
 * @throws IOException
 * @throws F1Exception
 */
public short read(String filename) throws IOException, F1Exception
{
    getLock();
    try {
        // if it looks like a URL, call readURL
        if (filename.startsWith("http:") ||
            filename.startsWith("https:") ||
            filename.startsWith("file:")) {
            // readURL takes the lock again while this method still holds it. Each of the two
            // getLock calls is matched by its own releaseLock.
            return readURL(filename);
        }
        else {
            // otherwise assume it's a filename
            return book().read(filename);
        }
    } finally {
        releaseLock();
    }
}

/**
 * Reads a Spreadsheet file replacing any exisiting spreadsheet information.
 * @param filename a file name or a URL such as &quot;http://www..../xyz.csv&quot; or &quot;file:/C:/My%20Documents/xyz.csv&quot;
 * @param readParams Parameters specifying how the file is to be read
 * @return Information the file that was read.
 * @throws IOException
 * @throws F1Exception
 */
public ReadResults read(String filename, ReadParams readParams) throws IOException, F1Exception
{
    getLock();
    try {
        // if it looks like a URL, call readURL
        if (filename.startsWith("http:") ||
            filename.startsWith("https:") ||
            filename.startsWith("file:")) {
            return readURL(filename, readParams);
        }
        else {
            // otherwise assume it's a filename
            return book().read(filename, readParams);
        }
    } catch (RuntimeException e) {
        // wrap runtime failures in an F1Exception
        throw new F1Exception(e);
    } finally {
        releaseLock();
    }
}

/**
 * Read a Spreadsheet file from a BLOB in a database.
 * @param blob  the blob to read
 * @return The type read (see <a href="Book.html#fmtConst">file formats</a>)
 * @throws F1Exception
 * @throws IOException if File exception during read.
 *
 */
public short readFromBlob(byte[] blob) throws F1Exception, IOException
{
    getLock();
    try {
        return book().readFromBlob(blob);
    } finally {
        releaseLock();
    }
}

/**
 * Read a Spreadsheet file from a BLOB in a database.
 * @param blob  the blob to read
 * @param readParams  The parameters specifying how the file is to be read
 * @return Information about the file read
 * @throws F1Exception
 * @throws IOException  if File exception during read.
 *
 */
public ReadResults readFromBlob(byte[] blob, ReadParams readParams) throws F1Exception, IOException
{
    getLock();
    try {
        return book().readFromBlob(blob, readParams);
    } finally {
        releaseLock();
    }
}

/**
 * Reads a Spreadsheet file replacing any exisiting spreadsheet information.
 * @param urlStr a URL such as &quot;http://www..../xyz.csv&quot; or &quot;file:/C:/My%20Documents/xyz.csv&quot;
 * @return the type of the file (see <a href="./Book.html#fmtConst">file formats</a>)
 * @throws IOException
 * @throws F1Exception
 *
 * @see #readURL(String,com.f1j.ss.ReadParams)
 */
public short readURL(String urlStr) throws MalformedURLException, IOException, F1Exception
{
    // Reads with default ReadParams and returns only the file type from the results.
    return( readURL(new URL(urlStr), new ReadParams()).getFileType() );
}

/**
 * Reads a Spreadsheet file replacing any exisiting spreadsheet information.
 * @param urlStr a URL such as &quot;http://www..../xyz.csv&quot; or &quot;file:/C:/My%20Documents/xyz.csv&quot;
 * @param readParams the read parameters
 * @return Information about the type read.
 * @throws IOException
 * @throws F1Exception
 */
public ReadResults readURL(String urlStr, ReadParams readParams) throws MalformedURLException, IOException, F1Exception
{
    return( readURL(new URL(urlStr), readParams) );
}

/**
 * Reads a Spreadsheet file replacing any exisiting spreadsheet information.
 * Fetches data using the HTTP protocol.
 *
 * @param host the host name
 * @param port the port
 * @param file a file such as &quot;xyz.csv&quot;
 * @return the type of the file (see <a href="./Book.html#fmtConst">file formats</a>)
 * @throws MalformedURLException
 * @throws IOException
 * @throws F1Exception
 *
 * @see #readURL(String,int,String,com.f1j.ss.ReadParams)
 */
public short readURL(String host, int port, String file) throws MalformedURLException, IOException, F1Exception
{
    // Always uses the http protocol with the given host, port and file.
    return( readURL(new URL("http", host, port, file), new ReadParams()).getFileType() );
}

/**
 * Reads a Spreadsheet file replacing any exisiting spreadsheet information.
 * Fetches data using the HTTP protocol.
 *
 * @param host the host name
 * @param port the port
 * @param file a file such as &quot;xyz.csv&quot;
 * @param readParams the read parameters
 * @return Information about the type read.
 * @throws MalformedURLException
 * @throws IOException
 * @throws F1Exception
 *
 * @see #readURL(String,int,String)
 */
public ReadResults readURL(String host, int port, String file, ReadParams readParams) throws MalformedURLException, IOException, F1Exception
{
    return( readURL(new URL("http", host, port, file), readParams) );
}

/**
 * Reads a Spreadsheet file replacing any exisiting spreadsheet information.
 * @param url a URL such as http://www..../xyz.csv or file:/C:/My%20Documents/xyz.csv
 * @param readParams the read parameters
 * @return Information about the type read.
 * @throws IOException
 * @throws F1Exception
 */
public ReadResults readURL(URL url, ReadParams readParams) throws IOException, F1Exception
{
    getLock();
    try {
        // The workbook gets an ARL derived from the URL, so it is tied to the location it was read
        // from.
        return ((BookImpl)getBook()).read(url.openStream(), ARL.getARL(url), readParams);
    } finally {
        releaseLock();
    }
}

/**
 * Recalculates the data in the spreadsheet.
 * @throws F1Exception
 * @see Book#recalc()
 */
public void recalc() throws F1Exception
{
    getLock();
    try {
        book().recalc();
    } finally {
        releaseLock();
    }
}

public void releaseLock()
{
    // Must be paired with exactly one earlier getLock.
    m_ssView.releaseLock();
}

/**
 * If the current sheet has a vertical page break at the specified
 * column, it is removed.
 *
 * @param column Column to look for break
 * @throws F1Exception
 */
public void removeColPageBreak(int column) throws F1Exception
{
    Helpers.checkCol(column);

    getLock();
    try {
        printInfo().getColBreaks().remove(column);
    } finally {
        releaseLock();
    }
}

/**
 * Removes the given object on the current sheet.
 */
public void removeObject(GRObject object) throws F1Exception
{
    getLock();
    try {
        sheet().removeGRObject(object);
    } finally {
        releaseLock();
    }
}

/**
 * Removes the vertical and horizontal page breaks at the column and
 * row of the active cell.
 * @throws F1Exception
 */
public void removePageBreak() throws F1Exception
{
    getLock();
    try {
        // The active cell is checked first because both its column and its row are used. Both page
        // breaks are removed.
        checkActiveCell();
        printInfo().getColBreaks().remove(getActiveCol());
        printInfo().getRowBreaks().remove(getActiveRow());
    } finally {
        releaseLock();
    }
}

/**
 * If the current sheet has a horizontal page break at
 * the specified row, it is removed.
 *
 * @param row Row to look for break
 * @throws F1Exception
 */
public void removeRowPageBreak(int row) throws F1Exception
{
    Helpers.checkRow(row);

    getLock();
    try {
        printInfo().getRowBreaks().remove(row);
    } finally {
        releaseLock();
    }
}

/**
 * Removes the horizontal and vertical window split if one exists.
 */
public void removeSplit()
{
    getLock();
    try {
        SheetViewInfo svi = m_ssView.getSheetViewInfo();
        // The split is cleared only when one exists and the window is not frozen without a split.
        if (( svi.m_split.x != 0 || svi.m_split.y != 0 ) && !svi.m_bFrozenNoSplit )
            m_ssView.setSplitTwips( 0, 0 );
    } finally {
        releaseLock();
    }
}

/**
 * Finds a cell reference and/or text and replaces it with another
 * cell reference and/or text.
 * @param findText Text to find
 * @param replaceText Text to replace find text
 * @param in One of the <a href="Find.html#scopConst">IN</a> constants
 * @param findan data structure with FIND and REPLACE dialog parameters
 * @return true if the replace was successful.
 * @throws F1Exception
 */
public boolean replace(String findText, String replaceText, int in, FindReplaceInfo findan ) throws F1Exception
{
    getLock();
    try {
        return findan.replace( findText, replaceText, in );
    } catch( RuntimeException rte ) {
        // wrap runtime failures in an F1Exception
        throw new F1Exception( rte );
    } finally {
        releaseLock();
    }
}

/**
 * Saves view information to the book.
 */
public void saveViewInfo()
{
    getLock();
    try {
        m_ssView.saveViewInfo();
    } finally {
        releaseLock();
    }
}

/**
 * Sets the active cell to the given row and column.
 * @param row The row
 * @param col The column
 * @throws F1Exception
 */
public void setActiveCell(int row, int col) throws F1Exception
{
    getLock();
    try {
        // Row and column are checked while the lock is held.
        Helpers.checkRowAndCol(row, col);

        Selection sel = selection();
        sel.setActiveCell(row, col);
    } finally {
        releaseLock();
    }
}

/**
 * Moves the active cell to the given range.
 * @param newActiveCell must be one cell only;
 * throws {@link com.f1j.ss.SelectionException SelectionException} otherwise
 *
 * @see #setSelection(Range)
 */
public void setActiveCell(Range newActiveCell) throws SelectionException
{
    getLock();
    try {
        RangeImpl area = RangeImpl.fromAPI( newActiveCell );
        // The range must be exactly one area that is one row by one column. Multi-area ranges and
        // ranges such as A1:A2 throw eOnlyOneCell.
        if( area.getAreaCount() != 1 ) {
            throw new SelectionException( SelectionException.eOnlyOneCell );
        }
        TAreaConst tarea = area.getAreaConst( 0 );
        if( tarea.getNrRows() != 1 || tarea.getNrCols() != 1 ) {
            throw new SelectionException( SelectionException.eOnlyOneCell );
        }
        Selection sel = selection();
        sel.setActiveCell( tarea.getRow1(), tarea.getCol1() );
    } finally {
        releaseLock();
    }
}

/**
 * Checks if the given pane number is legal
 */
void checkPane(int pane) throws F1Exception
{
    // Panes are numbered 0..3. A number in range is still rejected when that pane is not currently
    // visible, for example when there is no split.
    if (pane < 0 || pane > 3)
        throw new com.f1j.util.InvalidArgumentException();
    if (!m_ssView.isVisiblePane(pane))
        throw new ViewException(ViewException.ePaneNotVisible);
}

/**
 * Changes the active pane if a split window exists. Panes are numbered
 * Upper Left 0, UpperRight 1, LowerLeft 2, and Lower Right 3.
 * If the window is frozen, an F1Exception is thrown.
 *
 * @param pane Pane number to make active pane
 * @throws F1Exception
 */
public void setActivePane(int pane) throws F1Exception
{
    getLock();
    try {
        // The frozen check comes before the pane check, so a frozen window is rejected whatever
        // pane number is passed.
        if (getSheetViewInfo().m_bFrozen)
            throw new F1Exception((short) 84);

        checkPane(pane);
        m_ssView.setActivePane(pane);

    } finally {
        releaseLock();
    }
}

/**
 * Sets whether the arrow keys may be used.
 */
public void setAllowArrows(boolean allowArrows)
{
    getLock();
    try {
        sheetViewInfo().setAllowArrows(allowArrows);
    } finally {
        releaseLock();
    }
}

/**
 * Sets whether users may use AutoFill.
 */
public void setAllowAutoFill(boolean allowAutoFill)
{
    getLock();
    try {
        sheetViewInfo().setAllowAutoFill(allowAutoFill);
    } finally {
        releaseLock();
    }
}

/**
 * Sets whether the Cell Text dialog may be used.
 */
public void setAllowCellTextDlg(boolean allowCellTextDlg)
{
    getLock();
    try {
        sheetViewInfo().setAllowCellTextDlg(allowCellTextDlg);
    } finally {
        releaseLock();
    }
}

/**
 * Sets whether users may use Delete.
 */
public void setAllowDelete(boolean allowDelete)
{
    getLock();
    try {
        sheetViewInfo().setAllowDelete(allowDelete);
    } finally {
        releaseLock();
    }
}

/**
 * Sets whether the designer is allowed.
 */
public void setAllowDesigner(boolean val)
{
    getLock();
    try {
        bookViewInfo().setAllowDesigner(val);
    } finally {
        releaseLock();
    }
}

/**
 * Sets whether users may edit the row and column headers.
 */
public void setAllowEditHeaders(boolean allowEditHeaders)
{
    getLock();
    try {
        sheetViewInfo().setAllowEditHeaders(allowEditHeaders);
    } finally {
        releaseLock();
    }
}

/**
 * Sets whether users may fill ranges.
 */
public void setAllowFillRange(boolean allowFillRange)
{
    getLock();
    try {
        sheetViewInfo().setAllowFillRange(allowFillRange);
    } finally {
        releaseLock();
    }
}

/**
 * Sets whether users may enter formulas.
 */
public void setAllowFormulas(boolean allowFormulas)
{
    getLock();
    try {
        sheetViewInfo().setAllowFormulas(allowFormulas);
    } finally {
        releaseLock();
    }
}

/**
 * Sets whether users may edit in cell.
 */
public void setAllowInCellEditing(boolean allowInCellEditing)
{
    getLock();
    try {
        sheetViewInfo().setAllowInCellEditing(allowInCellEditing);
    } finally {
        releaseLock();
    }
}

/**
 * Sets whether to show a message when the user tries to modify locked cells.
 */
public void setAllowLockedCellsErrMsg(boolean allow)
{
    getLock();
    try {
        sheetViewInfo().setAllowLockedCellsErrMsg(allow);
    } finally {
        releaseLock();
    }
}

/**
 * Sets whether users may move ranges.
 */
public void setAllowMoveRange(boolean allowMoveRange)
{
    getLock();
    try {
        sheetViewInfo().setAllowMoveRange(allowMoveRange);
    } finally {
        releaseLock();
    }
}

/**
 * Sets whether users may select objects.
 */
public void setAllowObjectSelections(boolean allowObjs)
{
    getLock();
    try {
        sheetViewInfo().setAllowObjectSelections(allowObjs);
    } finally {
        releaseLock();
    }
}

/**
 * Sets whether users may resize rows and columns.
 */
public void setAllowResize(boolean allowResize)
{
    getLock();
    try {
        sheetViewInfo().setAllowResize(allowResize);
    } finally {
        releaseLock();
    }
}

/**
 * Sets whether users may make selections.
 */
public void setAllowSelections(boolean allowSelections)
{
    getLock();
    try {
        sheetViewInfo().setAllowSelections(allowSelections);
    } finally {
        releaseLock();
    }
}

/**
 * Sets whether shortcut menus are shown.
 */
public void setAllowShortcutMenus(boolean val)
{
    getLock();
    try {
        bookViewInfo().setAllowShortcutMenus(val);
    } finally {
        releaseLock();
    }
}

/**
 * Sets whether users may use the worksheet tabs.
 */
public void setAllowTabs(boolean allowTabs)
{
    getLock();
    try {
        sheetViewInfo().setAllowTabs(allowTabs);
    } finally {
        releaseLock();
    }
}

/**
 * Sets the application name.
 */
public void setApplicationName(String name)
{
    getLock();
    try {
        // attach the name to the view's group
        m_ssView.getGroup().setApplicationName(name);
    } finally {
        releaseLock();
    }
}

/**
 * Sets user-defined autofill items.
 *
 *@param index         index to place the items
 *@param items         String containing comma separated items
 */
public void setAutoFillItems( int index, String items ) throws F1Exception
{
    getLock();
    try {
        // The index may equal the current count, so with 3 item lists the indices 0..3 are
        // accepted.
        if ( index < 0 || index > getAutoFillItemsCount()) {
            throw new com.f1j.util.InvalidArgumentException();
        }
        book().getAutoFiller().setItems(index, items);
    } finally {
        releaseLock();
    }
}

/**
 * Sets automatic formula recalculation.
 * @param autoRecalc indicates whether the book is to recalculate
 * automatically when relevant cell values are changed
 */
public void setAutoRecalc(boolean autoRecalc)
{
  getLock();
  try {
    book().setAutoRecalc(autoRecalc);
  } finally {
    releaseLock();
  }
}

/**
 * Sets whether a border is drawn.
 */
public void setBorder(boolean bForce)
{
    getLock();
    try {
        bookViewInfo().setBorder(bForce);
    } finally {
        releaseLock();
    }
}

/**
 * Sets cell formats in a specified range on the current sheet.
 * @param cellFormat An {@link CellFormat} object containing the cell formats
 * @param r1 The first row in the range being set
 * @param c1 The first column in the range being set
 * @param r2 The last row in the range being set
 * @param c2 The last column in the range being set
 */
public void setCellFormat(CellFormat cellFormat, int r1, int c1, int r2, int c2) throws F1Exception
{
    getLock();
    try {
        // Applies to the current sheet only.
        cellFormat.setCellFormats(sheetImpl(), r1, c1, r2, c2);
    } finally {
        releaseLock();
    }
}

/**
 * @param cellFormat The cell formats to apply
 * @param ib1 start sheet number 
 * @param ir1 start row number 
 * @param ic1 start column number
 * @param ib2 end sheet number 
 * @param ir2 end row number 
 * @param ic2 end column number
 * @throws F1Exception
 *
 */
public void setCellFormat(CellFormat cellFormat, int ib1, int ir1, int ic1, int ib2, int ir2, int ic2) throws F1Exception
{
    getLock();
    try {
        // Applies across sheets ib1..ib2, so the range can span several sheets.
        cellFormat.setCellFormats( book(), ib1, ir1, ic1, ib2, ir2, ic2);
    } finally {
        releaseLock();
    }
}

/**
 * Formats the cell(s) specified by the current selection.
 * @param cellFormat The cell formats to apply
 * @throws AccessDeniedException if there is a permission or locking error
 * @throws DataConflictException if there is a data conflict
 */
public void setCellFormat(CellFormat cellFormat) throws com.f1j.util.AccessDeniedException, DataConflictException, SelectionException, F1Exception
{
    getLock();
    try {
        // Applies to the current selection through the action object.
        cellFormat.setCellFormats( action() );
    } finally {
        releaseLock();
    }
}

/**
 *  Sets the contents of the active cell.
 *  @param text cell's content in its String representation
 *  @throws F1Exception
 */
public void setCellText(String text) throws F1Exception
{   
    getLock();
    try {
        // A selection must exist before the active row and column are read.
        checkAtLeastOneSelection();
        setText(getActiveRow(), getActiveCol(), text);
    } finally {
        releaseLock();
    }    
}

/**
 * Does nothing.
 */
public void setClip(int r1, int c1, int r2, int c2)
{
}

/**
 * Sets the clip from a block of text.
 * @param block Data to go in the clipboard (tab-delimited format)
 */
public void setClip(String block) throws F1Exception
{
    // Pastes the whole block. setClipValues passes true to paste values only.
    setClip(block, false);
}

/**
 * Sets the clip from a block of text, values only.
 * @param block Data to go in the clipboard (tab-delimited format)
 */
public void setClipValues(String block) throws F1Exception
{
    setClip(block, true);
}

/**
 * Moves the active cell to the given column in the active row.
 * A column of -1 selects the whole rows of the first selected area.
 *
 * @param col Column to make active
 * @throws F1Exception
 */
public void setCol(int col) throws F1Exception
{
    getLock();
    try {
        // The active cell must exist before getActiveRow() or the first selected area is read.
        checkActiveCell();

        if (col == -1) {
            TAreaConst area = selection().getAreaConst(0);
            // A column of -1 selects the full rows of the first selected area, columns 0..32767,
            // with the active cell at that area's first row and column 0. For example, an area
            // over rows 4..7 becomes rows 4..7 across all columns, with the active cell at row 4,
            // column 0.
            setSelection(area.getRow1(), 0, area.getRow2(), 32767, area.getRow1(), 0, true);
        } else {
            Helpers.checkCol(col);
            setActiveCell(getActiveRow(), col);
        }
    } finally {
        releaseLock();
    }
}

}
