package com.f1j.swing.engine.ss;

import com.f1j.chart.ViewEvent;
import com.f1j.chart.ViewListener;
import com.f1j.data.DataRangeCollection;
import com.f1j.data.DataSourceCollection;
import com.f1j.image.GenericBitmap;
import com.f1j.image.GifRleEncoder;
import com.f1j.image.PngEncoder;
import com.f1j.io.OISInputStream;
import com.f1j.paint.DC;
import com.f1j.paint.Palette;
import com.f1j.ss.Action;
import com.f1j.ss.Book;
import com.f1j.ss.BookImpl;
import com.f1j.ss.BookListener;
import com.f1j.ss.BookModel;
import com.f1j.ss.BookModelImpl;
import com.f1j.ss.BookViewInfo;
import com.f1j.ss.CalcFormula;
import com.f1j.ss.CallbackManager;
import com.f1j.ss.CellFormat;
import com.f1j.ss.CellRef;
import com.f1j.ss.ConditionalFormat;
import com.f1j.ss.Controller;
import com.f1j.ss.DrawingModel;
import com.f1j.ss.FcChartImpl;
import com.f1j.ss.FindReplaceInfo;
import com.f1j.ss.GRObject;
import com.f1j.ss.Hyperlink;
import com.f1j.ss.NumberFormat;
import com.f1j.ss.PrintInfo;
import com.f1j.ss.Range;
import com.f1j.ss.RangeRef;
import com.f1j.ss.ReadParams;
import com.f1j.ss.ReadResults;
import com.f1j.ss.ReportPreviewException;
import com.f1j.ss.Selection;
import com.f1j.ss.SelectionException;
import com.f1j.ss.SelectionFormat;
import com.f1j.ss.Sheet;
import com.f1j.ss.SheetViewInfo;
import com.f1j.ss.TArea;
import com.f1j.ss.TAreaConst;
import com.f1j.ss.View;
import com.f1j.ss.WriteParams;
import com.f1j.ss.filter.AutoFilter;
import com.f1j.ss.pivot.PivotRange;
import com.f1j.ss.pivot.PivotRangeModel;
import com.f1j.ss.report.ReportParameterCollection;
import com.f1j.swing.common.Adapter;
import com.f1j.swing.common.Panel;
import com.f1j.swing.engine.chart.JChart;
import com.f1j.swing.engine.drawing.DrawingClient;
import com.f1j.swing.tools.JobListener;
import com.f1j.ui.UIListener;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.Locale;
import com.f1j.util.Obj;
import com.f1j.util.Resources;
import com.f1j.util.RscBase;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 JBook is the engine spreadsheet component.  It wraps a workbook (Book) shown through a View;
 the Controller processes user interaction such as mouse clicks.
 */
public class JBook extends Panel implements DrawingClient, BookModel, ViewListener, KeyListener, Serializable
{
    /**
     * Kept fixed so that streams written by writeObject stay readable across recompiles.
     */
    public static final long serialVersionUID = 1L;

    /**
     * Transient, like the other view and UI fields. init() rebuilds these after deserialization,
     * and they are never written to the stream.
     */
    protected transient View m_ssView;
    protected transient Controller m_ssController;
    transient String m_fileName;
    private transient com.f1j.swing.tools.UIFactory m_uiFactoryEngine;
    private transient com.f1j.swing.tools.UIFactory m_uiFactoryUI;

    /**
     * Adds a page break to the sheet at a specified column.
     *
     * @param  col                    the column to add the page break
     * @exception  F1Exception
     */
    public void addColPageBreak(int col) throws F1Exception
    {
        m_bookModel.addColPageBreak(col);
    }

    /**
     * Adds a new shape or embedded object to the workbook.
     *
     * @param  type  The object type.
     * @param  x     The x coordinate of the top left of the object.
     * @param  y     The y coordinate of the top left of the object.
     * @param  width  The width of the object.
     * @param  height The height of the object.
     * @return A GRObject representing the shape added to the workbook.
     *
     * @exception  F1Exception
     */
    public GRObject addObject(short type, double x, double y, double width, double height) throws F1Exception
    {
        return m_bookModel.addObject(type, x, y, width, height);
    }

    /**
     * Adds a page break to the sheet.
     *
     * @exception  F1Exception
     */
    public void addPageBreak() throws F1Exception
    {
        m_bookModel.addPageBreak();
    }

    /**
     * Adds an image to the workbook.
     *
     * @param  x      The x-coordinate for the upper left corner of the rectangle in which to place the image.
     * @param  y      The y-coordinate for the upper left corner of the rectangle in which to place the image.
     * @param  w      The width of the rectangle in which to place the image.
     * @param  h      The height of the rectangle in which to place the image.
     * @param  image  The byte array describing the image to place in the worksheet.
     * @return  A GRObject representing the picture added to the workbook.
     *
     * @exception  F1Exception
     */
    public GRObject addPicture(double x, double y, double w, double h, byte image[]) throws F1Exception
    {
        return m_bookModel.addPicture(x, y, w, h, image);
    }

    /**
     * Adds an image to the workbook.
     *
     * @param  x    The x-coordinate for the upper left corner of the rectangle in which to place the image.
     * @param  y    The y-coordinate for the upper left corner of the rectangle in which to place the image.
     * @param  w    The width of the rectangle in which to place the image.
     * @param  h    The height of the rectangle in which to place the image.
     * @param  url  The location of the image.
     * @return  A GRObject representing the picture added to the workbook.
     *
     * @exception  F1Exception
     */
    public GRObject addPicture(double x, double y, double w, double h, URL url) throws F1Exception
    {
        return m_bookModel.addPicture(x, y, w, h, url);
    }

    /**
     * Adds a polygon shape in the workbook.
     *
     * @param  x       The x-coordinate for the upper left corner of the rectangle containing the polygon.
     * @param  y       The y-coordinate for the upper left corner of the rectangle containing the polygon.
     * @param  w       The width of the rectangle containing the polygon.
     * @param  h       The height of the rectangle containing the polygon.
     * @param  points  The polygon points.
     * @param  closed  <code>true</code> if the polygon is closed.
     * @return  A GRObject representing the polygon added to the workbook.
     *
     * @exception  F1Exception
     */
    public GRObject addPolygon(double x, double y, double w, double h, Point[] points, boolean closed) throws F1Exception
    {
        return m_bookModel.addPolygon(x, y, w, h, points, closed);
    }

    /**
     * Adds a page break to the sheet at the specified row.
     *
     * @param  row                    the row to add the page break
     * @exception  F1Exception
     */
    public void addRowPageBreak(int row) throws F1Exception
    {
        m_bookModel.addRowPageBreak(row);
    }

    /**
     * Adds the specified range to the current selection.
     *
     * @exception  F1Exception
     */
    public void addSelection(int row1, int col1, int row2, int col2) throws F1Exception
    {
        m_bookModel.addSelection(row1, col1, row2, col2);
    }

    /**
     * Adds the specified object to the list of selected objects.
     *
     * @param  object                 the object to select
     */
    public void addSelection(GRObject object)
    {
        m_bookModel.addSelection(object);
    }

    public void attach(Book book)
    {
        m_bookModel.attach(book);
    }

    /**
     * Attaches the specified book to this component.
     * @param  model the book to attach
     */
    public void attach(BookModel model)
    {
        m_bookModel.attach(model);
    }

    /**
     * Attaches another workbook looked up by name.
     *
     * @param  name  The workbook name.
     *
     * @exception  F1Exception
     */
    public void attach(String name) throws F1Exception
    {
        m_bookModel.attach(name);
    }

    public void autoFreezePanes() throws F1Exception
    {
        m_bookModel.autoFreezePanes();
    }

    /**
     * Splits the book view into multiple panes.
     *
     * @exception  F1Exception
     */
    public void autoSplitView(boolean horiz, boolean topLeft) throws F1Exception
    {
        m_bookModel.autoSplitView(horiz, topLeft);
    }

    /**
     * Cancels any editing in progress.
     */
    public void cancelEdit()
    {
        m_bookModel.cancelEdit();
    }

    /**
     * Converts the given width in characters into a width in twips.
     *
     * @param  chars                  the number of characters to convert
     * @return                        the equivalent width
     * @exception  F1Exception
     */
    public int charWidthToTwips(int chars) throws F1Exception
    {
        return m_bookModel.charWidthToTwips(chars);
    }

    /**
     * Checks to see if the Book needs to be recalculated and does so if needed.
     */
    public void checkRecalc()
    {
        m_bookModel.checkRecalc();
    }

    /**
     * Clears the range specified by the row and column parameters.
     *
     * @param  flags                  a value or sum of values specifying the attributes to clear
     * @exception  F1Exception
     */
    public void clearRange(int row1, int col1, int row2, int col2, short flags) throws F1Exception
    {
        m_bookModel.clearRange(row1, col1, row2, col2, flags);
    }

    /**
     * Copies the entire book into another book.
     *
     * @param  bto                    the book to copy to
     */
    public void copyAll(BookModel bto) throws F1Exception
    {
        m_bookModel.copyAll(bto);
    }

    /**
     * Copies the entire book into another book.
     *
     * @param  toBook                 The workbook to copy to.
     * @exception  F1Exception
     */
    public void copyAllToBook(Book toBook) throws F1Exception
    {
        m_bookModel.copyAllToBook(toBook);
    }

    /**
     * Copies the values of an array into a range of the sheet.
     *
     * @exception  F1Exception
     */
    public void copyDataFromArray(int row1, int col1, int row2, int col2, int sheet, double values[][]) throws F1Exception
    {
        // The model takes the sheet first and a size instead of an end corner. Rows 2..5 and
        // columns 1..3 become 4 rows by 3 columns. A row2 below row1 gives a count of zero or
        // less, which is passed on as it is.
        m_bookModel.copyDataFromArray(sheet, row1, col1, row2 - row1 + 1, col2 - col1 + 1, values);
    }

    /**
     * Copies the values of a range of the sheet into an array.
     *
     * @exception  F1Exception
     */
    public void copyDataToArray(int row1, int col1, int row2, int col2, int sheet, double values[][]) throws F1Exception
    {
        // Uses the same corner-to-size conversion as copyDataFromArray, for example rows 2..5
        // giving 4 rows.
        m_bookModel.copyDataToArray(sheet, row1, col1, row2 - row1 + 1, col2 - col1 + 1, values);
    }

    /**
     * Copies a range of one book into another book, copying all attributes.
     *
     * @exception  F1Exception
     */
    public void copyRange(int sheet, int row1, int col1, int row2, int col2, BookModel ssTo, int toSheet, int toRow1, int toCol1, int toRow2, int toCol2) throws F1Exception
    {
        // 7 sets all three attribute bits, the same full set editClear uses when clearing
        // everything, so every attribute is copied.
        m_bookModel.copyRange(sheet, row1, col1, row2, col2, ssTo, toSheet, toRow1, toCol1, toRow2, toCol2, (short) 7);
    }

    /**
     * Copies a range of one book into another book, copying all attributes.
     *
     * @exception  F1Exception
     */
    public void copyRange(int row1, int col1, int row2, int col2, BookModel modelTo, int toRow1, int toCol1, int toRow2, int toCol2) throws F1Exception
    {
        // 7 copies all attributes, as in the overload above.
        m_bookModel.copyRange(row1, col1, row2, col2, modelTo, toRow1, toCol1, toRow2, toCol2, (short) 7);
    }

    /**
     * Copies a range of one book into another book.
     *
     * @exception  F1Exception
     */
    public void copyRange(int row1, int col1, int row2, int col2, BookModel modelTo, int toRow1, int toCol1, int toRow2, int toCol2, short select) throws F1Exception
    {
        m_bookModel.copyRange(row1, col1, row2, col2, modelTo, toRow1, toCol1, toRow2, toCol2, select);
    }

    /**
     * Copies a range of one book into another book.
     *
     * @exception  F1Exception
     */
    public void copyRange(int sheet, int row1, int col1, int row2, int col2, BookModel ssTo, int toSheet, int toRow1, int toCol1, int toRow2, int toCol2, short select) throws F1Exception
    {
        m_bookModel.copyRange(sheet, row1, col1, row2, col2, ssTo, toSheet, toRow1, toCol1, toRow2, toCol2, select);
    }

    /**
     * Clears autofill items of the specified type.
     *
     * @param  type                   a value indicating the custom list to clear
     * @exception  F1Exception
     */
    public void deleteAutoFillItems(int type) throws F1Exception
    {
        m_bookModel.deleteAutoFillItems(type);
    }

    /**
     * Deletes a defined name by name.
     *
     * @param  name                   the name to delete
     */
    public void deleteDefinedName(String name) throws F1Exception
    {
        m_bookModel.deleteDefinedName(name);
    }

    /**
     * Deletes a range and shifts the remaining data.
     *
     * @param  shiftDir               the shift direction
     * @exception  F1Exception
     */
    public void deleteRange(int row1, int col1, int row2, int col2, short shiftDir) throws F1Exception
    {
        m_bookModel.deleteRange(row1, col1, row2, col2, shiftDir);
    }

    /**
     * Delete sheets from the Book.
     *
     * @param  sheetno                the first sheet number to delete
     * @param  count                  the number of sheets to delete
     * @exception  F1Exception
     */
    public void deleteSheets(int sheetno, int count) throws F1Exception
    {
        m_bookModel.deleteSheets(sheetno, count);
    }

    /**
     * Copies the contents of the first row of the active range to the rest of
     * the rows in the range.
     *
     * @exception  F1Exception
     */
    public void editCopyDown() throws F1Exception
    {
        m_bookModel.editCopyDown();
    }

    /**
     * Copies the contents of the first column of the selection to the rest of
     * the columns in the selection.
     *
     * @exception  F1Exception
     */
    public void editCopyRight() throws F1Exception
    {
        m_bookModel.editCopyRight();
    }

    /**
     * Deletes the selection and shifts the data as specified.
     *
     * @param  shiftDir               the shift direction
     * @exception  F1Exception
     */
    public void editDelete(short shiftDir) throws F1Exception
    {
        m_bookModel.editDelete(shiftDir);
    }

    /**
     * Deletes the sheets which are currently selected.
     *
     * @exception  F1Exception
     */
    public void editDeleteSheets() throws F1Exception
    {
        m_bookModel.editDeleteSheets();
    }

    /**
     * Inserts a range of cells into the sheet.
     *
     * @param  shiftDir               the shift direction
     * @exception  F1Exception
     */
    public void editInsert(short shiftDir) throws F1Exception
    {
        m_bookModel.editInsert(shiftDir);
    }

    /**
     * Inserts sheets into the workbook.
     *
     * @exception  F1Exception
     */
    public void editInsertSheets() throws F1Exception
    {
        m_bookModel.editInsertSheets();
    }

    /**
     * Finishes editing.
     *
     * @exception  F1Exception
     */
    public void endEdit() throws F1Exception
    {
        m_bookModel.endEdit();
    }

    /**
     * Returns a string that represents an error code.
     *
     * @param  errorNumber            An Error code.
     * @exception  F1Exception
     */
    public String errorNumberToText(short errorNumber) throws F1Exception
    {
        return m_bookModel.errorNumberToText(errorNumber);
    }

    /**
     * Prints the book.
     *
     * @exception  F1Exception
     *
     * @see #filePrintPreview
     */
    public void filePrint(boolean interactive) throws F1Exception
    {
        // Prints with no owner window.
        filePrint(interactive, null);
    }

    /**
     * Prints the book.
     *
     * @exception  F1Exception
     *
     * @see #filePrintPreview
     */
    public void filePrint(boolean interactive, Object ownerWindow) throws F1Exception
    {
        m_bookModel.filePrint(interactive, ownerWindow);
    }

    public void printObject(GRObject grObject, boolean interactive) throws F1Exception
    {
        printObject(grObject, interactive, null);
    }

    public void printObject(GRObject grObject, boolean interactive, Object parentFrame) throws F1Exception
    {
        m_bookModel.printObject(grObject, interactive, parentFrame);
    }

    /**
     * Displays the book in the preview window.
     *
     * @exception  F1Exception
     *
     * @see #filePrint
     */
    public void filePrintPreview() throws F1Exception
    {
        m_bookModel.filePrintPreview();
    }

    /**
     * For internal use only.
     *
     * @exception  F1Exception
     */
    public FindReplaceInfo find(String what, int flags) throws F1Exception
    {
        return m_bookModel.find(what, flags);
    }

    /**
     * Finds the first occurrence of a string or value within the given sheets and range.
     *
     * @exception  F1Exception
     */
    public FindReplaceInfo findFirst(int sheet1, int row1, int col1, int sheet2, int row2, int col2, String what, int flags) throws F1Exception
    {
        return m_bookModel.findFirst(sheet1, row1, col1, sheet2, row2, col2, what, flags);
    }

    /**
     * Finds the first occurrence of a string or value.
     *
     * @param  what                   the text to search for
     * @param  findFlags              a bitmap that sets characteristics of the search
     * @return  The first occurrence of a string or value.
     *
     * @exception  F1Exception
     */
    public FindReplaceInfo findFirst(String what, int findFlags) throws F1Exception
    {
        return m_bookModel.findFirst(what, findFlags);
    }

    /**
     * Finds the first occurrence of a string or value within a given range.
     *
     * @param  what                   the text to search for
     * @param  flags                  a bitmap that sets characteristics of the search
     * @return  The first occurrence of a string or value.
     *
     * @exception  F1Exception
     */
    public FindReplaceInfo findFirst(int row1, int col1, int row2, int col2, String what, int flags) throws F1Exception
    {
        return m_bookModel.findFirst(row1, col1, row2, col2, what, flags);
    }

    /**
     * For internal use only.
     */
    public FindReplaceInfo findNext(String what, int flags, FindReplaceInfo info)
    {
        return m_bookModel.findNext(what, flags, info);
    }

    /**
     * Finds the next occurrence of a string or value.
     *
     * @param  what                   the text to search for
     * @param  flags                  a bitmap that sets characteristics of the search
     * @exception  F1Exception
     */
    public FindReplaceInfo findNext(String what, int flags) throws F1Exception
    {
        return m_bookModel.findNext(what, flags);
    }

    /**
     * For internal use only.
     */
    public void flushModifiedEvents()
    {
        m_bookModel.flushModifiedEvents();
    }

    /**
     * Formats a row and column as an R1C1 reference.
     *
     * @param  row Row to be formatted.
     * @param  col Col to be formatted.
     */
    public String formatRCNr(int row, int col, boolean relative) throws F1Exception
    {
        return m_bookModel.formatRCNr(row, col, relative);
    }

    /**
     * Converts a formula style address into a RangeRef.
     *
     * @param  refString              The range string to convert.
     * @exception  F1Exception
     */
    public RangeRef formulaToRangeRef(String refString) throws F1Exception
    {
        return m_bookModel.formulaToRangeRef(refString);
    }

    /**
     * Converts a local formula style address into a RangeRef.
     *
     * @param  refString              The range string to convert.
     * @exception  F1Exception
     */
    public RangeRef formulaToRangeRefLocal(String refString) throws F1Exception
    {
        return m_bookModel.formulaToRangeRefLocal(refString);

    }

    /**
     * Freezes the panes in the book view.
     *
     * @exception  F1Exception
     */
    public void freezePanes(int startRow, int startCol, int freezeRows, int freezeCols, boolean frozenPanes) throws F1Exception
    {
        m_bookModel.freezePanes(startRow, startCol, freezeRows, freezeCols, frozenPanes);
    }

    /**
     * Returns the active cell.
     *
     * @exception  F1Exception
     */
    public CellRef getActiveCell() throws F1Exception
    {
        return m_bookModel.getActiveCell();
    }

    /**
     * Returns the active cell as a range.
     *
     * @exception  SelectionException
     * @exception  F1Exception
     */
    public Range getActiveCellEx() throws SelectionException, F1Exception
    {
        return m_bookModel.getActiveCellEx();
    }

    /**
     * Returns the active cell as a range.
     *
     * @exception  SelectionException
     * @exception  F1Exception
     */
    public Range getActiveCellEx(Range range) throws SelectionException, F1Exception
    {
        return m_bookModel.getActiveCellEx(range);
    }

    /**
     * Returns the active column of the sheet.
     */
    public int getActiveCol()
    {
        return m_bookModel.getActiveCol();
    }

    /**
     * Returns the index of the active pane for the current sheet.
     */
    public int getActivePane()
    {
        return m_bookModel.getActivePane();
    }

    /**
     * Returns the active row of the sheet.
     */
    public int getActiveRow()
    {
        return m_bookModel.getActiveRow();
    }

    /**
     * Returns the name used as the caption of message boxes.
     */
    public String getApplicationName()
    {
        return m_bookModel.getApplicationName();
    }

    /**
     * Returns the autofill items list.
     *
     * @exception  F1Exception
     */
    public String getAutoFillItems(int itemSet) throws F1Exception
    {
        return m_bookModel.getAutoFillItems(itemSet);
    }

    /**
     * Returns the number of autofill lists.
     */
    public int getAutoFillItemsCount()
    {
        return m_bookModel.getAutoFillItemsCount();
    }

    /**
     * Returns the underlying Book object.
     */
    public Book getBook()
    {
        return m_bookModel.getBook();
    }

    /**
     * Returns the underlying book model implementation.
     */
    public BookModel getBookModelImpl()
    {
        return m_bookModel.getBookModelImpl();
    }

    /**
     * Returns the view state of the workbook.
     */
    public BookViewInfo getBookViewInfo()
    {
        return m_bookModel.getBookViewInfo();
    }

    /**
     * Retrieves the CellFormat applied to the specified cell.
     *
     * @exception  F1Exception
     */
    public CellFormat getAppliedCellFormat(int row, int col, int sheet) throws F1Exception
    {
        return m_bookModel.getAppliedCellFormat(row, col, sheet);
    }

    /**
     * Reads the format of the current selection into the given CellFormat.
     *
     * @param  fmt                    the CellFormat object to read into
     */
    public void getCellFormat(CellFormat fmt)
    {
        m_bookModel.getCellFormat(fmt);
    }

    /**
     * Reads the format of the given range into the given CellFormat.
     *
     * @exception  F1Exception
     */
    public void getCellFormat(CellFormat fmt, int row1, int col1, int row2, int col2) throws F1Exception
    {
        m_bookModel.getCellFormat(fmt, row1, col1, row2, col2);
    }

    /**
     * Reads the format of the given range into the given CellFormat.
     *
     * @exception  F1Exception
     */
    public void getCellFormat(CellFormat fmt, int row1, int col1, int row2, int col2, int sheet, int which) throws F1Exception
    {
        m_bookModel.getCellFormat(fmt, row1, col1, row2, col2, sheet, which);
    }

    /**
     * Returns the CellFormat of the current selection.
     */
    public CellFormat getCellFormat()
    {
        return m_bookModel.getCellFormat();
    }

    /**
     * Returns a CellFormat object for the specified range.
     *
     * @exception  F1Exception
     */
    public CellFormat getCellFormat(int row1, int col1, int row2, int col2, int sheet, int which) throws F1Exception
    {
        return m_bookModel.getCellFormat(row1, col1, row2, col2, sheet, which);
    }

    /**
     * Returns a CellFormat object for the specified range.
     *
     * @exception  F1Exception
     */
    public CellFormat getCellFormat(int row1, int col1, int row2, int col2) throws F1Exception
    {
        return m_bookModel.getCellFormat(row1, col1, row2, col2);
    }

    /**
     * Returns the text of the active cell.
     *
     * @exception  F1Exception
     */
    public String getCellText() throws F1Exception
    {
        return m_bookModel.getCellText();
    }

    /**
     * Returns the contents of the selection in tab delimited text form.
     *
     * @exception  F1Exception
     */
    public String getClip() throws F1Exception
    {
        return m_bookModel.getClip();
    }

    /**
     * Returns the values of the selection in tab delimited text form.
     *
     * @exception  F1Exception
     */
    public String getClipValues() throws F1Exception
    {
        return m_bookModel.getClipValues();
    }

    /**
     * Returns the column number of the active cell.
     */
    public int getCol() throws F1Exception
    {
        return m_bookModel.getCol();
    }

    /**
     * Returns the outline level of the column.
     *
     * @param  col                    the column number
     */
    public int getColOutlineLevel(int col) throws F1Exception
    {
        return m_bookModel.getColOutlineLevel(col);
    }

    /**
     * Returns the header text of the column.
     *
     * @param  col                    the column number
     */
    public String getColText(int col) throws F1Exception
    {
        return m_bookModel.getColText(col);
    }

    /**
     * Returns the width of the column.
     *
     * @param  col                    the column index to check
     */
    public int getColWidth(int col) throws F1Exception
    {
        return m_bookModel.getColWidth(col);
    }

    /**
     * Returns the width of the column in twips.
     *
     * @param  col                    the column index to check
     */
    public int getColWidthTwips(int col) throws F1Exception
    {
        return m_bookModel.getColWidthTwips(col);
    }

    /**
     * Returns the units for column widths.
     */
    public short getColWidthUnits()
    {
        return m_bookModel.getColWidthUnits();
    }

    /**
     * Returns an array that contains the ConditionalFormat objects.
     */
    public ConditionalFormat[] getConditionalFormats() throws F1Exception
    {
        return m_bookModel.getConditionalFormats();
    }

    /**
     * Returns the DataRangeCollection of the sheet.
     *
     * @param  nSheet A sheet number.
     * @exception  F1Exception
     */
    public DataRangeCollection getDataRangeCollection(int nSheet) throws F1Exception
    {
        return m_bookModel.getDataRangeCollection(nSheet);
    }

    /**
     * Returns the DataSourceCollection associated with this book.
     */
    public DataSourceCollection getDataSourceCollection()
    {
        return m_bookModel.getDataSourceCollection();
    }

    /**
     * Returns the default column width.
     */
    public int getDefaultColWidth()
    {
        return m_bookModel.getDefaultColWidth();
    }

    /**
     * Returns the default font name.
     */
    public String getDefaultFontName()
    {
        return m_bookModel.getDefaultFontName();
    }

    /**
     * Returns the default font size.
     */
    public int getDefaultFontSize()
    {
        return m_bookModel.getDefaultFontSize();
    }

    /**
     * Returns the height of the default row.
     */
    public int getDefaultRowHeight()
    {
        return m_bookModel.getDefaultRowHeight();
    }

    /**
     * Gets the contents of a defined name.
     *
     * @param  name                   the name to get
     * @exception  F1Exception
     */
    public String getDefinedName(String name) throws F1Exception
    {
        return m_bookModel.getDefinedName(name);
    }

    /**
     * Gets the defined name at an index.
     *
     * @exception  F1Exception
     */
    public String getDefinedName(int index) throws F1Exception
    {
        return m_bookModel.getDefinedName(index);
    }

    /**
     * Gets the defined name count.
     */
    public int getDefinedNameCount()
    {
        return m_bookModel.getDefinedNameCount();
    }

    /**
     * Gets the contents of a defined name in local format.
     *
     * @param  name                   the name to get
     * @exception  F1Exception
     */
    public String getDefinedNameLocal(String name) throws F1Exception
    {
        return m_bookModel.getDefinedNameLocal(name);
    }

    /**
     * Returns the underlying drawing model.
     */
    public DrawingModel getDrawing()
    {
        return m_bookModel.getDrawing();
    }

    /**
     * Returns the underlying drawing model.
     */
    public com.f1j.drawing.DrawingModel getDrawingDrawing()
    {
        // Returns the same object as getDrawing(), typed as com.f1j.drawing.DrawingModel.
        return m_bookModel.getDrawing();
    }

    /**
     * Gets the contents of the cell.
     *
     * @exception  F1Exception
     */
    public String getEntry(int row, int col) throws F1Exception
    {
        return m_bookModel.getEntry(row, col);
    }

    /**
     * Gets the contents of the active cell.
     *
     * @exception  F1Exception
     */
    public String getEntry() throws F1Exception
    {
        return m_bookModel.getEntry();
    }

    /**
     * Gets the contents of the cell.
     *
     * @exception  F1Exception
     */
    public String getEntry(int sheet, int row, int col) throws F1Exception
    {
        return m_bookModel.getEntry(sheet, row, col);
    }

    /**
     * Gets the contents of a defined name.
     *
     * @param  name                   the name to get
     * @exception  F1Exception
     */
    public String getEntry(String name) throws F1Exception
    {
        return m_bookModel.getEntry(name);
    }

    /**
     * Gets the book file name.
     */
    public String getFileName()
    {
        return m_bookModel.getFileName();
    }

    /**
     * Returns the first number format in the book.
     *
     * @exception  F1Exception
     */
    public NumberFormat getFirstNumberFormat() throws F1Exception
    {
        return m_bookModel.getFirstNumberFormat();
    }

    /**
     * Get the first object in the object list.
     */
    public GRObject getFirstObject()
    {
        return m_bookModel.getFirstObject();
    }

    public int getFixedCol()
    {
        return m_bookModel.getFixedCol();
    }

    public int getFixedCols()
    {
        return m_bookModel.getFixedCols();
    }

    public int getFixedRow()
    {
        return m_bookModel.getFixedRow();
    }

    public int getFixedRows()
    {
        return m_bookModel.getFixedRows();
    }

    /**
     * Returns the formatted text of the specified cell.
     *
     * @exception  F1Exception
     */
    public String getFormattedText(int row, int col) throws F1Exception
    {
        return m_bookModel.getFormattedText(row, col);
    }

    /**
     * Returns the formatted text of the specified cell.
     *
     * @exception  F1Exception
     */
    public String getFormattedText(int sheet, int row, int col) throws F1Exception
    {
        return m_bookModel.getFormattedText(sheet, row, col);
    }

    /**
     * Returns the formatted text of the active cell.
     *
     * @exception  F1Exception
     */
    public String getFormattedText() throws F1Exception
    {
        return m_bookModel.getFormattedText();
    }

    /**
     * Returns the formula of the active cell.
     *
     * @exception  F1Exception
     */
    public String getFormula() throws F1Exception
    {
        return m_bookModel.getFormula();
    }

    /**
     * Returns the formula of the specified cell.
     *
     * @exception  F1Exception
     */
    public String getFormula(int row, int col) throws F1Exception
    {
        return m_bookModel.getFormula(row, col);
    }

    /**
     * Returns the formula of the specified cell.
     *
     * @exception  F1Exception
     */
    public String getFormula(int sheet, int row, int col) throws F1Exception
    {
        return m_bookModel.getFormula(sheet, row, col);
    }

    /**
     * Returns the formula of the specified cell in local format.
     *
     * @exception  F1Exception
     */
    public String getFormulaLocal(int row, int col) throws F1Exception
    {
        return m_bookModel.getFormulaLocal(row, col);
    }

    /**
     * Returns the formula of the specified cell in local format.
     *
     * @exception  F1Exception
     */
    public String getFormulaLocal(int sheet, int row, int col) throws F1Exception
    {
        return m_bookModel.getFormulaLocal(sheet, row, col);
    }

    /**
     * Returns the formula of the active cell in local format.
     *
     * @exception  F1Exception
     */
    public String getFormulaLocal() throws F1Exception
    {
        return m_bookModel.getFormulaLocal();
    }

    /**
     * Returns the group name for this book.
     */
    public String getGroup()
    {
        return m_bookModel.getGroup();
    }

    /**
     * Returns the height of the column header.
     */
    public int getHeaderHeight()
    {
        return m_bookModel.getHeaderHeight();
    }

    /**
     * Returns the width of the row header.
     */
    public int getHeaderWidth()
    {
        return m_bookModel.getHeaderWidth();
    }

    /**
     * Returns the maximum number of iterations performed when iteration is enabled.
     */
    public int getIterationMax()
    {
        return m_bookModel.getIterationMax();
    }

    /**
     * Returns the maximum change between iterations when iteration is enabled.
     */
    public double getIterationMaxChange()
    {
        return m_bookModel.getIterationMaxChange();
    }

    /**
     * Returns the number of the last column with data.
     */
    public int getLastCol()
    {
        return m_bookModel.getLastCol();
    }

    /**
     * Returns the last column with data on the specified row.
     *
     * @exception  F1Exception
     */
    public int getLastColForRow(int row) throws F1Exception
    {
        return m_bookModel.getLastColForRow(row);
    }

    /**
     * Returns the number of the last row with data.
     */
    public int getLastRow()
    {
        return m_bookModel.getLastRow();
    }

    /**
     * Returns the leftmost visible column.
     */
    public int getLeftCol() throws F1Exception
    {
        return m_bookModel.getLeftCol();
    }

    /**
     * Returns the leftmost visible column in the specified pane.
     */
    public int getLeftCol(int pane) throws F1Exception
    {
        return m_bookModel.getLeftCol(pane);
    }

    /**
     * Gets a lock on the book so that other threads cannot interfere while
     * this lock is held.  The lock is reentrant within the same thread and
     * each call must be matched by a call to releaseLock.
     *
     * @see #releaseLock
     */
    public void getLock()
    {
        m_bookModel.getLock();
    }

    /**
     * Returns the highest column the user can use on the current sheet.
     */
    public int getMaxCol()
    {
        return m_bookModel.getMaxCol();
    }

    /**
     * Returns the highest row the user can use on the current sheet.
     */
    public int getMaxRow()
    {
        return m_bookModel.getMaxRow();
    }

    /**
     * Returns the lowest column the user can use on the current sheet.
     */
    public int getMinCol()
    {
        return m_bookModel.getMinCol();
    }

    /**
     * Returns the lowest row the user can use on the current sheet.
     */
    public int getMinRow()
    {
        return m_bookModel.getMinRow();
    }

    /**
     * Returns the editing mode property.
     */
    public short getMode()
    {
        return m_bookModel.getMode();
    }

    /**
     * Returns the next column where a page break is set.
     *
     * @param  col                    the column to start from
     */
    public int getNextColPageBreak(int col) throws F1Exception
    {
        return m_bookModel.getNextColPageBreak(col);
    }

    /**
     * Returns the number format following the given one.
     *
     * @param  nf                     the current number format
     */
    public NumberFormat getNextNumberFormat(NumberFormat nf) throws F1Exception
    {
        return m_bookModel.getNextNumberFormat(nf);
    }

    /**
     * Returns the next row where a page break is set.
     *
     * @param  row                    the row to start from
     * @exception  F1Exception
     */
    public int getNextRowPageBreak(int row) throws F1Exception
    {
        return m_bookModel.getNextRowPageBreak(row);
    }

    /**
     * Returns the numeric value of the specified cell.
     */
    public double getNumber(int sheet, int row, int col) throws F1Exception
    {
        return m_bookModel.getNumber(sheet, row, col);
    }

    /**
     * Returns the numeric value of the specified cell.
     */
    public double getNumber(int row, int col) throws F1Exception
    {
        return m_bookModel.getNumber(row, col);
    }

    /**
     * Returns the numeric value of the active cell.
     */
    public double getNumber() throws F1Exception
    {
        return m_bookModel.getNumber();
    }

    /**
     * Returns the number of sheets in the workbook.
     *
     * @see #setNumSheets(int)
     */
    public int getNumSheets()
    {
        return m_bookModel.getNumSheets();
    }

    /**
     * Returns the graphic object specified by name.
     *
     * @param  name                   the name to find
     */
    public GRObject getObject(String name)
    {
        return m_bookModel.getObject(name);
    }

    /**
     * Returns the graphic object at the specified position in the workbook.
     *
     * @param  pos                    the object to get
     */
    public GRObject getObject(int pos)
    {
        return m_bookModel.getObject(pos);
    }

    /**
     * Returns the type of a parameter.
     *
     * @param  index                  An index.
     * @exception  F1Exception
     */
    public short getParameterType(int index) throws F1Exception
    {
        return m_bookModel.getParameterType(index);
    }

    /**
     * Returns the current editing mode for polygons and freehand shapes.
     */
    public short getPolyEditMode()
    {
        return m_bookModel.getPolyEditMode();
    }

    /**
     * Returns the print area.
     *
     * @exception  F1Exception
     */
    public String getPrintArea() throws F1Exception
    {
        return m_bookModel.getPrintArea();
    }

    /**
     * Returns the print area in local format.
     *
     * @exception  F1Exception
     */
    public String getPrintAreaLocal() throws F1Exception
    {
        return m_bookModel.getPrintAreaLocal();
    }

    /**
     * Returns the printer bottom margin.
     */
    public double getPrintBottomMargin()
    {
        return m_bookModel.getPrintBottomMargin();
    }

    /**
     * Returns the footer used in printing.
     */
    public String getPrintFooter()
    {
        return m_bookModel.getPrintFooter();
    }

    /**
     * Returns the footer margin.
     */
    public double getPrintFooterMargin()
    {
        return m_bookModel.getPrintFooterMargin();
    }

    /**
     * Returns the header used in printing.
     */
    public String getPrintHeader()
    {
        return m_bookModel.getPrintHeader();
    }

    /**
     * Returns the header margin.
     */
    public double getPrintHeaderMargin()
    {
        return m_bookModel.getPrintHeaderMargin();
    }

    /**
     * Returns the left margin used in printing.
     */
    public double getPrintLeftMargin()
    {
        return m_bookModel.getPrintLeftMargin();
    }

    /**
     * Returns the printer right margin.
     */
    public double getPrintRightMargin()
    {
        return m_bookModel.getPrintRightMargin();
    }

    /**
     * Returns the print scale.
     */
    public int getPrintScale()
    {
        return m_bookModel.getPrintScale();
    }

    /**
     * Returns the number of horizontal pages to use for printing.
     */
    public int getPrintScaleFitHPages()
    {
        return m_bookModel.getPrintScaleFitHPages();
    }

    /**
     * Returns the number of vertical pages to use for printing.
     */
    public int getPrintScaleFitVPages()
    {
        return m_bookModel.getPrintScaleFitVPages();
    }

    /**
     * Returns the range of cells printed on each page as row or column headings.
     *
     * @exception  F1Exception
     */
    public String getPrintTitles() throws F1Exception
    {
        return m_bookModel.getPrintTitles();
    }

    /**
     * Returns the range of cells printed on each page as row or column headings, in local format.
     *
     * @exception  F1Exception
     */
    public String getPrintTitlesLocal() throws F1Exception
    {
        return m_bookModel.getPrintTitlesLocal();
    }

    /**
     * Returns the printer top margin.
     */
    public double getPrintTopMargin()
    {
        return m_bookModel.getPrintTopMargin();
    }

    /**
     * Get the result of the last read.
     */
    public ReadResults getReadResults()
    {
        return m_bookModel.getReadResults();
    }

    /**
     * Gets the ReportParameterCollection.
     */
    public ReportParameterCollection getReportParameterCollection()
    {
        return m_bookModel.getReportParameterCollection();
    }

    /**
     * Returns the row number of the active cell.
     *
     * @exception  F1Exception
     */
    public int getRow() throws F1Exception
    {
        return m_bookModel.getRow();
    }

    /**
     * Returns the height of the row.
     *
     * @param  row                    the row to check
     */
    public int getRowHeight(int row) throws F1Exception
    {
        return m_bookModel.getRowHeight(row);
    }

    /**
     * Returns the outline level of a row.
     *
     * @param  row                    the row number
     */
    public int getRowOutlineLevel(int row) throws F1Exception
    {
        return m_bookModel.getRowOutlineLevel(row);
    }

    /**
     * Returns the header text of the row.
     *
     * @param  row                    the row number
     */
    public String getRowText(int row) throws F1Exception
    {
        return m_bookModel.getRowText(row);
    }

    /**
     * Returns the nth selected object.
     *
     * @param  nth                    the selected object to get
     * @exception  F1Exception
     */
    public GRObject getSelectedObject(int nth) throws F1Exception
    {
        return m_bookModel.getSelectedObject(nth);
    }

    /**
     * Returns the number of selected objects.
     */
    public int getSelectedObjectCount()
    {
        return m_bookModel.getSelectedObjectCount();
    }

    /**
     * Obtains the number of selected sheets.
     *
     * @return  The number of selected sheets.
     */
    public int getSelectedSheetCount()
    {
        // Reads the selection from this component's view, so the count is of sheets selected in
        // this view. Returns 0 when none are selected.
        Book book = book();
        BookViewInfo viewInfo = getSSView().getBookViewInfo();

        int count = 0;
        int ns = book.getSheetCount();
        for (int i = 0; i < ns; ++i)
        {
            if (viewInfo.isSheetSelected(i))
            {
                ++count;
            }
        }
        return count;
    }

    /**
     * Tests whether any of the selected sheets are protected.
     *
     * @return  the result.
     */
    public boolean isAnySelectedSheetProtected()
    {
        // Stops at the first selected sheet that is protected. Returns false when no sheet is
        // selected.
        Book book = book();
        BookViewInfo viewInfo = getSSView().getBookViewInfo();

        boolean anyProtected = false;
        int ns = book.getSheetCount();
        for (int i = 0; i < ns; ++i)
        {
            if (viewInfo.isSheetSelected(i))
            {
                if (book.getSheet(i).isProtected())
                {
                    anyProtected = true;
                    break;
                }
            }
        }
        return anyProtected;
    }

    /**
     * Returns the protection flags of the first protected selected sheet, or -1 if none.
     *
     * @return  the protection flags.
     */
    public int getSelectedSheetProtectionFlags()
    {
        Book book = book();
        BookViewInfo viewInfo = getSSView().getBookViewInfo();

        // -1 has every bit set, so ANDing it with the first protected sheet's flags gives those
        // flags unchanged; for example, -1 & 6 is 6. When no selected sheet is protected, -1 is
        // returned.
        int flags = -1;
        int ns = book.getSheetCount();
        for (int i = 0; i < ns; ++i)
        {
            if (viewInfo.isSheetSelected(i))
            {
                Sheet sheet = book.getSheet(i);
                if (sheet.isProtected())
                {
                    flags &= sheet.getProtectionFlags();
                    // Only the first protected selected sheet counts. The flags of later protected
                    // sheets are not combined in.
                    break;
                }
            }
        }
        return flags;
    }

    /**
     * Get the selected range.
     */
    public Range getSelectedRange()
    {
        return m_bookModel.getSelectedRange();
    }

    /**
     * Get the selected range.
     */
    public Range getSelectedRange(Range range)
    {
        return m_bookModel.getSelectedRange(range);
    }

    /**
     * Returns the given area of the current selection.
     *
     * @param  nArea                  the area number to check (zero based)
     * @exception  F1Exception
     */
    public RangeRef getSelection(int nArea) throws F1Exception
    {
        return m_bookModel.getSelection(nArea);
    }

    /**
     * Returns the current selection as a string.
     */
    public String getSelection()
    {
        return m_bookModel.getSelection();
    }

    /**
     * Returns the number of selection ranges.
     */
    public int getSelectionCount()
    {
        return m_bookModel.getSelectionCount();
    }

    /**
     * Returns the current selection as a string in local format.
     */
    public String getSelectionLocal()
    {
        return m_bookModel.getSelectionLocal();
    }

    /**
     * Returns the last column number of the selected range.
     */
    public int getSelEndCol() throws F1Exception
    {
        return m_bookModel.getSelEndCol();
    }

    /**
     * Returns the last row number of the selected range.
     */
    public int getSelEndRow() throws F1Exception
    {
        return m_bookModel.getSelEndRow();
    }

    /**
     * Returns the first column number of the selected range.
     */
    public int getSelStartCol() throws F1Exception
    {
        return m_bookModel.getSelStartCol();
    }

    /**
     * Returns the first row number of the selected range.
     */
    public int getSelStartRow() throws F1Exception
    {
        return m_bookModel.getSelStartRow();
    }

    /**
     * Returns the active sheet number.
     */
    public int getSheet()
    {
        return m_bookModel.getSheet();
    }

    public String getSheetName(int sheet) throws F1Exception
    {
        return m_bookModel.getSheetName(sheet);
    }

    /**
     * Returns the current view state of the sheet.
     */
    public SheetViewInfo getSheetViewInfo()
    {
        return m_bookModel.getSheetViewInfo();
    }

    /**
     * Returns the current horizontal scroll bar state.
     */
    public short getShowHScrollBar()
    {
        return m_bookModel.getShowHScrollBar();
    }

    /**
     * Returns the selections show state.
     */
    public short getShowSelections()
    {
        return m_bookModel.getShowSelections();
    }

    /**
     * Returns the current tab state.
     */
    public short getShowTabs()
    {
        return m_bookModel.getShowTabs();
    }

    /**
     * Returns the current vertical scroll bar state.
     */
    public short getShowVScrollBar()
    {
        return m_bookModel.getShowVScrollBar();
    }

    /**
     * Returns the location where the current view is split.
     */
    public boolean getSplitPos(Point pos)
    {
        return m_bookModel.getSplitPos(pos);
    }

    /**
     * Returns the Controller that handles mouse and keyboard events for the workbook.
     */
    public Controller getSSController()
    {
        return m_ssController;
    }

    /**
     * Returns the View of the workbook.
     */
    public View getSSView()
    {
        return m_ssView;
    }

    /**
     * Returns the specified range in tab delimited text form.
     *
     * @exception  F1Exception
     */
    public String getTabbedText(int row1, int col1, int row2, int col2, boolean values) throws F1Exception
    {
        return m_bookModel.getTabbedText(row1, col1, row2, col2, values);
    }

    /**
     * Returns the text of the specified cell.
     *
     * @exception  F1Exception
     */
    public String getText(int row, int col) throws F1Exception
    {
        return m_bookModel.getText(row, col);
    }

    /**
     * Returns the text of the specified cell.
     *
     * @exception  F1Exception
     */
    public String getText(int sheet, int row, int col) throws F1Exception
    {
        return m_bookModel.getText(sheet, row, col);
    }

    /**
     * Returns the start of the text selection of the current edit.
     *
     * @exception  F1Exception
     * @see #setTextSelection(int, int)
     * @see #getTextSelectionEnd()
     */
    public int getTextSelectionStart() throws F1Exception
    {
        return m_bookModel.getTextSelectionStart();
    }

    /**
     * Returns the end of the text selection of the current edit.
     *
     * @exception  F1Exception
     * @see #getTextSelectionStart()
     * @see #setTextSelection(int, int)
     */
    public int getTextSelectionEnd() throws F1Exception
    {
        return m_bookModel.getTextSelectionEnd();
    }

    /**
     * Gets the font formatting array for the active cell.
     *
     * @exception  F1Exception
     * @see #getTextFormatPositions()
     */
    public CellFormat[] getTextFormats() throws F1Exception
    {
        return m_bookModel.getTextFormats();
    }

    /**
     * Gets the positions of the font formats in the text of the active cell.
     *
     * @exception  F1Exception
     * @see #getTextFormats()
     */
    public int[] getTextFormatPositions() throws F1Exception
    {
        return m_bookModel.getTextFormatPositions();
    }

    /**
     * Returns the text of the top left header.
     *
     * @see #setTopLeftText(String)
     */
    public String getTopLeftText()
    {
        return m_bookModel.getTopLeftText();
    }

    /**
     * Returns the topmost visible row.
     */
    public int getTopRow() throws F1Exception
    {
        return m_bookModel.getTopRow();
    }

    /**
     * Returns the topmost visible row in the specified pane.
     */
    public int getTopRow(int pane) throws F1Exception
    {
        return m_bookModel.getTopRow(pane);
    }

    /**
     * Returns the type of the specified cell.
     *
     * @see #isLogical(int, int)
     */
    public short getType(int row, int col) throws F1Exception
    {
        return m_bookModel.getType(row, col);
    }

    /**
     * Returns the type of the specified cell.
     *
     * @see #isLogical(int, int, int)
     */
    public short getType(int sheet, int row, int col) throws F1Exception
    {
        return m_bookModel.getType(sheet, row, col);
    }

    /**
     * Returns the type of the active cell.
     *
     * @see #isLogical()
     */
    public short getType() throws F1Exception
    {
        return m_bookModel.getType();
    }

    /**
     * Returns the view scale.
     */
    public int getViewScale()
    {
        return m_bookModel.getViewScale();
    }

    /**
     * Returns the name of the workbook.
     */
    public String getWorkbookName()
    {
        return m_bookModel.getWorkbookName();
    }

    /**
     * Determines whether the book has a drawing.
     *
     * @see #getDrawing()
     */
    public boolean hasDrawing()
    {
        return m_bookModel.hasDrawing();
    }

    /**
     * Returns the pivot group status.
     */
    public boolean hasPivotGroup()
    {
        return m_bookModel.hasPivotGroup();
    }

    /**
     * Resets the workbook to an initial state.
     *
     * @exception  F1Exception
     * @exception  OutOfMemoryError
     */
    public void initWorkbook() throws F1Exception, OutOfMemoryError
    {
        m_bookModel.initWorkbook();
    }

    /**
     * Inserts a range of cells into the sheet.
     *
     * @exception  F1Exception
     */
    public void insertRange(int row1, int col1, int row2, int col2, short shiftDir) throws F1Exception
    {
        m_bookModel.insertRange(row1, col1, row2, col2, shiftDir);
    }

    /**
     * Inserts sheets into the book.
     *
     * @param  sheetno                The first sheet number to insert
     * @param  count                  The number of sheets to insert
     * @exception  F1Exception
     */
    public void insertSheets(int sheetno, int count) throws F1Exception
    {
        m_bookModel.insertSheets(sheetno, count);
    }

    /**
     * @see #setAllowArrows(boolean)
     */
    public boolean isAllowArrows()
    {
        return m_bookModel.isAllowArrows();
    }

    /**
     * @see #setAllowAutoFill(boolean)
     */
    public boolean isAllowAutoFill()
    {
        return m_bookModel.isAllowAutoFill();
    }

    /**
     * @see #setAllowCellTextDlg(boolean)
     */
    public boolean isAllowCellTextDlg()
    {
        return m_bookModel.isAllowCellTextDlg();
    }

    /**
     * @see #setAllowDelete(boolean)
     */
    public boolean isAllowDelete()
    {
        return m_bookModel.isAllowDelete();
    }

    /**
     * Returns whether the designer may be launched.
     */
    public boolean isAllowDesigner()
    {
        return m_bookModel.isAllowDesigner();
    }

    /**
     * @see #setAllowEditHeaders(boolean)
     */
    public boolean isAllowEditHeaders()
    {
        return m_bookModel.isAllowEditHeaders();
    }

    /**
     * Returns if the user can fill a range on the sheet.
     */
    public boolean isAllowFillRange()
    {
        return m_bookModel.isAllowFillRange();
    }

    /**
     * @see #setAllowFormulas(boolean)
     */
    public boolean isAllowFormulas()
    {
        return m_bookModel.isAllowFormulas();
    }

    /**
     * @see #setAllowInCellEditing(boolean)
     */
    public boolean isAllowInCellEditing()
    {
        return m_bookModel.isAllowInCellEditing();
    }

    /**
     * Returns whether an error message is shown when a locked cell is edited.
     */
    public boolean isAllowLockedCellsErrMsg()
    {
        return m_bookModel.isAllowLockedCellsErrMsg();
    }

    /**
     * @see #setAllowMoveRange(boolean)
     */
    public boolean isAllowMoveRange()
    {
        return m_bookModel.isAllowMoveRange();
    }

    /**
     * Returns if adding new shapes is allowed.
     */
    public boolean isAllowNewShapes()
    {
        return m_bookModel.isAllowNewShapes();
    }

    /**
     * @see #setAllowObjectSelections(boolean)
     */
    public boolean isAllowObjSelections()
    {
        return m_bookModel.isAllowObjSelections();
    }

    /**
     * @see #setAllowResize(boolean)
     */
    public boolean isAllowResize()
    {
        return m_bookModel.isAllowResize();
    }

    /**
     * @see #setAllowSelections(boolean)
     */
    public boolean isAllowSelections()
    {
        return m_bookModel.isAllowSelections();
    }

    /**
     * @see #setAllowShortcutMenus(boolean)
     */
    public boolean isAllowShortcutMenus()
    {
        return m_bookModel.isAllowShortcutMenus();
    }

    /**
     * @see #setAllowTabs(boolean)
     */
    public boolean isAllowTabs()
    {
        return m_bookModel.isAllowTabs();
    }

    /**
     * Returns the auto recalculation mode.
     */
    public boolean isAutoRecalc()
    {
        return m_bookModel.isAutoRecalc();
    }

    /**
     * Returns if there is a border around the component.
     */
    public boolean isBorder()
    {
        return m_bookModel.isBorder();
    }

    /**
     * @see #setColHeaderSelected(boolean)
     */
    public boolean isColHeaderSelected()
    {
        return m_bookModel.isColHeaderSelected();
    }

    /**
     * Returns if the specified column is hidden.
     *
     * @param  col                    the column number
     */
    public boolean isColHidden(int col) throws F1Exception
    {
        return m_bookModel.isColHidden(col);
    }

    public boolean isColSummaryBeforeDetail()
    {
        return m_bookModel.isColSummaryBeforeDetail();
    }

    /**
     * Returns if the default row height is automatic.
     */
    public boolean isDefaultRowHeightAutomatic()
    {
        return m_bookModel.isDefaultRowHeightAutomatic();
    }

    /**
     * Returns whether protection is enabled for the specified sheet.
     */
    public boolean isEnableProtection(int sheet) throws F1Exception
    {
        return m_bookModel.isEnableProtection(sheet);
    }

    /**
     * Returns whether protection is enabled for the current sheet.
     */
    public boolean isEnableProtection()
    {
        return m_bookModel.isEnableProtection();
    }

    /**
     * Determines whether a sheet is protected.
     *
     * @exception  InvalidArgumentException
     * @exception  F1Exception
     * @see #isSheetPasswordProtected(int)
     * @see #setSheetProtection(int, boolean, String, int)
     */
    public boolean isSheetProtected(int sheetNo) throws InvalidArgumentException, F1Exception
    {
        return m_bookModel.isSheetProtected(sheetNo);
    }

    /**
     * Determines if the current sheet is protected.
     */
    public boolean isSheetProtected()
    {
        return m_bookModel.isSheetProtected();
    }

    /**
     * Checks whether an action is allowed on a protected sheet.
     *
     * @exception  InvalidArgumentException
     * @exception  F1Exception
     */
    public boolean isAllowedSheetAction(int sheet, int action) throws InvalidArgumentException, F1Exception
    {
        return m_bookModel.isAllowedSheetAction(sheet, action);
    }

    /**
     * Checks whether an action is allowed on the current sheet.
     */
    public boolean isAllowedSheetAction(int action)
    {
        return m_bookModel.isAllowedSheetAction(action);
    }

    /**
     * @see #setEnterMovesDown(boolean)
     */
    public boolean isEnterMovesDown()
    {
        return m_bookModel.isEnterMovesDown();
    }

    /**
     * Returns if the format paint mode is in effect.
     */
    public boolean isFormatPaintMode()
    {
        return m_bookModel.isFormatPaintMode();
    }

    /**
     * Returns if the panes are frozen.
     */
    public boolean isFrozenPanes()
    {
        return m_bookModel.isFrozenPanes();
    }

    /**
     * Returns whether iterative resolution of circular references is enabled.
     */
    public boolean isIterationEnabled()
    {
        return m_bookModel.isIterationEnabled();
    }

    /**
     * Returns if the active cell is logical.
     *
     * @exception  F1Exception
     * @see #setLogical(boolean)
     */
    public boolean isLogical() throws F1Exception
    {
        return m_bookModel.isLogical();
    }

    /**
     * Returns if the specified cell is logical.
     *
     * @see #setLogical(int, int, boolean)
     */
    public boolean isLogical(int row, int col) throws F1Exception
    {
        return m_bookModel.isLogical(row, col);
    }

    /**
     * Returns if the specified cell is logical.
     *
     * @see #setLogical(int, int, int, boolean)
     */
    public boolean isLogical(int sheet, int row, int col) throws F1Exception
    {
        return m_bookModel.isLogical(sheet, row, col);
    }

    /**
     * Returns whether Lotus 1-2-3 evaluation rules are used.
     */
    public boolean isLotusEvaluation()
    {
        return m_bookModel.isLotusEvaluation();
    }

    /**
     * @exception  F1Exception
     */
    public boolean isParameter(int index) throws F1Exception
    {
        return m_bookModel.isParameter(index);
    }

    /**
     * @exception  F1Exception
     */
    public boolean isParameterStripped(int index) throws F1Exception
    {
        return m_bookModel.isParameterStripped(index);
    }

    /**
     * @exception  F1Exception
     */
    public boolean isPasswordProtected(int nSheet) throws F1Exception
    {
        return m_bookModel.isPasswordProtected(nSheet);
    }

    /**
     * Determines whether a sheet is password protected.
     *
     * @exception  InvalidArgumentException
     * @exception  F1Exception
     */
    public boolean isSheetPasswordProtected(int sheetNo) throws InvalidArgumentException, F1Exception
    {
        return m_bookModel.isSheetPasswordProtected(sheetNo);
    }

    /**
     * @see #setPrecisionAsDisplayed(boolean)
     */
    public boolean isPrecisionAsDisplayed()
    {
        return m_bookModel.isPrecisionAsDisplayed();
    }

    public boolean isPrintAutoPageNumbering()
    {
        return m_bookModel.isPrintAutoPageNumbering();
    }

    public void setPrintAutoPageNumbering(boolean autoNum)
    {
        m_bookModel.setPrintAutoPageNumbering(autoNum);
    }

    public boolean isPrintColHeading()
    {
        return m_bookModel.isPrintColHeading();
    }

    /**
     * Returns the print paper size.
     */
    public short getPrintPaperSize()
    {
        return m_bookModel.getPrintPaperSize();
    }

    /**
     * Returns the print paper height.
     */
    public int getPrintPaperHeight()
    {
        return m_bookModel.getPrintPaperHeight();
    }

    /**
     * Returns the print paper width.
     */
    public int getPrintPaperWidth()
    {
        return m_bookModel.getPrintPaperWidth();
    }

    /**
     * Sets the print paper size to a standard paper size.
     */
    public void setPrintPaperSize(short size) throws F1Exception
    {
        m_bookModel.setPrintPaperSize(size);
    }

    /**
     * Sets the print paper size to a custom size.
     */
    public void setPrintPaperSize(int height, int width) throws F1Exception
    {
        m_bookModel.setPrintPaperSize(height, width);
    }

    /**
     * Returns the starting page number.
     */
    public int getPrintStartPageNumber()
    {
        return m_bookModel.getPrintStartPageNumber();
    }

    /**
     * Sets the starting page number.
     */
    public void setPrintStartPageNumber(int startPage) throws F1Exception
    {
        m_bookModel.setPrintStartPageNumber(startPage);
    }

    /**
     * Returns the number of copies to be printed.
     */
    public int getPrintNumberOfCopies()
    {
        return m_bookModel.getPrintNumberOfCopies();
    }

    /**
     * Sets the number of copies to be printed.
     */
    public void setPrintNumberOfCopies(int numCopies) throws F1Exception
    {
        m_bookModel.setPrintNumberOfCopies(numCopies);
    }

    /**
     * Returns whether gridlines are printed.
     */
    public boolean isPrintGridLines()
    {
        return m_bookModel.isPrintGridLines();
    }

    /**
     * @see #setPrintHCenter(boolean)
     */
    public boolean isPrintHCenter()
    {
        return m_bookModel.isPrintHCenter();
    }

    /**
     * Returns the landscape printing property.
     */
    public boolean isPrintLandscape()
    {
        return m_bookModel.isPrintLandscape();
    }

    /**
     * @see #setPrintLeftToRight(boolean)
     */
    public boolean isPrintLeftToRight()
    {
        return m_bookModel.isPrintLeftToRight();
    }

    /**
     * Returns the no color printing property.
     */
    public boolean isPrintNoColor()
    {
        return m_bookModel.isPrintNoColor();
    }

    /**
     * Returns the row heading printing property.
     */
    public boolean isPrintRowHeading()
    {
        return m_bookModel.isPrintRowHeading();
    }

    /**
     * Returns whether printing is scaled to fit pages.
     */
    public boolean isPrintScaleFitToPage()
    {
        return m_bookModel.isPrintScaleFitToPage();
    }

    /**
     * Returns if the vertically centered property is set.
     */
    public boolean isPrintVCenter()
    {
        return m_bookModel.isPrintVCenter();
    }

    /**
     * @see #setRepaint(boolean)
     */
    public boolean isRepaint()
    {
        return m_bookModel.isRepaint();
    }

    /**
     * @see #setRightToLeft(boolean)
     */
    public boolean isRightToLeft()
    {
        return m_bookModel.isRightToLeft();
    }

    /**
     * @see #setRowHeaderSelected(boolean)
     */
    public boolean isRowHeaderSelected()
    {
        return m_bookModel.isRowHeaderSelected();
    }

    /**
     * Returns the setting for automatic row height.
     *
     * @param  row                    the row number
     */
    public boolean isRowHeightAutomatic(int row) throws F1Exception
    {
        return m_bookModel.isRowHeightAutomatic(row);
    }

    /**
     * Returns if the specified row is hidden.
     *
     * @param  row                    the row number
     *
     * @see #setRowHidden(int, boolean)
     */
    public boolean isRowHidden(int row) throws F1Exception
    {
        return m_bookModel.isRowHidden(row);
    }

    /**
     * Returns the row mode in effect.
     */
    public boolean isRowMode()
    {
        return m_bookModel.isRowMode();
    }

    public boolean isRowSummaryBeforeDetail()
    {
        return m_bookModel.isRowSummaryBeforeDetail();
    }

    public boolean isScrollToLastRC()
    {
        return m_bookModel.isScrollToLastRC();
    }

    /**
     * Returns whether the specified sheet is selected.
     *
     * @param  sheetno                the sheet number
     */
    public boolean isSheetSelected(int sheetno) throws F1Exception
    {
        return m_bookModel.isSheetSelected(sheetno);
    }

    /**
     * Returns if the column headers are displayed.
     */
    public boolean isShowColHeading()
    {
        return m_bookModel.isShowColHeading();
    }

    /**
     * Returns whether the defined name at the index is shown in dialogs.
     *
     * @param  index                  the index to check
     */
    public boolean isShowDefinedNameInDlg(int index) throws F1Exception
    {
        return m_bookModel.isShowDefinedNameInDlg(index);
    }

    /**
     * Returns if the edit bar is being shown.
     */
    public boolean isShowEditBar()
    {
        return m_bookModel.isShowEditBar();
    }

    /**
     * Returns whether the cell reference is shown in the edit bar.
     */
    public boolean isShowEditBarCellRef()
    {
        return m_bookModel.isShowEditBarCellRef();
    }

    /**
     * Returns whether formulas are displayed rather than their results.
     */
    public boolean isShowFormulas()
    {
        return m_bookModel.isShowFormulas();
    }

    /**
     * Returns whether gridlines are displayed.
     */
    public boolean isShowGridLines()
    {
        return m_bookModel.isShowGridLines();
    }

    /**
     * Returns whether outlines are displayed.
     */
    public boolean isShowOutlines()
    {
        return m_bookModel.isShowOutlines();
    }

    /**
     * Returns if the row headers are displayed.
     */
    public boolean isShowRowHeading()
    {
        return m_bookModel.isShowRowHeading();
    }

    /**
     * Returns whether type markers appear in the cells.
     */
    public boolean isShowTypeMarkers()
    {
        return m_bookModel.isShowTypeMarkers();
    }

    /**
     * Returns whether zero values are displayed.
     */
    public boolean isShowZeroValues()
    {
        return m_bookModel.isShowZeroValues();
    }

    /**
     * Returns if the current view is split.
     */
    public boolean isSplitView()
    {
        return m_bookModel.isSplitView();
    }

    /**
     * @see #setTopLeftHeaderSelected(boolean)
     */
    public boolean isTopLeftHeaderSelected()
    {
        return m_bookModel.isTopLeftHeaderSelected();
    }

    /**
     * Moves a range of cells in the sheet.
     *
     * @exception  F1Exception
     */
    public void moveRange(int row1, int col1, int row2, int col2, int toRow, int toCol) throws F1Exception
    {
        m_bookModel.moveRange(row1, col1, row2, col2, toRow, toCol);
    }

    /**
     * Sets the location of a chart.
     */
    public void setChartLocation(FcChartImpl chart, int sheet, boolean newSheet, String sheetName) throws F1Exception
    {
        m_bookModel.setChartLocation(chart, sheet, newSheet, sheetName);
    }

    /**
     * Brings the selected objects to the front of the stacking order.
     */
    public void objectBringToFront()
    {
        m_bookModel.objectBringToFront();
    }

    /**
     * Converts the given object position into pixels.
     */
    public short objectPosToPixels(double x, double y, double cx, double cy, Rectangle view) throws F1Exception
    {
        return m_bookModel.objectPosToPixels(x, y, cx, cy, view);
    }

    /**
     * Converts the given object position into twips.
     */
    public short objectPosToTwips(double x, double y, double cx, double cy, Rectangle view) throws F1Exception
    {
        return m_bookModel.objectPosToTwips(x, y, cx, cy, view);
    }

    /**
     * Sends the selected objects to the back of the stacking order.
     */
    public void objectSendToBack()
    {
        m_bookModel.objectSendToBack();
    }

    /**
     * Converts the range to pixels.
     *
     * @exception  F1Exception
     */
    public short rangeToPixels(int row1, int col1, int row2, int col2, Rectangle view) throws F1Exception
    {
        return m_bookModel.rangeToPixels(row1, col1, row2, col2, view);
    }

    /**
     * Converts the range to twips.
     *
     * @exception  F1Exception
     */
    public short rangeToTwips(int row1, int col1, int row2, int col2, Rectangle frame) throws F1Exception
    {
        return m_bookModel.rangeToTwips(row1, col1, row2, col2, frame);
    }

    /**
     * Reads the contents of an input stream into the current workbook.
     *
     * @exception  IOException
     * @exception  F1Exception
     */
    public short read(InputStream inputStream) throws IOException, F1Exception
    {
        return m_bookModel.read(inputStream);
    }

    /**
     * Reads the contents of an input stream into the current workbook.
     *
     * @param inputStream The stream to read.
     * @param params the ReadParams for the read
     * @return A ReadResults object representing the results of the read.
     *
     * @exception  IOException
     * @exception  F1Exception
     */
    public ReadResults read(InputStream inputStream, ReadParams params) throws IOException, F1Exception
    {
        return m_bookModel.read(inputStream, params);
    }

    /**
     * Reads the contents of the specified file into the current workbook.
     *
     * @exception  IOException
     * @exception  F1Exception
     */
    public short read(String fileName) throws IOException, F1Exception
    {
        return m_bookModel.read(fileName);
    }

    /**
     * Reads the contents of the specified file into the current workbook.
     *
     * @exception  IOException
     * @exception  F1Exception
     */
    public ReadResults read(String fileName, ReadParams readParams) throws IOException, F1Exception
    {
        return m_bookModel.read(fileName, readParams);
    }

    /**
     * Reads the contents of a blob into the current workbook.
     *
     * @param blob The blob to read.
     * @exception  F1Exception
     * @exception IOException if an error occurs.
     */
    public short readFromBlob(byte[] blob) throws F1Exception, IOException
    {
        return m_bookModel.readFromBlob(blob);
    }

    /**
     * Reads the contents of a blob into the current workbook.
     *
     * @param blob The blob to read.
     * @param readParams The read parameters.
     * @return The ReadResults of the read.
     * @exception  F1Exception
     * @exception IOException if an error occurs.
     */
    public ReadResults readFromBlob(byte[] blob, ReadParams readParams) throws F1Exception, IOException
    {
        return m_bookModel.readFromBlob(blob, readParams);
    }

    /**
     * Reads the contents of the specified URL into the current workbook.
     *
     * @exception  F1Exception
     * @exception IOException
     * @exception MalformedURLException If the URL cannot be parsed.
     */
    public short readURL(String fileName) throws MalformedURLException, IOException, F1Exception
    {
        return m_bookModel.readURL(fileName);
    }

    /**
     * Reads the contents of the specified URL into the current workbook.
     *
     * @exception  F1Exception
     * @exception IOException
     * @exception MalformedURLException If the URL cannot be parsed.
     */
    public ReadResults readURL(String fileName, ReadParams readParams) throws MalformedURLException, IOException, F1Exception
    {
        return m_bookModel.readURL(fileName, readParams);
    }

    /**
     * Reads the contents of the specified URL into the current workbook.
     *
     * @exception  F1Exception
     * @exception IOException
     * @exception MalformedURLException If the URL cannot be parsed.
     */
    public short readURL(String fileName, int port, String host) throws MalformedURLException, IOException, F1Exception
    {
        return m_bookModel.readURL(fileName, port, host);
    }

    /**
     * Reads the contents of the specified URL into the current workbook.
     *
     * @exception  F1Exception
     * @exception IOException
     * @exception MalformedURLException If the URL cannot be parsed.
     */
    public ReadResults readURL(String fileName, int port, String host, ReadParams readParams) throws MalformedURLException, IOException, F1Exception
    {
        return m_bookModel.readURL(fileName, port, host, readParams);
    }

    /**
     * Reads the contents of the specified URL into the current workbook.
     *
     * @exception  F1Exception
     * @exception IOException
     */
    public ReadResults readURL(URL url, ReadParams readParams) throws IOException, F1Exception
    {
        return m_bookModel.readURL(url, readParams);
    }

    /**
     * Recalculates the book.
     *
     * @exception  F1Exception
     */
    public void recalc() throws F1Exception
    {
        m_bookModel.recalc();
    }

    /**
     * Releases the lock.
     *
     * @see #getLock
     */
    public void releaseLock()
    {
        m_bookModel.releaseLock();
    }

    /**
     * Removes a page break from the sheet at a specified column.
     *
     * @param  col                    the column to remove the page break
     * @exception  F1Exception
     */
    public void removeColPageBreak(int col) throws F1Exception
    {
        m_bookModel.removeColPageBreak(col);
    }

    /**
     * Removes the specified object.
     *
     * @param  object                 the object to remove
     * @exception  F1Exception
     */
    public void removeObject(GRObject object) throws F1Exception
    {
        m_bookModel.removeObject(object);
    }

    /**
     * Removes a page break from the sheet.
     *
     * @exception  F1Exception
     */
    public void removePageBreak() throws F1Exception
    {
        m_bookModel.removePageBreak();
    }

    /**
     * Removes a page break from the sheet at a specified row.
     *
     * @param  row                    the row to remove the page break
     * @exception  F1Exception
     */
    public void removeRowPageBreak(int row) throws F1Exception
    {
        m_bookModel.removeRowPageBreak(row);
    }

    /**
     * Removes any pane splitting in the book view.
     */
    public void removeSplit()
    {
        m_bookModel.removeSplit();
    }

    /**
     * Replaces a string with another string.
     *
     * @exception  F1Exception
     */
    public boolean replace(String find, String replace, int flags, FindReplaceInfo frInfo) throws F1Exception
    {
        return m_bookModel.replace(find, replace, flags, frInfo);
    }

    /**
     * Saves the view information.
     *
     * @see #saveViewInfo()
     */
    public void saveWindowInfo()
    {
        m_bookModel.saveViewInfo();

    }

    /**
     * Saves the view information.
     */
    public void saveViewInfo()
    {
        m_bookModel.saveViewInfo();

    }

    /**
     * Sets the active cell.
     *
     * @exception  F1Exception
     */
    public void setActiveCell(int row, int col) throws F1Exception
    {
        m_bookModel.setActiveCell(row, col);
    }

    /**
     * Sets the active cell from a range.
     *
     * @exception  SelectionException
     * @exception  F1Exception
     */
    public void setActiveCell(Range range) throws SelectionException, F1Exception
    {
        m_bookModel.setActiveCell(range);
    }

    /**
     * Sets the active pane for the current sheet.
     *
     * @param  pane                   the pane to make active
     * @exception  F1Exception
     */
    public void setActivePane(int pane) throws F1Exception
    {
        m_bookModel.setActivePane(pane);
    }

    /**
     * @see #isAllowArrows()
     */
    public void setAllowArrows(boolean allow)
    {
        m_bookModel.setAllowArrows(allow);
    }

    /**
     * @see #isAllowAutoFill()
     */
    public void setAllowAutoFill(boolean allow)
    {
        m_bookModel.setAllowAutoFill(allow);
    }

    /**
     * @see #isAllowCellTextDlg()
     */
    public void setAllowCellTextDlg(boolean allow)
    {
        m_bookModel.setAllowCellTextDlg(allow);
    }

    /**
     * @see #isAllowDelete()
     */
    public void setAllowDelete(boolean allow)
    {
        m_bookModel.setAllowDelete(allow);
    }

    /**
     * Sets whether the designer may be launched.
     */
    public void setAllowDesigner(boolean allow)
    {
        m_bookModel.setAllowDesigner(allow);
    }

    public void setAllowEditHeaders(boolean allow)
    {
        m_bookModel.setAllowEditHeaders(allow);
    }

    /**
     * Sets whether the user can fill a range.
     */
    public void setAllowFillRange(boolean allow)
    {
        m_bookModel.setAllowFillRange(allow);
    }

    /**
     * @see #isAllowFormulas()
     */
    public void setAllowFormulas(boolean allow)
    {
        m_bookModel.setAllowFormulas(allow);
    }

    /**
     * @see #isAllowInCellEditing()
     */
    public void setAllowInCellEditing(boolean allow)
    {
        m_bookModel.setAllowInCellEditing(allow);
    }

    /**
     * Sets whether an error message is shown when a locked cell is edited.
     */
    public void setAllowLockedCellsErrMsg(boolean allow)
    {
        m_bookModel.setAllowLockedCellsErrMsg(allow);
    }

    /**
     * @see #isAllowMoveRange()
     */
    public void setAllowMoveRange(boolean allow)
    {
        m_bookModel.setAllowMoveRange(allow);
    }

    /**
     * Enables or disables selection of objects.
     */
    public void setAllowObjectSelections(boolean allow)
    {
        m_bookModel.setAllowObjectSelections(allow);
    }

    /**
     * Enables or disables sizing of rows and columns.
     *
     * @see #isAllowResize()
     */
    public void setAllowResize(boolean allow)
    {
        m_bookModel.setAllowResize(allow);
    }

    /**
     * Enables or disables selection of cells.
     *
     * @see #isAllowSelections()
     */
    public void setAllowSelections(boolean allow)
    {
        m_bookModel.setAllowSelections(allow);
    }

    /**
     * @see #isAllowShortcutMenus()
     */
    public void setAllowShortcutMenus(boolean allow)
    {
        m_bookModel.setAllowShortcutMenus(allow);
    }

    /**
     * @see #isAllowTabs()
     */
    public void setAllowTabs(boolean allow)
    {
        m_bookModel.setAllowTabs(allow);
    }

    /**
     * Sets the name used as the caption of message boxes.
     *
     * @param  name                   The name string.
     */
    public void setApplicationName(String name)
    {
        m_bookModel.setApplicationName(name);
    }

    /**
     * Sets the autofill items list.
     *
     * @exception  F1Exception
     */
    public void setAutoFillItems(int type, String items) throws F1Exception
    {
        m_bookModel.setAutoFillItems(type, items);
    }

    /**
     * Determines if recalculation occurs immediately upon Book changes.
     */
    public void setAutoRecalc(boolean automatic)
    {
        m_bookModel.setAutoRecalc(automatic);
    }

    /**
     * Sets whether there is a border around the component.
     */
    public void setBorder(boolean border)
    {
        m_bookModel.setBorder(border);
    }

    /**
     * Sets the text for the active cell.
     *
     * @exception  F1Exception
     * @see #setNumber(double)
     * @see #setText(String)
     */
    public void setCellText(String text) throws F1Exception
    {
        m_bookModel.setCellText(text);
    }

    /**
     * Sets the CellFormat of the specified range.
     *
     * @exception  F1Exception
     * @see #setCellFormat(CellFormat)
     */
    public void setCellFormat(CellFormat fmt, int row1, int col1, int row2, int col2) throws F1Exception
    {
        m_bookModel.setCellFormat(fmt, row1, col1, row2, col2);
    }

    /**
     * Sets the CellFormat of the specified range.
     *
     * @exception  F1Exception
     * @see #setCellFormat(CellFormat)
     */
    public void setCellFormat(CellFormat fmt, int row1, int col1, int row2, int col2, int sheet, int which) throws F1Exception
    {
        m_bookModel.setCellFormat(fmt, row1, col1, row2, col2, sheet, which);
    }

    /**
     * Sets the CellFormat of the current selection.
     *
     * @exception  F1Exception
     * @see #getCellFormat()
     */
    public void setCellFormat(CellFormat fmt) throws F1Exception
    {
        m_bookModel.setCellFormat(fmt);
    }

    public void setClip(int row1, int col1, int row2, int col2)
    {
        m_bookModel.setClip(row1, col1, row2, col2);
    }

    /**
     * Sets the selection from tab delimited text.
     *
     * @exception  F1Exception
     */
    public void setClip(String str) throws F1Exception
    {
        m_bookModel.setClip(str);
    }

    /**
     * Sets the selection values from tab delimited text.
     *
     * @exception  F1Exception
     */
    public void setClipValues(String str) throws F1Exception
    {
        m_bookModel.setClipValues(str);
    }

    /**
     * Sets the active column.
     *
     * @param  col                    The column value.
     * @exception  F1Exception
     */
    public void setCol(int col) throws F1Exception
    {
        m_bookModel.setCol(col);
    }

    /**
     * @see #isColHeaderSelected()
     */
    public void setColHeaderSelected(boolean selected)
    {
        m_bookModel.setColHeaderSelected(selected);
    }

    /**
     * Sets the hidden property of a range of columns.
     *
     * @exception  F1Exception
     */
    public void setColHidden(int startCol, int endCol, boolean hidden) throws F1Exception
    {
        m_bookModel.setColHidden(startCol, endCol, hidden);
    }

    /**
     * Sets the hidden property of a column.
     *
     * @exception  F1Exception
     */
    public void setColHidden(int col, boolean hidden) throws F1Exception
    {
        m_bookModel.setColHidden(col, hidden);
    }

    /**
     * Sets the outline level for columns.
     *
     * @exception  F1Exception
     */
    public void setColOutlineLevel(int column1, int column2, int level, boolean collapse) throws F1Exception
    {
        m_bookModel.setColOutlineLevel(column1, column2, level, collapse);
    }

    public void setColSummaryBeforeDetail(boolean summary)
    {
        m_bookModel.setColSummaryBeforeDetail(summary);
    }

    /**
     * Sets the header text of the column.
     *
     * @exception  F1Exception
     */
    public void setColText(int col, String text) throws F1Exception
    {
        m_bookModel.setColText(col, text);
    }

    /**
     * Sets the width of a range of columns.
     *
     * @exception  F1Exception
     */
    public void setColWidth(int startCol, int endCol, int width, boolean setDefaults) throws F1Exception
    {
        m_bookModel.setColWidth(startCol, endCol, width, setDefaults);
    }

    /**
     * Sets the width of a column.
     *
     * @exception  F1Exception
     */
    public void setColWidth(int colNo, int width) throws F1Exception
    {
        m_bookModel.setColWidth(colNo, width);
    }

    /**
     * Sets the column widths to fit the contents of the range.
     *
     * @exception  F1Exception
     */
    public void setColWidthAuto(int row1, int col1, int row2, int col2, boolean setDefaults) throws F1Exception
    {
        m_bookModel.setColWidthAuto(row1, col1, row2, col2, setDefaults);
    }

    /**
     * Sets the width in twips of a range of columns.
     *
     * @exception  F1Exception
     */
    public void setColWidthTwips(int startCol, int endCol, int twips, boolean setDefaults) throws F1Exception
    {
        m_bookModel.setColWidthTwips(startCol, endCol, twips, setDefaults);
    }

    /**
     * Sets the width in twips of a column.
     *
     * @exception  F1Exception
     */
    public void setColWidthTwips(int col, int twips) throws F1Exception
    {
        m_bookModel.setColWidthTwips(col, twips);
    }

    /**
     * Sets the column width units.
     *
     * @param  units the new units
     * @exception  F1Exception
     */
    public void setColWidthUnits(short units) throws F1Exception
    {
        m_bookModel.setColWidthUnits(units);
    }

    /**
     * Replaces all the ConditionalFormats at once.
     *
     * @param  cfArr                  An array of ConditionalFormat objects
     * @exception  F1Exception
     */
    public void setConditionalFormats(ConditionalFormat cfArr[]) throws F1Exception
    {
        m_bookModel.setConditionalFormats(cfArr);
    }

    /**
     * Sets the default column width.
     *
     * @exception  F1Exception
     */
    public void setDefaultColWidth(int width) throws F1Exception
    {
        m_bookModel.setDefaultColWidth(width);
    }

    /**
     * Sets the default font name and size.
     */
    public void setDefaultFont(String name, int size)
    {
        m_bookModel.setDefaultFont(name, size);
    }

    /**
     * Sets the default font name.
     */
    public void setDefaultFontName(String defaultFont)
    {
        m_bookModel.setDefaultFontName(defaultFont);
    }

    /**
     * Sets the default font size.
     */
    public void setDefaultFontSize(int size)
    {
        m_bookModel.setDefaultFontSize(size);
    }

    /**
     * Sets the default row height for this workbook.
     *
     * @exception  F1Exception
     */
    public void setDefaultRowHeight(int height) throws F1Exception
    {
        m_bookModel.setDefaultRowHeight(height);
    }

    /**
     * Sets whether the default row height is automatic.
     *
     * @exception  F1Exception
     */
    public void setDefaultRowHeightAutomatic(boolean auto) throws F1Exception
    {
        m_bookModel.setDefaultRowHeightAutomatic(auto);
    }

    /**
     * Sets a defined name to the contents overwriting any previous values.
     *
     * @param  name                   the name to set
     * @param  contents               the contents to store
     * @exception  F1Exception
     */
    public void setDefinedName(String name, String contents) throws F1Exception
    {
        m_bookModel.setDefinedName(name, contents);
    }

    /**
     * Sets a defined name.
     *
     * @exception  F1Exception
     */
    public void setDefinedName(String name, String contents, boolean autoUpdate, boolean showInDlg, short groupIndex) throws F1Exception
    {
        m_bookModel.setDefinedName(name, contents, autoUpdate, showInDlg, groupIndex);
    }

    /**
     * Sets a defined name in local format.
     *
     * @exception  F1Exception
     */
    public void setDefinedNameLocal(String name, String contents) throws F1Exception
    {
        m_bookModel.setDefinedNameLocal(name, contents);
    }

    /**
     * Sets a defined name in local format.
     *
     * @exception  F1Exception
     */
    public void setDefinedNameLocal(String name, String contents, boolean autoUpdate, boolean showInDlg, short groupIndex) throws F1Exception
    {
        m_bookModel.setDefinedNameLocal(name, contents, autoUpdate, showInDlg, groupIndex);
    }

    /**
     * Enables or disables protection for the current sheet.
     */
    public void setEnableProtection(boolean enable)
    {
        m_bookModel.setEnableProtection(enable);
    }

    /**
     * Enables or disables protection on a sheet.
     *
     * @exception  F1Exception
     * @see #setSheetProtection(int, boolean, String, int)
     */
    public void setEnableProtection(int sheet, boolean enable, String password) throws F1Exception
    {
        m_bookModel.setEnableProtection(sheet, enable, password);
    }

    /**
     * Enables, disables, or otherwise adjusts protection on a sheet.
     *
     * @param sheet The sheet index.
     * @param enable true to enable protection.
     * @param password The password, or null for none.
     * @param flags Specifies which actions on the sheet are allowed.
     * @exception  InvalidArgumentException
     * @exception  F1Exception
     */
    public void setSheetProtection(int sheet, boolean enable, String password, int flags) throws InvalidArgumentException, F1Exception
    {
        m_bookModel.setSheetProtection(sheet, enable, password, flags);
    }

    /**
     * Returns the protection flags of a sheet.
     *
     * @param  sheet                  The sheet index.
     * @exception  InvalidArgumentException
     * @exception  F1Exception
     * @see #setSheetProtection(int, boolean, String, int)
     */
    public int getSheetProtectionFlags(int sheet) throws InvalidArgumentException, F1Exception
    {
        return m_bookModel.getSheetProtectionFlags(sheet);
    }

    /**
     * Sets whether the Enter key moves the active cell down.
     */
    public void setEnterMovesDown(boolean down)
    {
        m_bookModel.setEnterMovesDown(down);
    }

    /**
     * Sets the contents of the cell.
     *
     * @exception  F1Exception
     */
    public void setEntry(int row, int col, String val) throws F1Exception
    {
        m_bookModel.setEntry(row, col, val);
    }

    /**
     * Sets the contents of the active cell.
     *
     * @exception  F1Exception
     */
    public void setEntry(String val) throws F1Exception
    {
        m_bookModel.setEntry(val);
    }

    /**
     * Sets the contents of the cell.
     *
     * @exception  F1Exception
     */
    public void setEntry(int sheet, int row, int col, String val) throws F1Exception
    {
        m_bookModel.setEntry(sheet, row, col, val);
    }

    /**
     * Sets the contents of the cells addressed by a reference.
     *
     * @exception  F1Exception
     */
    public void setEntry(String name, String contents) throws F1Exception
    {
        m_bookModel.setEntry(name, contents);
    }

    /**
     * Associates the given filename with the workbook.
     *
     * @exception  IOException
     */
    public void setFileName(String fileName) throws IOException
    {
        m_bookModel.setFileName(fileName);
    }

    public void setFixedCol(int leftCol) throws F1Exception
    {
        m_bookModel.setFixedCol(leftCol);
    }

    public void setFixedCols(int firstCol, int lastCol) throws F1Exception
    {
        m_bookModel.setFixedCols(firstCol, lastCol);
    }

    public void setFixedCols(int fixedCols) throws F1Exception
    {
        m_bookModel.setFixedCols(fixedCols);
    }

    public void setFixedRow(int topRow) throws F1Exception
    {
        m_bookModel.setFixedRow(topRow);
    }

    public void setFixedRows(int firstRow, int lastRow) throws F1Exception
    {
        m_bookModel.setFixedRows(firstRow, lastRow);
    }

    public void setFixedRows(int fixedRows) throws F1Exception
    {
        m_bookModel.setFixedRows(fixedRows);
    }

    /**
     * Specifies whether to be in format paint mode.
     *
     * @exception  F1Exception
     */
    public void setFormatPaintMode(boolean paintMode) throws F1Exception
    {
        m_bookModel.setFormatPaintMode(paintMode);
    }

    /**
     * Sets a formula for a cell.
     *
     * @exception  F1Exception
     * @see #setFormulaLocal(String)
     */
    public void setFormula(int row, int col, String formula) throws F1Exception
    {
        m_bookModel.setFormula(row, col, formula);
    }

    /**
     * Sets a formula for a cell.
     *
     * @exception  F1Exception
     * @see #setFormulaLocal(String)
     */
    public void setFormula(int sheet, int row, int col, String formula) throws F1Exception
    {
        m_bookModel.setFormula(sheet, row, col, formula);
    }

    /**
     * Sets a formula for the active cell.
     *
     * @exception  F1Exception
     * @see #setFormulaLocal(String)
     */
    public void setFormula(String formula) throws F1Exception
    {
        m_bookModel.setFormula(formula);
    }

    /**
     * Sets a formula in local format for a cell.
     *
     * @exception  F1Exception
     */
    public void setFormulaLocal(int row, int col, String formula) throws F1Exception
    {
        m_bookModel.setFormulaLocal(row, col, formula);
    }

    /**
     * Sets a formula in local format for a cell.
     *
     * @exception  F1Exception
     */
    public void setFormulaLocal(int sheet, int row, int col, String formula) throws F1Exception
    {
        m_bookModel.setFormulaLocal(sheet, row, col, formula);
    }

    /**
     * Sets the formula of the active cell in local format.
     *
     * @exception  F1Exception
     */
    public void setFormulaLocal(String formula) throws F1Exception
    {
        m_bookModel.setFormulaLocal(formula);
    }

    /**
     * Sets the group name for this workbook.
     *
     * @param  group                  Group name to set.
     * @exception  F1Exception
     */
    public void setGroup(String group) throws F1Exception
    {
        m_bookModel.setGroup(group);
    }

    /**
     * Sets the height of the column header.
     *
     * @exception  F1Exception
     */
    public void setHeaderHeight(int height) throws F1Exception
    {
        m_bookModel.setHeaderHeight(height);
    }

    /**
     * Sets the current header selections.
     */
    public void setHeaderSelection(boolean rowSelected, boolean columnSelected, boolean topRowSelected)
    {
        m_bookModel.setHeaderSelection(rowSelected, columnSelected, topRowSelected);
    }

    /**
     * Sets the width of the row header.
     *
     * @see #getHeaderWidth()
     */
    public void setHeaderWidth(int width) throws F1Exception
    {
        m_bookModel.setHeaderWidth(width);
    }

    /**
     * Enables or disables resolution of circular references by iteration.
     */
    public void setIterationEnabled(boolean enabled)
    {
        m_bookModel.setIterationEnabled(enabled);
    }

    /**
     * Sets the maximum number of iterations.
     */
    public void setIterationMax(int maximum)
    {
        m_bookModel.setIterationMax(maximum);
    }

    /**
     * Sets the maximum change between iterations.
     */
    public void setIterationMaxChange(double change)
    {
        m_bookModel.setIterationMaxChange(change);
    }

    /**
     * Sets the leftmost visible column.
     *
     * @exception  F1Exception
     */
    public void setLeftCol(int leftCol) throws F1Exception
    {
        m_bookModel.setLeftCol(leftCol);
    }

    /**
     * Sets the leftmost visible column in the specified pane.
     *
     * @exception  F1Exception
     */
    public void setLeftCol(int pane, int leftCol) throws F1Exception
    {
        m_bookModel.setLeftCol(pane, leftCol);
    }

    /**
     * Sets or clears the specified cell to be logical.
     *
     * @exception  F1Exception
     * @see #isLogical(int, int)
     */
    public void setLogical(int row, int col, boolean logical) throws F1Exception
    {
        m_bookModel.setLogical(row, col, logical);
    }

    /**
     * Sets or clears the specified cell to be logical.
     *
     * @exception  F1Exception
     * @see #isLogical(int, int, int)
     */
    public void setLogical(int sheet, int row, int col, boolean logical) throws F1Exception
    {
        m_bookModel.setLogical(sheet, row, col, logical);
    }

    /**
     * Marks the active cell as being logical or non-logical.
     *
     * @exception  F1Exception
     * @see #isLogical()
     */
    public void setLogical(boolean logical) throws F1Exception
    {
        m_bookModel.setLogical(logical);
    }

    /**
     * Sets or clears Lotus 1-2-3 evaluation rules.
     */
    public void setLotusEvaluation(boolean lotus)
    {
        m_bookModel.setLotusEvaluation(lotus);
    }

    /**
     * Sets the maximum column that the user can access on the current sheet.
     *
     * @exception  F1Exception
     */
    public void setMaxCol(int col) throws F1Exception
    {
        m_bookModel.setMaxCol(col);
    }

    /**
     * Sets the maximum row that the user can access on the current sheet.
     *
     * @exception  F1Exception
     */
    public void setMaxRow(int row) throws F1Exception
    {
        m_bookModel.setMaxRow(row);
    }

    /**
     * Sets the minimum column that the user can access on the current sheet.
     *
     * @exception  F1Exception
     */
    public void setMinCol(int col) throws F1Exception
    {
        m_bookModel.setMinCol(col);
    }

    /**
     * Sets the minimum row that the user can access on the current sheet.
     *
     * @exception  F1Exception
     */
    public void setMinRow(int row) throws F1Exception
    {
        m_bookModel.setMinRow(row);
    }

    /**
     * Sets the editing mode property.
     *
     * @exception  F1Exception
     */
    public void setMode(short mode) throws F1Exception
    {
        m_bookModel.setMode(mode);
    }

    /**
     * Sets the numeric value of the specified cell.
     *
     * @exception  F1Exception
     */
    public void setNumber(int row, int col, double number) throws F1Exception
    {
        m_bookModel.setNumber(row, col, number);
    }

    /**
     * Sets the numeric value of the specified cell.
     *
     * @exception  F1Exception
     */
    public void setNumber(int sheet, int row, int col, double number) throws F1Exception
    {
        m_bookModel.setNumber(sheet, row, col, number);
    }

    /**
     * Sets the numeric value of the active cell.
     *
     * @exception  F1Exception
     * @see #setText(String)
     * @see #setCellText(String)
     */
    public void setNumber(double number) throws F1Exception
    {
        m_bookModel.setNumber(number);
    }

    /**
     * Sets the number of sheets in the workbook.
     *
     * @see #getNumSheets()
     */
    public void setNumSheets(int numSheets) throws F1Exception
    {
        m_bookModel.setNumSheets(numSheets);
    }

    /**
     * Sets the editing mode for polygons and freehand shapes.
     */
    public void setPolyEditMode(short value) throws F1Exception
    {
        m_bookModel.setPolyEditMode(value);
    }

    /**
     * @see #isPrecisionAsDisplayed()
     */
    public void setPrecisionAsDisplayed(boolean precision)
    {
        m_bookModel.setPrecisionAsDisplayed(precision);
    }

    /**
     * Sets the print area.
     */
    public void setPrintArea(String printArea) throws F1Exception
    {
        m_bookModel.setPrintArea(printArea);
    }

    /**
     * Sets the print area in local format.
     */
    public void setPrintAreaLocal(String printArea) throws F1Exception
    {
        m_bookModel.setPrintAreaLocal(printArea);
    }

    /**
     * Sets the print area from the current selection.
     */
    public void setPrintArea() throws F1Exception
    {
        m_bookModel.setPrintArea();
    }

    public void setPrintBottomMargin(double value)
    {
        m_bookModel.setPrintBottomMargin(value);
    }

    public void setPrintColHeading(boolean value)
    {
        m_bookModel.setPrintColHeading(value);
    }

    public void setPrintFooter(String value)
    {
        m_bookModel.setPrintFooter(value);
    }

    public void setPrintFooterMargin(double value)
    {
        m_bookModel.setPrintFooterMargin(value);
    }

    public void setPrintGridLines(boolean value)
    {
        m_bookModel.setPrintGridLines(value);
    }

    public void setPrintHCenter(boolean value)
    {
        m_bookModel.setPrintHCenter(value);

    }

    public void setPrintHeader(String value)
    {
        m_bookModel.setPrintHeader(value);
    }

    public void setPrintHeaderMargin(double value)
    {
        m_bookModel.setPrintHeaderMargin(value);

    }

    public void setPrintLandscape(boolean value)
    {
        m_bookModel.setPrintLandscape(value);
    }

    public void setPrintLeftMargin(double leftMargin)
    {
        m_bookModel.setPrintLeftMargin(leftMargin);
    }

    public void setPrintLeftToRight(boolean value)
    {
        m_bookModel.setPrintLeftToRight(value);
    }

    public void setPrintNoColor(boolean value)
    {
        m_bookModel.setPrintNoColor(value);
    }

    public void setPrintRightMargin(double value)
    {
        m_bookModel.setPrintRightMargin(value);
    }

    public void setPrintRowHeading(boolean value)
    {
        m_bookModel.setPrintRowHeading(value);
    }

    /**
     * Sets the print scale as a percentage of the original.
     *
     * @exception  F1Exception
     */
    public void setPrintScale(int scale) throws F1Exception
    {
        m_bookModel.setPrintScale(scale);
    }

    /**
     * Sets the print scale and fit-to-page settings.
     *
     * @exception  F1Exception
     */
    public void setPrintScale(int scale, boolean fitToPage, int fitToPagesWide, int fitToPagesTall) throws F1Exception
    {
        m_bookModel.setPrintScale(scale, fitToPage, fitToPagesWide, fitToPagesTall);
    }

    /**
     * Sets the number of horizontal pages to use for printing.
     *
     * @exception  F1Exception
     */
    public void setPrintScaleFitHPages(int hScale) throws F1Exception
    {
        m_bookModel.setPrintScaleFitHPages(hScale);
    }

    /**
     * Sets whether printing is scaled to fit pages.
     */
    public void setPrintScaleFitToPage(boolean scaleFit)
    {
        m_bookModel.setPrintScaleFitToPage(scaleFit);
    }

    /**
     * Sets the number of vertical pages to use for printing.
     *
     * @exception  F1Exception
     */
    public void setPrintScaleFitVPages(int vScale) throws F1Exception
    {
        m_bookModel.setPrintScaleFitVPages(vScale);
    }

    /**
     * Sets the range of cells printed on each page as row or column headings.
     *
     * @exception  F1Exception
     */
    public void setPrintTitles(String titles) throws F1Exception
    {
        m_bookModel.setPrintTitles(titles);
    }

    /**
     * Sets the range of cells printed on each page as row or column headings, in local format.
     *
     * @exception  F1Exception
     */
    public void setPrintTitlesLocal(String titles) throws F1Exception
    {
        m_bookModel.setPrintTitlesLocal(titles);
    }

    /**
     * Sets the print titles from the current selection.
     *
     * @exception  F1Exception
     */
    public void setPrintTitles() throws F1Exception
    {
        m_bookModel.setPrintTitles();
    }

    public void setPrintTopMargin(double topMargin)
    {
        m_bookModel.setPrintTopMargin(topMargin);
    }

    public void setPrintVCenter(boolean center)
    {
        m_bookModel.setPrintVCenter(center);
    }

    /**
     * Enables or disables repaints.
     *
     * @see #isRepaint()
     */
    public void setRepaint(boolean repaint)
    {
        m_bookModel.setRepaint(repaint);
    }

    /**
     * @see #isRightToLeft()
     */
    public void setRightToLeft(boolean rightToLeft)
    {
        m_bookModel.setRightToLeft(rightToLeft);
    }

    /**
     * Sets the active row.
     *
     * @exception  F1Exception
     */
    public void setRow(int row) throws F1Exception
    {
        m_bookModel.setRow(row);
    }

    /**
     * @see #isRowHeaderSelected()
     */
    public void setRowHeaderSelected(boolean selected)
    {
        m_bookModel.setRowHeaderSelected(selected);
    }

    /**
     * Sets the height of a range of rows.
     *
     * @exception  F1Exception
     */
    public void setRowHeight(int row1, int row2, int twips, boolean setDefaults, boolean auto) throws F1Exception
    {
        m_bookModel.setRowHeight(row1, row2, twips, setDefaults, auto);
    }

    /**
     * Sets the height of a row.
     *
     * @exception  F1Exception
     */
    public void setRowHeight(int row, int twips) throws F1Exception
    {
        m_bookModel.setRowHeight(row, twips);
    }

    /**
     * Sets the row heights to fit the contents of the range.
     *
     * @exception  F1Exception
     */
    public void setRowHeightAuto(int row1, int col1, int row2, int col2, boolean flag) throws F1Exception
    {
        m_bookModel.setRowHeightAuto(row1, col1, row2, col2, flag);
    }

    /**
     * Sets whether the height of a row is automatic.
     *
     * @exception  F1Exception
     */
    public void setRowHeightAutomatic(int row, boolean autoFit) throws F1Exception
    {
        m_bookModel.setRowHeightAutomatic(row, autoFit);
    }

    /**
     * Sets the hidden property of a range of rows.
     *
     * @exception  F1Exception
     */
    public void setRowHidden(int startRow, int endRow, boolean hidden) throws F1Exception
    {
        m_bookModel.setRowHidden(startRow, endRow, hidden);
    }

    /**
     * Sets the hidden property of a row.
     *
     * @exception  F1Exception
     */
    public void setRowHidden(int row, boolean hidden) throws F1Exception
    {
        m_bookModel.setRowHidden(row, hidden);
    }

    /**
     * Sets the row mode property.
     */
    public void setRowMode(boolean rowMode)
    {
        m_bookModel.setRowMode(rowMode);
    }

    /**
     * Sets the outline level for rows.
     *
     * @exception  F1Exception
     */
    public void setRowOutlineLevel(int row1, int row2, int level, boolean collapse) throws F1Exception
    {
        m_bookModel.setRowOutlineLevel(row1, row2, level, collapse);
    }

    public void setRowSummaryBeforeDetail(boolean summary)
    {
        m_bookModel.setRowSummaryBeforeDetail(summary);

    }

    /**
     * Sets the header text of the row.
     *
     * @exception  F1Exception
     */
    public void setRowText(int row, String text) throws F1Exception
    {
        m_bookModel.setRowText(row, text);
    }

    public void setScrollToLastRC(boolean scroll)
    {
        m_bookModel.setScrollToLastRC(scroll);
    }

    /**
     * Sets the selection using a RangeRef object.
     *
     * @exception  F1Exception
     */
    public void setSelection(RangeRef rangeRef) throws F1Exception
    {
        m_bookModel.setSelection(rangeRef);
    }

    /**
     * Sets the selection from a string.
     *
     * @exception  F1Exception
     */
    public void setSelection(String selection) throws F1Exception
    {
        m_bookModel.setSelection(selection);
    }

    /**
     * Sets the selection to the given range.
     *
     * @exception  F1Exception
     */
    public void setSelection(int row1, int col1, int row2, int col2) throws F1Exception
    {
        m_bookModel.setSelection(row1, col1, row2, col2);
    }

    /**
     * Selects a graphic object.
     *
     * @param  obj                    the graphic object to use
     */
    public void setSelection(GRObject obj)
    {
        m_bookModel.setSelection(obj);
    }

    /**
     * Sets the selection from a string in local format.
     *
     * @exception  F1Exception
     */
    public void setSelectionLocal(String selectionStr) throws F1Exception
    {
        m_bookModel.setSelectionLocal(selectionStr);
    }

    /**
     * @exception  F1Exception
     */
    public void setSelEndCol(int col) throws F1Exception
    {
        m_bookModel.setSelEndCol(col);
    }

    /**
     * @exception  F1Exception
     */
    public void setSelEndRow(int row) throws F1Exception
    {
        m_bookModel.setSelEndRow(row);
    }

    /**
     * @exception  F1Exception
     */
    public void setSelStartCol(int col) throws F1Exception
    {
        m_bookModel.setSelStartCol(col);
    }

    /**
     * @exception  F1Exception
     */
    public void setSelStartRow(int row) throws F1Exception
    {
        m_bookModel.setSelStartRow(row);
    }

    /**
     * Sets the active sheet number.
     *
     * @exception  F1Exception
     */
    public void setSheet(int activeSheet) throws F1Exception
    {
        m_bookModel.setSheet(activeSheet);
    }

    public void setSheetName(int sheet, String sheetName) throws F1Exception
    {
        m_bookModel.setSheetName(sheet, sheetName);
    }

    /**
     * Selects or deselects a sheet.
     *
     * @exception  F1Exception
     */
    public void setSheetSelected(int sheetNo, boolean selected) throws F1Exception
    {
        m_bookModel.setSheetSelected(sheetNo, selected);
    }

    /**
     * @see #isShowColHeading()
     */
    public void setShowColHeading(boolean show)
    {
        m_bookModel.setShowColHeading(show);
    }

    /**
     * Sets or clears the display of the edit bar.
     */
    public void setShowEditBar(boolean show)
    {
        m_bookModel.setShowEditBar(show);
    }

    /**
     * Sets whether the cell reference is shown in the edit bar.
     */
    public void setShowEditBarCellRef(boolean show)
    {
        m_bookModel.setShowEditBarCellRef(show);
    }

    /**
     * Sets or clears the display of formulas rather than their results.
     */
    public void setShowFormulas(boolean show)
    {
        m_bookModel.setShowFormulas(show);
    }

    /**
     * Sets or clears the display of gridlines.
     */
    public void setShowGridLines(boolean show)
    {
        m_bookModel.setShowGridLines(show);
    }

    /**
     * Sets the horizontal scroll bar state.
     *
     * @exception  F1Exception
     */
    public void setShowHScrollBar(short show) throws F1Exception
    {
        m_bookModel.setShowHScrollBar(show);

    }

    /**
     * Sets whether outlines are displayed.
     */
    public void setShowOutlines(boolean show)
    {
        m_bookModel.setShowOutlines(show);
    }

    /**
     * @see #isShowRowHeading()
     */
    public void setShowRowHeading(boolean show)
    {
        m_bookModel.setShowRowHeading(show);
    }

    /**
     * Sets the show selections state.
     *
     * @exception  F1Exception
     */
    public void setShowSelections(short showSelections) throws F1Exception
    {
        m_bookModel.setShowSelections(showSelections);
    }

    /**
     * Sets the tab state.
     *
     * @exception  F1Exception
     */
    public void setShowTabs(short show) throws F1Exception
    {
        m_bookModel.setShowTabs(show);

    }

    /**
     * Sets the display of type markers in cells.
     */
    public void setShowTypeMarkers(boolean show)
    {
        m_bookModel.setShowTypeMarkers(show);

    }

    /**
     * Sets the vertical scroll bar state.
     *
     * @exception  F1Exception
     */
    public void setShowVScrollBar(short show) throws F1Exception
    {
        m_bookModel.setShowVScrollBar(show);
    }

    /**
     * Sets or clears the display of zero values.
     */
    public void setShowZeroValues(boolean show)
    {
        m_bookModel.setShowZeroValues(show);
    }

    /**
     * Sets tab delimited text starting at the given cell.
     *
     * @exception  F1Exception
     */
    public RangeRef setTabbedText(int row, int col, boolean valuesOnly, String str) throws F1Exception
    {
        return m_bookModel.setTabbedText(row, col, valuesOnly, str);
    }

    /**
     * Sets the contents of the specified cell.
     *
     * @exception  F1Exception
     */
    public void setText(int sheet, int row, int col, String str) throws F1Exception
    {
        m_bookModel.setText(sheet, row, col, str);
    }

    /**
     * Sets the contents of the specified cell.
     *
     * @exception  F1Exception
     */
    public void setText(int row, int col, String str) throws F1Exception
    {
        m_bookModel.setText(row, col, str);
    }

    /**
     * Sets the text selection of the current edit operation.
     *
     * @param  start                  The start location of the selection.
     * @param  end                    The end location of the selection.
     * @exception  F1Exception
     */
    public void setTextSelection(int start, int end) throws F1Exception
    {
        m_bookModel.setTextSelection(start, end);
    }

    public void setTopLeftHeaderSelected(boolean selected)
    {
        m_bookModel.setTopLeftHeaderSelected(selected);
    }

    /**
     * Sets the text of the top left header.
     *
     * @see #getTopLeftText()
     */
    public void setTopLeftText(String str) throws F1Exception
    {
        m_bookModel.setTopLeftText(str);
    }

    /**
     * Sets the topmost visible row.
     *
     * @exception  F1Exception
     */
    public void setTopRow(int topRow) throws F1Exception
    {
        m_bookModel.setTopRow(topRow);
    }

    /**
     * Sets the topmost visible row in the specified pane.
     *
     * @exception  F1Exception
     */
    public void setTopRow(int pane, int topRow) throws F1Exception
    {
        m_bookModel.setTopRow(pane, topRow);
    }

    /**
     * Sets the view scale.
     *
     * @exception  F1Exception
     */
    public void setViewScale(int scale) throws F1Exception
    {
        m_bookModel.setViewScale(scale);
    }

    /**
     * Sets the name of the workbook.
     */
    public void setWorkbookName(String workbookName)
    {
        m_bookModel.setWorkbookName(workbookName);
    }

    /**
     * Scrolls the active cell into view.
     *
     * @exception  F1Exception
     */
    public void showActiveCell() throws F1Exception
    {
        m_bookModel.showActiveCell();
    }

    /**
     * Sorts a range by the given keys.
     *
     * @exception  F1Exception
     * @see #sort3(int, int, int, int, boolean, int, int, int)
     */
    public void sort(int row1, int col1, int row2, int col2, boolean sortByRows, int[] keys) throws F1Exception
    {
        m_bookModel.sort(row1, col1, row2, col2, sortByRows, keys);
    }

    /**
     * Sorts a range by up to three keys.
     *
     * @exception  F1Exception
     * @see #sort(int, int, int, int, boolean, int[])
     */
    public void sort3(int row1, int col1, int row2, int col2, boolean sortByRows, int key1, int key2, int key3) throws F1Exception
    {
        m_bookModel.sort3(row1, col1, row2, col2, sortByRows, key1, key2, key3);
    }

    /**
     * Splits the display into multiple panes.
     *
     * @exception  F1Exception
     */
    public void splitView(int twipX, int twipY) throws F1Exception
    {
        m_bookModel.splitView(twipX, twipY);
    }

    /**
     * Puts the current cell in edit mode.
     */
    public void startEdit(boolean insert, boolean inCell, boolean direct)
    {
        m_bookModel.startEdit(insert, inCell, direct);
    }

    /**
     * Swaps the workbooks of two book models.
     *
     * @param  other                  The other book to swap.
     */
    public void swapWorkbooks(BookModel other)
    {
        // A caller whose argument has the static type JBook reaches the swapWorkbooks(JBook)
        // overload, which does nothing, instead of this one.
        m_bookModel.swapWorkbooks(other);
    }

    /**
     * Commits the current transaction.
     *
     * @exception  F1Exception
     *
     * @see #transactStart()
     * @see #transactRollback()
     */
    public void transactCommit() throws F1Exception
    {
        m_bookModel.transactCommit();
    }

    /**
     * Rolls back the current transaction.
     *
     * @exception  F1Exception
     *
     * @see #transactStart()
     * @see #transactCommit()
     */
    public void transactRollback() throws F1Exception
    {
        m_bookModel.transactRollback();
    }

    /**
     * Starts a transaction.
     *
     * @exception  F1Exception
     * @see #transactRollback()
     * @see #transactCommit()
     */
    public void transactStart() throws F1Exception
    {
        m_bookModel.transactStart();
    }

    /**
     * Converts the given width in twips into a width in characters.
     *
     * @exception  F1Exception
     */
    public int twipsToCharWidth(int twips) throws F1Exception
    {
        return m_bookModel.twipsToCharWidth(twips);
    }

    /**
     * Converts a position in twips into a cell reference.
     */
    public CellRef twipsToRC(int twipsX, int twipsY)
    {
        return m_bookModel.twipsToRC(twipsX, twipsY);
    }

    /**
     * Unfreezes the panes.
     */
    public void unfreezePanes()
    {
        m_bookModel.unfreezePanes();
    }

    /**
     * Writes a range of the current Book to a file.
     *
     * @exception  IOException
     * @exception  F1Exception
     */
    public void write(String fileName, int sheet1, int row1, int col1, int sheet2, int row2, int col2, short type) throws IOException, F1Exception
    {
        m_bookModel.write(fileName, sheet1, row1, col1, sheet2, row2, col2, type);
    }

    /**
     * Writes a range of the current Book to a file.
     *
     * @exception  IOException
     * @exception  F1Exception
     */
    public void write(String fileName, int sheet1, int row1, int col1, int sheet2, int row2, int col2, WriteParams wParams) throws IOException, F1Exception
    {
        m_bookModel.write(fileName, sheet1, row1, col1, sheet2, row2, col2, wParams);
    }

    /**
     * Writes the current Book to a file.
     *
     * @exception  IOException
     * @exception  F1Exception
     */
    public void write(String fileName, short type) throws IOException, F1Exception
    {
        m_bookModel.write(fileName, type);
    }

    /**
     * Writes the current Book to a file.
     *
     * @exception  IOException
     * @exception  F1Exception
     */
    public void write(String fileName, WriteParams wParams) throws IOException, F1Exception
    {
        m_bookModel.write(fileName, wParams);
    }

    /**
     * Writes the current Book into an output stream.
     *
     * @exception  IOException
     * @exception  F1Exception
     * @see #write(String, short)
     */
    public void write(OutputStream stream, short format) throws IOException, F1Exception
    {
        m_bookModel.write(stream, format);
    }

    /**
     * Writes the current Book into an output stream.
     *
     * @exception  IOException
     * @exception  F1Exception
     * @see #write(String, WriteParams)
     */
    public void write(OutputStream stream, WriteParams wParams) throws IOException, F1Exception
    {
        m_bookModel.write(stream, wParams);
    }

    /**
     * Writes a range of the current Book into an output stream.
     *
     * @exception  IOException
     * @exception  F1Exception
     */
    public void write(OutputStream stream, int sheet1, int row1, int col1, int sheet2, int row2, int col2, short type) throws IOException, F1Exception
    {
        m_bookModel.write(stream, sheet1, row1, col1, sheet2, row2, col2, type);
    }

    /**
     * Writes a range of the current Book into an output stream.
     *
     * @exception  IOException
     * @exception  F1Exception
     */
    public void write(OutputStream stream, int sheet1, int row1, int col1, int sheet2, int row2, int col2, WriteParams wParams) throws IOException, F1Exception
    {
        m_bookModel.write(stream, sheet1, row1, col1, sheet2, row2, col2, wParams);
    }

    /**
     * Writes the current Book into a blob.
     *
     * @return A byte array representing the stored workbook
     * @exception  F1Exception
     * @exception IOException if an error occurs writing.
     * @see #writeToBlob(WriteParams)
     * @see #readFromBlob(byte[])
     */
    public byte[] writeToBlob() throws IOException, F1Exception
    {
        return m_bookModel.writeToBlob();
    }

    /**
     * Writes the current Book into a blob.
     *
     * @param wParams a {@link WriteParams} providing options for the write
     * @return A byte array representing the stored workbook
     * @exception  F1Exception
     * @exception IOException if an error occurs writing.
     * @see #writeToBlob()
     * @see #readFromBlob(byte[], ReadParams)
     */
    public byte[] writeToBlob(WriteParams wParams) throws IOException, F1Exception
    {
        return m_bookModel.writeToBlob(wParams);
    }

    /**
     * Writes the Book to the given URL.
     *
     * @exception  IOException
     * @exception  MalformedURLException
     * @exception  F1Exception
     */
    public void writeURL(String fileName, short desiredFormat) throws MalformedURLException, IOException, F1Exception
    {
        m_bookModel.writeURL(fileName, desiredFormat);
    }

    /**
     * Writes the Book to the given URL.
     *
     * @exception  IOException
     * @exception  MalformedURLException
     * @exception  F1Exception
     */
    public void writeURL(String fileName, WriteParams wParams) throws MalformedURLException, IOException, F1Exception
    {
        m_bookModel.writeURL(fileName, wParams);
    }

    /**
     * Writes the Book to the given URL.
     *
     * @exception  IOException
     * @exception  MalformedURLException
     * @exception  F1Exception
     */
    public void writeURL(String fileName, int port, String host, String arg, short desiredFormat) throws MalformedURLException, IOException, F1Exception
    {
        m_bookModel.writeURL(fileName, port, host, arg, desiredFormat);
    }

    /**
     * Writes the Book to the given URL.
     *
     * @exception  IOException
     * @exception  MalformedURLException
     * @exception  F1Exception
     */
    public void writeURL(String fileName, int port, String host, String arg, WriteParams wParams) throws MalformedURLException, IOException, F1Exception
    {
        m_bookModel.writeURL(fileName, port, host, arg, wParams);
    }

    /**
     * Writes the Book to the given URL.
     *
     * @exception  IOException
     * @exception  F1Exception
     */
    public void writeURL(URL url, short desiredFormat) throws IOException, F1Exception
    {
        m_bookModel.writeURL(url, desiredFormat);

    }

    /**
     * Writes the Book to the given URL.
     *
     * @exception  IOException
     * @exception  F1Exception
     */
    public void writeURL(URL url, WriteParams wParams) throws IOException, F1Exception
    {
        m_bookModel.writeURL(url, wParams);

    }

    /**
     * Writes a range of the Book to the given URL.
     *
     * @exception  IOException
     * @exception  MalformedURLException
     * @exception  F1Exception
     */
    public void writeURL(String fileUrl, int sheet1, int row1, int col1, int sheet2, int row2, int col2, short type) throws MalformedURLException, IOException, F1Exception
    {
        m_bookModel.writeURL(fileUrl, sheet1, row1, col1, sheet2, row2, col2, type);
    }

    /**
     * Writes a range of the Book to the given URL.
     *
     * @exception  IOException
     * @exception  MalformedURLException
     * @exception  F1Exception
     */
    public void writeURL(String fileUrl, int sheet1, int row1, int col1, int sheet2, int row2, int col2, WriteParams wParams) throws MalformedURLException, IOException, F1Exception
    {
        m_bookModel.writeURL(fileUrl, sheet1, row1, col1, sheet2, row2, col2, wParams);
    }

    /**
     * Writes a range of the Book to the given URL.
     *
     * @exception  IOException
     * @exception  MalformedURLException
     * @exception  F1Exception
     */
    public void writeURL(String fileUrl, int port, String host, String arg, int sheet1, int row1, int col1, int sheet2, int row2, int col2, short type) throws MalformedURLException, IOException, F1Exception
    {
        m_bookModel.writeURL(fileUrl, port, host, arg, sheet1, row1, col1, sheet2, row2, col2, type);
    }

    /**
     * Writes a range of the Book to the given URL.
     *
     * @exception  IOException
     * @exception  MalformedURLException
     * @exception  F1Exception
     */
    public void writeURL(String fileUrl, int port, String host, String arg, int sheet1, int row1, int col1, int sheet2, int row2, int col2, WriteParams wParams) throws MalformedURLException, IOException, F1Exception
    {
        m_bookModel.writeURL(fileUrl, port, host, arg, sheet1, row1, col1, sheet2, row2, col2, wParams);
    }

    /**
     * Writes a range of the Book to the given URL.
     *
     * @exception  IOException
     * @exception  F1Exception
     */
    public void writeURL(URL url, int sheet1, int row1, int col1, int sheet2, int row2, int col2, short type) throws IOException, F1Exception
    {
        m_bookModel.writeURL(url, sheet1, row1, col1, sheet2, row2, col2, type);
    }

    /**
     * Writes a range of the Book to the given URL.
     *
     * @exception  IOException
     * @exception  F1Exception
     */
    public void writeURL(URL url, int sheet1, int row1, int col1, int sheet2, int row2, int col2, WriteParams wParams) throws IOException, F1Exception
    {
        m_bookModel.writeURL(url, sheet1, row1, col1, sheet2, row2, col2, wParams);
    }

    /**
     * Writes the parameters file of a report into a blob.
     *
     * @exception  F1Exception
     */
    public byte[] writeParametersFileToBlob(short type) throws F1Exception
    {
        return m_bookModel.writeParametersFileToBlob(type);
    }

    /**
     * Writes the parameters file of a report.
     *
     * @exception  F1Exception
     * @exception  IOException
     */
    public void writeParametersFile(String name, short type) throws F1Exception, IOException
    {
        m_bookModel.writeParametersFile(name, type);
    }

    /**
     * Writes the parameters file of a report.
     *
     * @exception  F1Exception
     * @exception  IOException
     */
    public void writeParametersFile(OutputStream outputStream, short type) throws F1Exception, IOException
    {
        m_bookModel.writeParametersFile(outputStream, type);
    }

    /**
     * Adds a hyperlink to the book.
     *
     * @exception  F1Exception
     *
     * @see #removeHyperlink(Hyperlink)
     */
    public void addHyperlink(int sheet, int row1, int col1, int row2, int col2, String strAddress, int chType, String strDisplay) throws F1Exception
    {
        m_bookModel.addHyperlink(sheet, row1, col1, row2, col2, strAddress, chType, strDisplay);
    }

    /**
     * Gets the hyperlinks of a sheet.
     *
     * @exception  F1Exception
     *
     * @see #removeHyperlink(Hyperlink)
     */
    public Hyperlink[] getHyperlinks(int sheet) throws F1Exception
    {
        return m_bookModel.getHyperlinks(sheet);
    }

    /**
     * Removes a hyperlink from the current book.
     *
     * @exception  F1Exception
     */
    public void removeHyperlink(Hyperlink hLink) throws F1Exception
    {
        m_bookModel.removeHyperlink(hLink);
    }

    public String getHyperlinkBase()
    {
        return m_bookModel.getHyperlinkBase();
    }

    public void setHyperlinkBase(String strBase)
    {
        m_bookModel.setHyperlinkBase(strBase);
    }

    /**
     * Sets workbook-level protection.
     *
     * @param protect A protect parameter.
     * @param password A password.
     * @param flags A flags number.
     * @exception  ReportPreviewException
     * @exception  F1Exception
     * @see #isBookProtected()
     * @see #isProhibitedBookAction(int)
     */
    public void setBookProtection(boolean protect, String password, int flags) throws ReportPreviewException, F1Exception
    {
        m_bookModel.setBookProtection(protect, password, flags);
    }

    /**
     * Determines whether the workbook is protected.
     *
     * @see #setBookProtection(boolean, String, int)
     */
    public boolean isBookProtected()
    {
        return m_bookModel.isBookProtected();
    }

    /**
     * Determines whether the workbook is password protected.
     *
     * @see #setBookProtection(boolean, String, int)
     */
    public boolean isBookPasswordProtected()
    {
        return m_bookModel.isBookPasswordProtected();
    }

    /**
     * Returns the protection flags of the current book.
     *
     * @see #setBookProtection(boolean, String, int)
     */
    public int getBookProtectionFlags()
    {
        return m_bookModel.getBookProtectionFlags();
    }

    /**
     * Checks the book for a prohibited action.
     *
     * @see #isBookProtected()
     */
    public boolean isProhibitedBookAction(int action)
    {
        return m_bookModel.isProhibitedBookAction(action);
    }

    /**
     * Returns the sheet with the given index.
     *
     * @exception  InvalidArgumentException
     */
    public Sheet checkSheet(int nSheet) throws InvalidArgumentException
    {
        return m_bookModel.checkSheet(nSheet);
    }

    /**
     * Alpha is dropped. Only red, green and blue go into the palette value.
     */
    public static int color2RGB(Color color)
    {
        return Palette.RGB(color.getRed(), color.getGreen(), color.getBlue());
    }

    public static int getVersion()
    {
        return Obj.getVersionNumber();
    }

    public static String getVersionString()
    {
        return Obj.getVersionNumberString(Resources.getResources(null, 1415342).getString(Resources.rscMainTitle));
    }

    public static void main(String args[])
    {
        BookModelImpl.main(args);
    }

    /**
     * This is the inverse of color2RGB, and the resulting Color is fully opaque.
     */
    public static Color rgb2Color(int rgb)
    {
        return new Color(Palette.getRValue(rgb), Palette.getGValue(rgb), Palette.getBValue(rgb));
    }

    /**
     * Adds a listener that is notified when edits are canceled.
     * @param listener an object implementing the CancelEditListener interface
     * @see CancelEditListener
     */
    public void addCancelEditListener(CancelEditListener listener)
    {
        // Each listener vector is guarded by the book lock. addListener and removeListener take
        // the same lock again, which the reentrant lock allows.
        getLock();
        try
        {
            // addListener returns a new Vector when the field is still null, so its result must be
            // stored back into the field.
            cancelEditListeners = addListener(cancelEditListeners, listener);
        }
        finally
        {
            releaseLock();
        }
    }

    public void addChartViewListener(ChartViewListener chartViewListener)
    {
        getLock();
        try
        {
            chartViewListeners = addListener(chartViewListeners, chartViewListener);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Adds a listener that is notified when an edit ends.
     * @param listener an object implementing the EndEditListener interface
     * @see EndEditListener
     */
    public void addEndEditListener(EndEditListener listener)
    {
        getLock();
        try
        {
            endEditListeners = addListener(endEditListeners, listener);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Adds a listener that is notified when recalc ends.
     * @param listener an object implementing the EndRecalcListener interface.
     * @see EndRecalcListener
     */
    public void addEndRecalcListener(EndRecalcListener listener)
    {
        getLock();
        try
        {
            endRecalcListeners = addListener(endRecalcListeners, listener);
        }
        finally
        {
            releaseLock();
        }
    }

    public void addHyperlinkListener(HyperlinkListener listener)
    {
        getLock();
        try
        {
            m_HyperlinkListeners = addListener(m_HyperlinkListeners, listener);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Adds a listener that is notified when the book is modified.
     * @param listener an object implementing the ModifiedListener interface
     * @see ModifiedListener
     */
    public void addModifiedListener(ModifiedListener listener)
    {
        getLock();
        try
        {
            // Pending modified events are flushed under the lock before the listener list changes.
            // removeModifiedListener does the same.
            flushModifiedEvents();
            modifiedListeners = addListener(modifiedListeners, listener);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Adds a listener for drawing object events.
     * @param listener an object implementing the ObjectListener interface
     * @see ObjectListener
     */
    public void addObjectListener(ObjectListener listener)
    {
        getLock();
        try
        {
            objectListeners = addListener(objectListeners, listener);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Adds a listener that is notified when the selection has changed.
     * @param listener an object implementing the SelectionChangedListener interface
     * @see SelectionChangedListener
     */
    public void addSelectionChangedListener(SelectionChangedListener listener)
    {
        getLock();
        try
        {
            selectionChangedListeners = addListener(selectionChangedListeners, listener);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Adds a listener that is notified when an edit starts.
     * @param listener an object implementing the StartEditListener interface
     * @see StartEditListener
     */
    public void addStartEditListener(StartEditListener listener)
    {
        getLock();
        try
        {
            startEditListeners = addListener(startEditListeners, listener);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Adds a listener that is notified when recalc starts.
     * @param listener an object implementing the StartRecalcListener interface.
     * @see StartRecalcListener
     */
    public void addStartRecalcListener(StartRecalcListener listener)
    {
        getLock();
        try
        {
            startRecalcListeners = addListener(startRecalcListeners, listener);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Adds a listener that is notified when the view is updated.
     * @param listener an object implementing the UpdateListener interface.
     * @see UpdateListener
     */
    public void addUpdateListener(UpdateListener listener)
    {
        getLock();
        try
        {
            updateListeners = addListener(updateListeners, listener);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Adds a listener that is notified when validation of edited data fails.
     * @param listener an object implementing the ValidationFailedListener interface
     * @see ValidationFailedListener
     */
    public void addValidationFailedListener(ValidationFailedListener listener)
    {
        getLock();
        try
        {
            validationFailedListeners = addListener(validationFailedListeners, listener);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Adds a listener that is notified when the view has changed.
     * @param listener an object implementing the ViewChangedListener interface
     * @see ViewChangedListener
     */
    public void addViewChangedListener(ViewChangedListener listener)
    {
        getLock();
        try
        {
            viewChangedListeners = addListener(viewChangedListeners, listener);
        }
        finally
        {
            releaseLock();
        }
    }

    public void removeCancelEditListener(CancelEditListener listener)
    {
        getLock();
        try
        {
            // removeListener ignores a null vector, so removing before any add is harmless.
            removeListener(cancelEditListeners, listener);
        }
        finally
        {
            releaseLock();
        }
    }

    public void removeChartViewListener(ChartViewListener chartViewListener)
    {
        getLock();
        try
        {
            removeListener(chartViewListeners, chartViewListener);
        }
        finally
        {
            releaseLock();
        }
    }

    public void removeEndEditListener(EndEditListener listener)
    {
        getLock();
        try
        {
            removeListener(endEditListeners, listener);
        }
        finally
        {
            releaseLock();
        }
    }

    public void removeEndRecalcListener(EndRecalcListener listener)
    {
        getLock();
        try
        {
            removeListener(endRecalcListeners, listener);
        }
        finally
        {
            releaseLock();
        }
    }

    public void removeHyperlinkListener(HyperlinkListener listener)
    {
        getLock();
        try
        {
            removeListener(m_HyperlinkListeners, listener);
        }
        finally
        {
            releaseLock();
        }
    }

    public void removeModifiedListener(ModifiedListener listener)
    {
        getLock();
        try
        {
            flushModifiedEvents();
            removeListener(modifiedListeners, listener);
        }
        finally
        {
            releaseLock();
        }
    }

    public void removeObjectListener(ObjectListener listener)
    {
        getLock();
        try
        {
            removeListener(objectListeners, listener);
        }
        finally
        {
            releaseLock();
        }
    }

    public void removeSelectionChangedListener(SelectionChangedListener listener)
    {
        getLock();
        try
        {
            removeListener(selectionChangedListeners, listener);
        }
        finally
        {
            releaseLock();
        }
    }

    public void removeStartEditListener(StartEditListener listener)
    {
        getLock();
        try
        {
            removeListener(startEditListeners, listener);
        }
        finally
        {
            releaseLock();
        }
    }

    public void removeStartRecalcListener(StartRecalcListener listener)
    {
        getLock();
        try
        {
            removeListener(startRecalcListeners, listener);
        }
        finally
        {
            releaseLock();
        }
    }

    public void removeUpdateListener(UpdateListener listener)
    {
        getLock();
        try
        {
            removeListener(updateListeners, listener);
        }
        finally
        {
            releaseLock();
        }
    }

    public void removeValidationFailedListener(ValidationFailedListener listener)
    {
        getLock();
        try
        {
            removeListener(validationFailedListeners, listener);
        }
        finally
        {
            releaseLock();
        }
    }

    public void removeViewChangedListener(ViewChangedListener listener)
    {
        getLock();
        try
        {
            removeListener(viewChangedListeners, listener);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Constructs a JBook viewing the same Book as the given component.
     */
    public JBook(JBook jBook)
    {
        // A null jBook gives a component with a new Book created from a null group.
        this((jBook != null) ? jBook.getBook() : (Book) null, null);
    }

    /**
     * Constructs a JBook for the given Book, or for a new Book in the given group if the Book is null.
     */
    public JBook(Book b, Group g)
    {
        super(new BookAdapter());

        // Installs the default locale info factory before init() builds the view.
        Locale.setDefaultLocaleInfoFactory();

        init(b, g, false);
    }

    /**
     * Builds the view, the controller, the adapter wiring and the model around b. A null b gets a
     * new BookImpl in group g. In this class setAdapter is true only on the deserialization path.
     * There a new adapter replaces the one a constructor would pass, and the key listener is not
     * added again. AWT serializes listeners that are themselves Serializable, and this JBook is
     * one, so its key registration returns with the restored component state.
     */
    protected void init(Book b, Group g, boolean setAdapter)
    {
        if (b == null)
        {
            b = new BookImpl(g);
        }

        // The book's own lock is used here because getLock() goes through m_bookModel, and
        // m_bookModel is not created until the end of this block.
        b.getLock();
        try
        {
            // Re-initialization after deserialization only needs a fresh adapter.
            if (setAdapter)
            {
                super.init(new BookAdapter());
            }
            else
            {
                addKeyListener(this);
                // A Book that is already initialized keeps its state. Only a fresh Book is
                // initialized and told that it is new.
                if (!((BookImpl) b).isInited())
                {
                    ((BookImpl) b).init();
                    ((BookImpl) b).onNewBook();
                }
            }

            // This assigns the inherited view field and m_ssView to the same View.
            view = m_ssView = new View(b, super.adapter);
            // The controller is built on the view, and the view is then given the controller. The
            // adapter is set up only after both exist.
            m_ssController = new Controller(m_ssView);
            m_ssView.setController(m_ssController);
            super.adapter.setContainer(this);
            super.adapter.init(m_ssView, m_ssController);

            // Pass-through listeners from view, controller and book.
            m_listenerAdapter = createListenerAdapter();
            // One ListenerAdapter is attached to the view, the controller and the book. destroy()
            // removes it from all three.
            m_ssView.addViewListener(m_listenerAdapter);
            m_ssController.addControllerListener(m_listenerAdapter);
            book().addBookListener(m_listenerAdapter);

            // The model is created last, from the finished view and controller. Until this line,
            // getLock(), releaseLock() and every delegating method would reach a null model.
            m_bookModel = new BookModelImpl(m_ssView, m_ssController);
            // Default UI factories are created only once the view, controller and model all exist.
            createDefaultUIListeners();
        }
        finally
        {
            b.releaseLock();
        }
    }

    public void initDesignerQueryCanceler()
    {
        // Requires getBookModel() to be a BookModelImpl, as the cast at the end of this method
        // shows.
        RscBase stdguiResources = com.f1j.stdgui.engine.ss.Resources.lockAndGetResources(getBookModel().getBook().getGroup());
        String cancelQueryUserQuestion = stdguiResources.getString(1073741836);
        String cancelQuery = stdguiResources.getString(1073741837);
        ((BookModelImpl) getBookModel()).setQueryJobListener(new JobListener(this, getAdapter(), cancelQueryUserQuestion, cancelQuery));
    }

    public JBook()
    {
        this((Book) null, null);
        // The edit bar is hidden both in the book's view info and through the model.
        getLock();
        try
        {
            book().getBookViewInfo().setShowEditBar(false);
            setShowEditBar(false);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Attaches the Book of another JBook to this component, after saving the current view information.
     */
    public void attach(JBook f)
    {
        getLock();
        try
        {
            // The current view state is saved before the view switches to f's book.
            m_ssView.saveViewInfo();
            m_ssView.attach(f.getBook());
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Creates a new JBook viewing the same Book.
     */
    public Object clone()
    {
        return new JBook(this);
    }

    public void childIsActive()
    {
        getLock();
        try
        {
            getAdapter().childIsActive();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Copies the entire book into another book.
     *
     * @param  fTo                    the component to copy to
     */
    public void copyAll(JBook fTo) throws F1Exception
    {
        // The lock on this component is taken first, then the lock on fTo, and they are released
        // in reverse order. Data flows from this view into fTo's view. When both share a lock, the
        // reentrant lock lets the second getLock pass.
        getLock();
        fTo.getLock();
        try
        {
            fTo.m_ssView.copyAll(m_ssView);
        }
        finally
        {
            fTo.releaseLock();
            releaseLock();
        }
    }

    /**
     * Copies a range into another JBook, copying all attributes.
     *
     * @exception  F1Exception
     */
    public void copyRange(int sheet, int row1, int col1, int row2, int col2, JBook ssTo, int toSheet, int toRow1, int toCol1, int toRow2, int toCol2) throws F1Exception
    {
        // Copies directly into the other component's model, with the same all-attributes value 7.
        m_bookModel.copyRange(sheet, row1, col1, row2, col2, ssTo.m_bookModel, toSheet, toRow1, toCol1, toRow2, toCol2, (short) 7);
    }

    /**
     * Copies a range into another JBook, copying all attributes.
     *
     * @exception  F1Exception
     */
    public void copyRange(int row1, int col1, int row2, int col2, JBook ssTo, int toRow1, int toCol1, int toRow2, int toCol2) throws F1Exception
    {
        m_bookModel.copyRange(row1, col1, row2, col2, ssTo.m_bookModel, toRow1, toCol1, toRow2, toCol2, (short) 7);
    }

    /**
     * Copies a range into another JBook.
     *
     * @exception  F1Exception
     */
    public void copyRange(int row1, int col1, int row2, int col2, JBook ssTo, int toRow1, int toCol1, int toRow2, int toCol2, short select) throws F1Exception
    {
        m_bookModel.copyRange(row1, col1, row2, col2, ssTo.m_bookModel, toRow1, toCol1, toRow2, toCol2, select);
    }

    /**
     * Copies a range into another JBook.
     *
     * @exception  F1Exception
     */
    public void copyRange(int sheet, int row1, int col1, int row2, int col2, JBook ssTo, int toSheet, int toRow1, int toCol1, int toRow2, int toCol2, short select) throws F1Exception
    {
        m_bookModel.copyRange(sheet, row1, col1, row2, col2, ssTo.m_bookModel, toSheet, toRow1, toCol1, toRow2, toCol2, select);
    }

    /**
     * Closes data source connections, detaches all listeners and destroys the component.
     */
    public void destroy()
    {
        // Runs only while the view still has a group.
        if ((m_ssView != null) && (m_ssView.getGroup() != null))
        {
            getLock();
            // The group is read before teardown, and the lock is released through it rather than
            // through releaseLock(), which would go through the model.
            final Group group = getBook().getGroup();

            try
            {
                // Data source connections are closed before any listener or UI factory is
                // detached.
                closeDataSourceConnections();

                removeKeyListener(this);
                m_ssView.removeViewListener(m_listenerAdapter);
                m_ssController.removeControllerListener(m_listenerAdapter);
                ((BookModelImpl) m_bookModel).book().removeBookListener(m_listenerAdapter);
                destroyDefaultUIListeners();

                // The superclass teardown runs last, after every listener has been removed.
                super.destroy();
            }
            finally
            {
                group.releaseLock();
            }
        }
    }

    public boolean doObjSelection()
    {
        return (m_ssView.doObjSelection());
    }

    public void draw(Graphics g, int left, int top, int right, int bottom, int rowStart, int colStart, int xLoc[], int yLoc[], int rowStop, int colStop, int rowSplit, int colSplit) throws F1Exception
    {
        // Draws under the book lock, using colour, scale and centring taken from the print
        // settings rather than from the screen view.
        getLock();
        try
        {
            DC dc = adapter.getDC(g);
            // A missing device context ends drawing with code 1.
            if (dc == null) throwException((short) 1);

            PrintInfo pi = ((BookModelImpl) m_bookModel.getBookModelImpl()).printInfo();

            // The last argument is true when gridlines, row headings or column headings are set to
            // print.
            m_ssView.draw(dc, left, top, right, bottom, rowStart, colStart, xLoc, yLoc, rowStop, colStop, rowSplit, colSplit, true, true, pi.isNoColor(), pi.getScale(), pi.isHCenter(), pi.isVCenter(), (pi.isShowGridLines() || pi.isShowRowHeading() || pi.isShowColHeading()));

            // The DC is handed back to the adapter once drawing completes.
            adapter.release(dc);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Clears the active selection.
     *
     * @param  flags                  a value or sum of values specifying the attributes to clear
     *
     * @exception  F1Exception
     */
    public void editClear(short flags) throws F1Exception
    {
        // The public form always passes check = true.
        editClear(flags, true);
    }

    /**
     * Copies the active selection to the clipboard.
     *
     * @exception  SelectionException
     * @exception  F1Exception
     *
     * @see #editPaste()
     * @see #editCut()
     */
    public void editCopy() throws SelectionException, F1Exception
    {
        m_bookModel.editCopy();
    }

    /**
     * Cuts the active selection to the clipboard.
     *
     * @exception  SelectionException
     * @exception  F1Exception
     *
     * @see #editPaste()
     * @see #editCopy()
     */
    public void editCut() throws SelectionException, F1Exception
    {
        m_bookModel.editCut();
    }

    /**
     * Pastes from the clipboard.
     *
     * @exception  SelectionException
     * @exception  F1Exception
     *
     * @see #editCut()
     * @see #editCopy()
     */
    public void editPaste() throws SelectionException, F1Exception
    {
        m_bookModel.editPaste();
    }

    public void editPaste(boolean transpose) throws SelectionException, F1Exception
    {
        m_bookModel.editPaste(transpose);
    }

    /**
     * Pastes from the clipboard using the given paste flags.
     *
     * @exception  SelectionException
     * @exception  F1Exception
     */
    public void editPasteSpecial(short flags) throws SelectionException, F1Exception
    {
        // Only the three low bits may be set. 0 and 5 pass, while 8 or 9 throw code 2 before
        // anything is pasted.
        if ((flags & ~7) != 0)
        {
            throwException((short) 2);
        }

        // flags is a short, so this call resolves to editPaste(short) and not editPaste(boolean).
        editPaste(flags);
    }

    /**
     * Encodes an image as a compressed byte array.
     *
     * @param image the Image to encode
     * @param encoderType 0 for PNG, 1 for GIF
     * @exception  F1Exception if the image cannot be encoded with the requested encoder
     * @return the encoded bytes
     *
     * @see com.f1j.image.PngEncoder#encode
     * @see com.f1j.image.GifRleEncoder#encode
     */
    public byte[] encodeImage(Image image, short encoderType) throws F1Exception
    {
        // Any failure is reported as F1Exception code 2 with no cause attached. This covers a
        // refused grab, an unknown encoderType, an image that does not fit the GIF limits, and any
        // exception raised along the way.
        byte[] b = null;

        try
        {
            // Width and height of -1 grab the whole image. forceRGB true delivers the pixels as
            // default-RGB ints, which the int[] cast at 5951 relies on.
            PixelGrabber pg = new PixelGrabber(image, 0, 0, -1, -1, true);

            // grabPixels() blocks until the image is delivered. A false result, from an abort or
            // an error, leaves b null. An interrupt raises InterruptedException, which the catch
            // below turns into the same failure.
            if (pg.grabPixels())
            {
                GenericBitmap ft = new GenericBitmap(pg.getWidth(), pg.getHeight(), false);
                ft.m_iImage = (int[])pg.getPixels();
                // The encoders work on the shrunk bitmap. The GIF test checks the shrunk bitmap's
                // colour type and palette size, not those of the grabbed one.
                GenericBitmap bitmap = ft.shrink();

                switch (encoderType)
                {
                case 0:
                    b = new PngEncoder().encode(bitmap);
                    break;

                case 1:
                    // GIF needs a palette bitmap of at most 256 colors.
                    if ((bitmap.m_nColorType == 1) &&
                            (bitmap.m_red.length <= 256))
                    {
                        // A bitmap that is not of colour type 1, or whose palette has more than
                        // 256 entries, leaves b null.
                        b = new GifRleEncoder().encode(bitmap);
                    }
                    break;

                // An unknown encoderType leaves b null.
                default:
                    break;
                }
            }
        }
        catch(Exception e)
        {
            // Exceptions are not rethrown. They end in the same F1Exception as a refused encode.
            b = null;
        }

        if (b == null)
        {
            throw new F1Exception((short) 2);
        }

        return b;
    }


    /**
     * Encodes an image and writes it to a stream.
     *
     * @param out the OutputStream to write the encoding result to
     * @param image the Image to encode
     * @param encoderType 0 for PNG, 1 for GIF
     * @exception  F1Exception
     * @return the size of the encoded image in bytes
     * @exception IOException if an I/O error occurs
     */
    public int encodeImage(OutputStream out, Image image, short encoderType) throws IOException, F1Exception
    {
        // All bytes are written in one call, and the stream is neither flushed nor closed here. An
        // encoding failure throws F1Exception before anything is written.
        byte[] b = encodeImage(image, encoderType);

        out.write(b, 0, b.length);

        return b.length;
    }


    /**
     * Returns the background color of the view.
     *
     * @see #setBackColor(Color)
     */
    public Color getBackColor()
    {
        getLock();
        try
        {
            // The colour is stored as a palette index and converted to a Color through the current
            // palette.
            return index2AWTColor(sheetViewInfo().getBackColor());
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Returns the underlying BookModel object.
     */
    public BookModel getBookModel()
    {
        return m_bookModel;
    }

    /**
     * Returns the text of the active cell.
     *
     * @exception  F1Exception
     * @see #setText(String)
     */
    public String getText() throws F1Exception
    {
        // Same result as getCellText().
        return m_bookModel.getCellText();
    }

    /**
     * Returns the clipboard object used by the component.
     */
    public static Clipboard getClipboard()
    {
        return Adapter.s_clipboardAdapter.getClipboard();
    }

    /**
     * Returns the extra color of the view.
     *
     * @see #setExtraColor(Color)
     */
    public Color getExtraColor()
    {
        getLock();
        try
        {
            return index2AWTColor(sheetViewInfo().getExtraColor());
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Returns the first JBook viewing the same Book.
     */
    public JBook getFirstJWorkBook()
    {
        // Returns the first JBook, in book-listener order, whose view shows this book. That may be
        // this component. Returns null when no view belongs to a JBook.
        getLock();

        try
        {
            BookImpl book = bookImpl();
            int count = book.getBookListenerCount();

            for (int i = 0; i < count; i++)
            {
                BookListener src = book.getBookListener(i);
                if (src instanceof View)
                {
                    View v = (View)src;
                    // Views whose adapter is not the swing Adapter are skipped.
                    if (v.getAdapter() instanceof Adapter)
                    {
                        com.f1j.ui.Panel f = v.getAdapter().getPanel();
                        if (f instanceof JBook)
                        {
                            return ((JBook) f);
                        }
                    }
                }
            }

            return ((JBook) null);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Component.getGraphics() returns null when the component is not displayable. In that case the
     * JDK adapter supplies a Graphics.
     */
    public Graphics getGraphics()
    {
        Graphics g = super.getGraphics();
        if (g == null)
        {
            g = Adapter.getJDKAdapter().getGraphics(this);
        }
        return g;
    }

    /**
     * Returns the next JBook after this one viewing the same Book.
     */
    public JBook getNextJWorkBook()
    {
        // Returns the JBook that follows this one in book-listener order. With views of A, B and C
        // in that order, B gives C and C gives null. If this component is not found, the result is
        // null.
        getLock();
        try
        {
            BookImpl book =  bookImpl();
            int count = book.getBookListenerCount();
            boolean next = false;

            for (int i = 0; i < count; i++)
            {
                BookListener src = book.getBookListener(i);
                if (src instanceof View)
                {
                    View v = (View)src;
                    if (v.getAdapter() instanceof Adapter)
                    {
                        com.f1j.ui.Panel f = v.getAdapter().getPanel();
                        if (f instanceof JBook)
                        {
                            if (next)
                            {
                                return ((JBook) f);
                            }

                            if (f == this)
                            {
                                next = true;
                            }
                        }
                    }
                }
            }

            return ((JBook) null);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Returns the color of the specified palette entry.
     *
     * @param paletteIndex specifies the index of the entry to be retrieved
     */
    public Color getPaletteEntry(int paletteIndex) throws F1Exception
    {
        int rgb = m_bookModel.getPaletteRGB(paletteIndex);

        // The value is unpacked as 0xRRGGBB, and bits above 23 are ignored. For example, 0x336699
        // gives red 51, green 102 and blue 153.
        return (new Color((rgb >> 16) & 0x000000FF, (rgb >> 8) & 0x000000FF, rgb & 0x000000FF));
    }


    public int getPaletteRGB(int paletteIndex) throws F1Exception{return m_bookModel.getPaletteRGB(paletteIndex);}

    public boolean isCanEditPaste(){return canEditPaste();}

    public boolean isCanEditPasteSpecial(){return canEditPasteSpecial();}

    /**
     * F3 launches the designer when allowed; Ctrl+F3 launches it without a connection.
     * @param evt A KeyEvent specifying the event.
     */
    public void keyPressed(KeyEvent evt)
    {
        // Only F3 is handled, and only while the designer is allowed. Other keys pass through
        // untouched.
        if ((evt.getKeyCode() == KeyEvent.VK_F3) && isAllowDesigner())
        {
            JDialog d = getParentDialog(this);

            if ((d != null) && d.isModal())
            {
                // The designer is not launched from inside a modal dialog.
                Obj.beep();
            }
            else
            {
                // With Ctrl held, false is passed, so there is no connection; plain F3 passes
                // true. The event is consumed only here, when the designer actually starts.
                designer(!evt.isControlDown());
                evt.consume();
            }
        }
    }

    /**
     * Find the parent dialog.
     * @param c Component search start component
     */
    private static JDialog getParentDialog(java.awt.Component c)
    {
        // Walks up the parents to the nearest JDialog. Returns null when the component is not
        // inside one.
        while ((c != null) && !(c instanceof JDialog))
        {
            c = c.getParent();
        }

        return (c == null) ? null : (JDialog) c;
    }

    public void keyReleased(KeyEvent evt) {}

    public void keyTyped(KeyEvent evt) {}

    /**
     * Launches the designer.
     */
    public void launchDesigner()
    {
        designer(false);
    }

    /**
     * The box is shown under the book lock. Since the call waits for the answer, the lock is held
     * for as long as the box stays open.
     */
    public int messageBox(String text, String caption, short style)
    {
        getLock();
        try
        {
            return getAdapter().messageBox(text, caption, style);
        }
        finally
        {
            releaseLock();
        }
    }

    public void rewindLock(int rewindIndex)
    {
        getView().rewindLock(rewindIndex);
    }

    /**
     * Sets the background color of the view to the nearest palette color.
     *
     * @see #getBackColor()
     */
    public void setBackColor(Color awtbackColor)
    {
        getLock();
        try
        {
            // The colour is mapped to the nearest palette index, so getBackColor may later return
            // a slightly different colour.
            int index = palette().getNearestPaletteIndex(awtbackColor.getRGB(), 1);
            sheetViewInfo().setBackColor(index);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Only the bounds are applied, and the clip rectangle is ignored.
     */
    public void setBoundsWithClip(int x, int y, int width, int height, int clipx, int clipy, int clipw, int cliph)
    {
        setBounds(x, y, width, height);
    }

    /**
     * Sets the clipboard object used for cut, copy, and paste.
     */
    public static void setClipboard(Clipboard clipboard)
    {
        Adapter.s_clipboardAdapter.setClipboard(clipboard);
    }

    /**
     * Sets the extra color of the view to the nearest palette color.
     *
     * @see #getExtraColor()
     */
    public void setExtraColor(Color awtExtraColor)
    {
        getLock();
        try
        {
            // As with the back colour, the extra colour is stored as the nearest palette index.
            int index = palette().getNearestPaletteIndex(awtExtraColor.getRGB(), 2);

            sheetViewInfo().setExtraColor(index);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Sets the color of the specified palette index.
     */
    public void setPaletteEntry(int index, Color aColor) throws F1Exception
    {
        // The alpha of aColor is ignored.
        m_bookModel.setPaletteRGB(index, aColor.getRed(), aColor.getGreen(), aColor.getBlue());
    }

    /**
     * Sets the color of the specified palette index.
     */
    public void setPaletteRGB(int paletteIndex, int r, int g, int b) throws F1Exception
    {
        m_bookModel.setPaletteRGB(paletteIndex, r, g, b);
    }

    /**
     * Sets the color of the specified palette index.
     */
    public void setPaletteRGB(int paletteIndex, int rgb) throws F1Exception
    {
        m_bookModel.setPaletteRGB(paletteIndex, rgb);
    }

    /**
     * Sets the text for the active cell.
     *
     * @exception  F1Exception
     * @see #setCellText(String)
     */
    public void setText(String str) throws F1Exception
    {
        setCellText(str);
    }

    public void showError(final Throwable e)
    {
        // getLocalizedMessage() may return null for an exception without a message, and that null
        // is passed on as the text.
        showError(e.getLocalizedMessage());
    }

    public void showError(final String msg)
    {
        // The caption is the application name, see setApplicationName.
        messageBox(msg, getApplicationName(), (short) 513);
    }

    /**
     * Does nothing.
     *
     * @see #swapWorkbooks(BookModel)
     */
    public void swapWorkbooks(JBook book)
    {
    }

    public int unwindLock()
    {
        return (getView().unwindLock());
    }

    /**
     * Pastes from the clipboard using the given paste type.
     * @param type Clipboard pasting operation.
     * @exception F1Exception
     */
    public void editPaste(short type) throws F1Exception
    {
        m_bookModel.editPaste(type);
    }

    /**
     * Saves the current book.
     */
    public boolean saveCurrentBook()
    {
        return DesignerLauncher.saveCurrentBook();
    }

    /**
     * Gets the current directory of the designer.
     *
     * @return The current directory
     */
    public File getCurrentDirectory()
    {
        return DesignerLauncher.getCurrentDirectory();
    }


    // Serialized formats: the book contents or the book file name.
    private static final short FORMAT_BOOK_DATA = 0;
    /**
     * Both values go into the stream through writeShort. Changing either one makes streams written
     * earlier unreadable.
     */
    private static final short FORMAT_BOOK_URL = 1;

    /**
     * Rebuilds the component from the custom stream written by writeObject. removeAll() drops any
     * child components that came back with the superclass state, and init(null, null, true) builds
     * a new Book, view, controller and model before any content is read. The short read first
     * selects the format, and each case must read exactly what the matching writeObject branch
     * wrote.
     */
    private void readObject(ObjectInputStream in) throws IOException
    {
        removeAll();

        init(null, null, true);

        getLock();
        try
        {
            switch (in.readShort())
            {
            case FORMAT_BOOK_DATA:
                try
                {
                    com.f1j.io.InputStream stream = new OISInputStream(in);
                    try
                    {
                        bookImpl().read(stream, null, new ReadParams());
                    }
                    finally
                    {
                        stream.release();
                    }
                }
                catch(IOException e)
                {
                    // IOException must be caught before the general Exception clause below.
                    // Otherwise it would be wrapped again and lose its type.
                    throw e;
                }
                catch(Exception e)
                {
                    // Other failures keep only their message. The original type and stack trace
                    // are lost.
                    throw new IOException(e.getMessage());
                }
                break;

            case FORMAT_BOOK_URL:
                m_fileName = in.readUTF();
                // Another open JBook with the same file name shares its book instead. The file is
                // read only when no such JBook is found.
                if (!((BookModelImpl) m_bookModel.getBookModelImpl()).attachToFileName(m_fileName))
                {
                    book().read(m_fileName);
                }
                break;

            default:
                // Any tag other than the two format values is rejected, before anything further is
                // read.
                throw new IOException("Unsupported com.f1j.swing.engine.ss.JBook format");
            }
        }
        catch(F1Exception e)
        {
            // readObject may only throw IOException, so F1Exception from reading or attaching is
            // converted here using its localized message.
            throw new IOException(e.getLocalizedMessage());
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Writes a short format tag, then either the whole book or only its file name. No default
     * fields are written, so every non-transient field of this class must be rebuilt by
     * readObject.
     */
    private void writeObject(ObjectOutputStream outputStream) throws IOException
    {
        getLock();
        try
        {
            // View info is saved first so the written book carries this view's current state.
            getSSView().saveViewInfo();

            // A null or empty file name stores the book contents inline. In this class m_fileName
            // is assigned only in readObject, so a component that was never deserialized always
            // takes this branch.
            if ((m_fileName == null) || (m_fileName.length() == 0))
            {
                outputStream.writeShort(FORMAT_BOOK_DATA);
                book().write(sheet(), outputStream, (short) 17);
            }
            else
            {
                outputStream.writeShort(FORMAT_BOOK_URL);
                outputStream.writeUTF(m_fileName);

                // In the file-name format the book is also written to the file named by
                // m_fileName, so serializing rewrites that file. The stream holds only the name,
                // and readObject reads the book back from that file.
                book().write(sheet(), m_fileName, (short) 17);
            }
        }
        catch(F1Exception e)
        {
            // writeObject may only throw IOException, so F1Exception is converted here in the same
            // way.
            throw new IOException(e.getLocalizedMessage());
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Always throws. Because it is declared void, the compiler still treats the code after a call
     * as reachable.
     */
    final void throwException(short operation) throws F1Exception
    {
        throw new F1Exception(operation);
    }

    /*
     * Returns the first area of the selection as tab delimited text.
     */
    String getClip(boolean values) throws F1Exception
    {
        getLock();
        try
        {
            // Throws code 35 when nothing is selected, before area 0 is read.
            checkAtLeastOneSelection();

            // Only the first area is used. Further areas of a multi-area selection are ignored.
            TAreaConst t = selection().getAreaConst(0);

            return (getTabbedText(t.getRow1(), t.getCol1(), t.getRow2(), t.getCol2(), values));
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Looks through the other books in the cache for a JBook listener with exactly this file name
     * (a case-sensitive match) and attaches to its book. Returns false when nothing matches, which
     * includes a null fileName.
     */
    boolean attachToFileName(String fileName) throws F1Exception
    {
        BookImpl book = bookImpl();
        for (int i = 0; i < book.m_cache.getBookCount(); ++i)
        {
            BookImpl b = book.m_cache.getBook(i);
            // This component's own book is skipped, so it never attaches to itself.
            if (b != book)
            {
                for (int j = 0; j < b.getBookListenerCount(); ++j)
                {
                    BookListener l = b.getBookListener(j);
                    if (l instanceof JBook)
                    {
                        final JBook f = (JBook) l;
                        if ((f.m_fileName != null) && (f.m_fileName.equals(fileName)))
                        {
                            // The first match wins, and the search stops there.
                            attach(f);
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public final Book book()
    {
        return m_ssView.getBook();
    }

    public final Sheet sheet()
    {
        return m_ssView.getSheet();
    }

    final BookImpl bookImpl()
    {
        return (BookImpl) m_ssView.getBook();
    }

    protected final boolean hasLock()
    {
        return m_ssView.getBook().getGroup().hasLock();
    }

    /**
     * Code 35 means the selection has no areas.
     */
    void checkAtLeastOneSelection() throws F1Exception
    {
        if (m_bookModel.getSelectionCount() == 0)
        {
            throwException((short) 35);
        }
    }

    Action action()
    {
        return m_ssController.getAction();
    }

    Selection selection()
    {
        return m_ssView.getSelection();
    }

    Palette palette()
    {
        return m_ssView.getPalette();
    }

    SheetViewInfo sheetViewInfo()
    {
        return m_ssView.getSheetViewInfo();
    }

    void editClear(short flags, boolean check) throws F1Exception
    {
        getLock();
        try
        {
            // With none of the three attribute bits set, the user is asked whether to clear
            // everything. A value such as 8, which has only higher bits, also lands here and never
            // reaches the range check further down.
            if ((flags & 7) == 0)
            {
                // No attribute given: ask whether to clear everything.
                com.f1j.ss.Resources r = com.f1j.ss.Resources.getResources(getBook().getGroup());

                // With no selection nothing is asked and nothing is cleared.
                if (m_bookModel.getSelectionCount() != 0)
                {
                    if (messageBox(r.getString(com.f1j.ss.Resources.rscConfirmClearSelectedCells), r.getString(com.f1j.ss.Resources.rscCaptionClearSelectedCells), (short) 12) == 4)
                    {
                        // Only the answer 4 from the message box leads to clearing every attribute
                        // (7), with the same check flag.
                        editClear((short) 7, check);
                    }
                }
            }
            else
            {
                if ((flags & ~7) != 0)
                {
                    throwException((short) 2);
                }
                // The check flag only chooses which of the two values checkLocked receives. The
                // call runs once, before any area is cleared.
                action().checkLocked(check ? (short) 15 : (short) 14);
                // Each area of a multi-area selection is cleared in turn. The count is read again
                // on every pass.
                for (int i = 0; i < m_bookModel.getSelectionCount(); ++i)
                {
                    action().clearRange(selection().getAreaConst(i), false, (short) 6, flags, true);
                }
            }
        }
        catch(final RuntimeException e)
        {
            // Runtime failures during the clear reach callers as F1Exception.
            throw new F1Exception(e);
        }
        finally
        {
            releaseLock();
        }
    }

    Color index2AWTColor(int index)
    {
        int rgb = palette().getRGB(index);
        return (new Color(Palette.getRValue(rgb), Palette.getGValue(rgb), Palette.getBValue(rgb)));
    }

    void designer(boolean allowConnection)
    {
        getLock();
        try
        {
            // View info is saved first so the designer starts from the view's current state.
            saveWindowInfo();
            DesignerLauncher.launch(this, allowConnection);
        }
        finally
        {
            releaseLock();
        }
    }

    protected void removeListener(Vector listeners, EventListener listener)
    {
        getLock();
        try
        {
            if (listeners != null)
            {
                // Vector.removeElement removes only the first equal element. A listener added
                // twice stays registered once.
                listeners.removeElement(listener);
            }
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Creates the vector on first use and returns it; the caller must store the result. Duplicates
     * are kept, so a listener added twice is called twice for each event.
     */
    protected Vector addListener(Vector listeners, EventListener listener)
    {
        getLock();
        try
        {
            if (listeners == null)
            {
                listeners = new Vector(1);
            }

            listeners.addElement(listener);

            return listeners;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Because the class is serializable and this field is transient, it reads as false after
     * deserialization: field initializers are not rerun then. So the init() call from readObject
     * creates no default UI factories.
     */
    private transient boolean m_bDefaultUIEnabled = true;
    /**
     * Each vector stays null until its first listener is added. Listeners are not serialized, so
     * every vector is empty after deserialization.
     */
    transient Vector startEditListeners;
    transient Vector endEditListeners;
    transient Vector cancelEditListeners;
    transient Vector validationFailedListeners;
    transient Vector selectionChangedListeners;
    transient Vector startRecalcListeners;
    transient Vector endRecalcListeners;
    transient Vector viewChangedListeners;
    transient Vector modifiedListeners;
    transient Vector objectListeners;
    transient Vector updateListeners;
    transient Vector chartViewListeners;
    transient Vector m_HyperlinkListeners;

    /**
     * Not written by writeObject. init() assigns it in every construction path and in readObject.
     */
    protected BookModel m_bookModel;
    /**
     * This is the adapter registered with the view, the controller and the book. destroy() needs
     * the same instance to detach it.
     */
    protected transient ListenerAdapter m_listenerAdapter;

    public void addUIListener(UIListener uiListener)
    {
        getAdapter().addUIListener(uiListener);
    }

    public void disableDefaultUIListeners()
    {
        // The flag is cleared first so that a later init() does not create the factories again.
        m_bDefaultUIEnabled = false;
        destroyDefaultUIListeners();
    }

    public com.f1j.swing.tools.UIFactory getUIFactoryEngine()
    {
        return (m_uiFactoryEngine);
    }

    public com.f1j.swing.tools.UIFactory getUIFactoryUI()
    {
        return (m_uiFactoryUI);
    }

    public void removeUIListener(UIListener uiListener)
    {
        getAdapter().removeUIListener(uiListener);
    }

    /**
     * Does nothing once default UI listeners have been disabled, or after deserialization, when
     * the flag reads false.
     */
    private void createDefaultUIListeners()
    {
        if (m_bDefaultUIEnabled)
        {
            m_uiFactoryEngine = new UIFactory(this);
            addUIListener(m_uiFactoryEngine);

            try
            {
                final Object[] p =
                {
                    this
                };
                // The UI-level factory is loaded by name, with this component as its only
                // constructor argument. When that class is absent, only the engine factory is
                // installed and m_uiFactoryUI stays null.
                m_uiFactoryUI = (com.f1j.swing.tools.UIFactory) Obj.getInstance(Class.forName("com.f1j.swing.ui.ss.UIFactory"), p);
                addUIListener(m_uiFactoryUI);
            }
            catch(ClassNotFoundException e)
            {
                // Class is optional.
            }
        }
    }

    /**
     * Removes the UI factory before the engine factory, the reverse of creation, and nulls each
     * field, so a second call does nothing.
     */
    private void destroyDefaultUIListeners()
    {
        if (m_uiFactoryUI != null)
        {
            removeUIListener(m_uiFactoryUI);
            m_uiFactoryUI.destroy();
            m_uiFactoryUI = null;
        }

        if (m_uiFactoryEngine != null)
        {
            removeUIListener(m_uiFactoryEngine);
            m_uiFactoryEngine.destroy();
            m_uiFactoryEngine = null;
        }
    }

    public void selectionChanged(ViewEvent vEvent)
    {
        // Returns before building the JChart wrapper when no chart view listener is registered.
        if (!isChartViewListeners()) {
            return;
        }

        // One event, built around one new JChart over the event's chart model, is shared by every
        // listener.
        ChartViewEvent cv = createChartViewEvent(vEvent);
        // The count is read again on each pass, so listeners added during dispatch are also
        // called.
        for (int i = 0;i < getChartViewListenerCount();i++) {
            getChartViewListener(i).selectionChanged(cv);
        }
    }

    public void viewChanged(ViewEvent vEvent)
    {
        if (!isChartViewListeners()) {
            return;
        }

        ChartViewEvent cv = createChartViewEvent(vEvent);
        for (int i = 0;i < getChartViewListenerCount();i++) {
            getChartViewListener(i).viewChanged(cv);
        }
    }

    private ChartViewEvent createChartViewEvent(ViewEvent vEvent) {
        JChart chart = new JChart(vEvent.getChartModel());
        return new ChartViewEvent(chart);
    }

    private ChartViewListener getChartViewListener(int index) {
        return (ChartViewListener) chartViewListeners.elementAt(index);
    }

    private int getChartViewListenerCount() {
        return (chartViewListeners == null) ? 0 : chartViewListeners.size();
    }

    private boolean isChartViewListeners() {
        return (getChartViewListenerCount() > 0);
    }

    public static HyperlinkListener m_lstHyperlink = null;

    /**
     * This is called from init() during construction, before a subclass's own field initializers
     * have run. An override must not depend on them.
     */
    public ListenerAdapter createListenerAdapter()
    {
        return new ListenerAdapter();
    }

    /**
     * Receives the view, controller and book callbacks attached in init() and fires them again as
     * JBook events to the matching listener vectors. Each dispatch is skipped while its vector is
     * null.
     */
    public class ListenerAdapter extends com.f1j.ss.ListenerAdapter
    {
        /**
         * Returns the text after the last '#', or null when there is no '#' or nothing follows it.
         * "a.xls#Sheet1!A1" gives "Sheet1!A1", and "a.xls#" gives null.
         */
        private String getBookMark(String strHyperlink)
        {
            int index = strHyperlink.lastIndexOf("#");

            if (index < 0)
            {
                return (null);
            }

            String strBookMark = strHyperlink.substring(index + 1);

            return (strBookMark.length() < 1 ? null : strBookMark);
        }

        /**
         * Returns the text before the last '#', or the whole link when there is no '#'. It returns
         * null when '#' is the first character. "a.xls#B2" gives "a.xls", and "#B2" gives null.
         */
        private String getFileName(String strHyperlink)
        {
            int index = strHyperlink.lastIndexOf("#");

            if (index < 0)
            {
                return (strHyperlink);
            }

            String strFileName = strHyperlink.substring(0, index);

            return (strFileName.length() < 1 ? null : strFileName);
        }

        /**
         * A null or empty range is ignored. Otherwise the range is selected and the active cell
         * ends up scrolled into view.
         */
        private void setRange(String range, JBook jbook) throws F1Exception
        {
            if ((range == null) || range.equals(""))
            {
                return;
            }

            jbook.setSelection(range);

            // formulaToRangeRef may return null. In that case only the plain showActiveCell call
            // below runs.
            RangeRef r = jbook.formulaToRangeRef(range);

            // For a multi-cell range, scroll the far corner into view before activating the first cell.
            if ((r != null) && ((r.getRow1() != r.getRow2()) || (r.getCol1() != r.getCol2())))
            {
                // For A1:D50, D50 is made active and shown first, and then A1 becomes the active
                // cell.
                jbook.setActiveCell(r.getRow2(), r.getCol2());
                jbook.showActiveCell();
                jbook.setActiveCell(r.getRow1(), r.getCol1());
            }

            jbook.showActiveCell();
        }

        /**
         * Returns the part after the last platform separator. Where the separator is '/',
         * "/home/dir/a.xls" gives "a.xls". A name with no separator is returned unchanged, and
         * null stays null.
         */
        private String getRelativePathName(String fileName)
        {
            if (fileName == null)
            {
                return (null);
            }

            final int nPos = fileName.lastIndexOf(File.separator);

            if (nPos > -1)
            {
                return (fileName.substring(nPos + 1));
            }

            return (fileName);
        }

        /**
         * Returns null for a null path, for a path that does not exist, and for an existing name
         * with no parent part such as "a.xls". Callers then prepend the current book's folder.
         */
        private String getParentPath(String path)
        {
            if (path == null)
            {
                return (null);
            }

            File f = new File(path);

            if ((f == null) || !f.exists())
            {
                return (null);
            }

            return (f.getParent());
        }

        /**
         * Tries each way of opening strFile in turn and returns at the first one that succeeds. An
         * exception in one stage only moves on to the next. The stages, in order, are: the current
         * book by name; a .vts or .xls file with an optional #bookmark; the browser when inside an
         * applet; a bracketed [book] reference or a #range in this book; the HyperlinkHelper
         * program; and rundll32's FileProtocolHandler.
         */
        private void openHyperlink(String strFile)
        {
            JBook jbook = JBook.this;

            if (strFile == null)
            {
                return;
            }

            // The current book's name gives both its bare file name, used for same-file tests, and
            // its folder, used to resolve relative links.
            String fileName = jbook.getBook().getName();
            String currentFile = getRelativePathName(fileName);
            String parentPath = getParentPath(fileName);

            // A link equal to the current file name, ignoring case, re-attaches this book by name.
            // If that throws, the later stages still run.
            if ((currentFile != null) && currentFile.equalsIgnoreCase(strFile))
            {
                try
                {
                    jbook.attach(strFile);
                    return;
                }
                catch(Exception ee)
                {
                }
            }

            if ((strFile.lastIndexOf(".vts") >= 0) || (strFile.lastIndexOf(".xls") >= 0))
            {
                fileName = getFileName(strFile);

                // The link passes only if the part before '#' ends in the extension. For
                // "data.xls#Sheet2!B3" the part is "data.xls", and its ".xls" starts at 8 - 4 = 4,
                // so it passes. "data.xls.bak" contains ".xls" but fails this test.
                int nExtPos = fileName.length() - 4;

                if ((fileName.lastIndexOf(".vts") == nExtPos) || (fileName.lastIndexOf(".xls") == nExtPos))
                {
                    try
                    {
                        // A name with no existing parent folder is placed in the current book's
                        // folder.
                        if ((getParentPath(fileName) == null) && (parentPath != null))
                        {
                            fileName = parentPath + File.separator + fileName;
                        }

                        boolean bSameFile = (currentFile != null) && currentFile.equalsIgnoreCase(strFile);

                        // Inside an applet, or for the same file, the book is attached in this
                        // component. Otherwise DesignerLauncher.readBook opens it, and any
                        // bookmark is applied to the component it returns.
                        if ((getApplet(jbook) != null) || bSameFile)
                        {
                            jbook.attach(fileName);
                        }
                        else
                        {
                            jbook = DesignerLauncher.readBook(jbook, fileName);
                        }

                        if ((jbook != null) && (getBookMark(strFile) != null))
                        {
                            setRange(getBookMark(strFile), jbook);
                        }

                        // A null from readBook falls through to the stages below.
                        if (jbook != null)
                        {
                            return;
                        }
                    }
                    catch(Exception e)
                    {
                    }
                }
            }

            // In an applet, let the browser show the document.
            try
            {
                Applet app = getApplet(jbook);

                if (app != null)
                {
                    AppletContext appContext = app.getAppletContext();

                    if (appContext != null)
                    {
                        String strURL = (strFile.startsWith("www.") ? "http://" + strFile : strFile);

                        appContext.showDocument(new URL(app.getDocumentBase(), strURL));
                        return;
                    }
                }
            }
            catch(Exception e)
            {
            }

            try
            {
                String strBook = getBookName(strFile);
                // A link starting with '#' is a range in the current file. The book becomes the
                // current file name, and the text after '#' becomes the link.
                if (strFile.startsWith("#"))
                {
                    strBook = currentFile;
                    strFile = strFile.substring(1);
                }

                if (strBook != null)
                {
                    if ((getParentPath(strBook) == null) && (parentPath != null))
                    {
                        strBook = parentPath + File.separator + strBook;
                    }

                    boolean bSameFile = (currentFile != null) && currentFile.equalsIgnoreCase(strBook);

                    if ((getApplet(jbook) != null) || bSameFile)
                    {
                        jbook.attach(strBook);
                    }
                    else
                    {
                        jbook = DesignerLauncher.readBook(jbook, strBook);
                    }

                    if (jbook != null)
                    {
                        // For "#Sheet1!A1" getRangeLink finds no brackets and returns "Sheet1!A1".
                        // For "[b.xls]C3" it returns "C3".
                        setRange(getRangeLink(strFile), jbook);
                        return;
                    }
                }
            }
            catch(Exception e)
            {
            }

            // Hand the link to external helpers.
            try
            {
                Runtime runTime = Runtime.getRuntime();

                if (runTime != null)
                {
                    // Success here only means exec did not throw. The rundll32 fallback below is
                    // tried only when starting HyperlinkHelper fails, for example because no such
                    // program is found.
                    runTime.exec(new String[] { "HyperlinkHelper", strFile });
                    return;
                }
            }
            catch(Exception e)
            {
            }

            try
            {
                Runtime runTime = Runtime.getRuntime();

                if (runTime != null)
                {
                    String target = getFileName(strFile);

                    if (target != null)
                    {
                        // Only the part before '#' is passed, so any bookmark is dropped here. A
                        // link that is only a bookmark has no target, and nothing runs.
                        runTime.exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", target });
                    }
                }
            }
            catch(Exception e)
            {
            }
        }

        /**
         * Returns the text between the first '[' and the first ']'. It returns null when either
         * bracket is missing, when ']' comes first, or when the brackets are empty. "[a.xls]B2"
         * gives "a.xls", and "[]B2" gives null.
         */
        private String getBookName(String link)
        {
            int nLeft = link.indexOf("[");

            if (nLeft < 0)
            {
                return (null);
            }

            int nRight = link.indexOf("]");

            if ((nRight < 0) || ((nRight - nLeft) <= 1))
            {
                return (null);
            }

            return (link.substring(nLeft + 1, nRight));
        }

        /**
         * Returns the text after the first ']' when a book name is present, otherwise the whole
         * link. "[a.xls]B2" gives "B2", and "Sheet1!A1" is returned as it is.
         */
        private String getRangeLink(String link)
        {
            String book = getBookName(link);

            if (book == null)
            {
                return (link);
            }

            int nRight = link.indexOf("]");

            return (link.substring(nRight + 1));
        }

        /**
         * Registered hyperlink listeners are asked first, and the first one to return true ends
         * handling. Otherwise link type 0 is resolved here as a workbook reference, and every
         * other type goes to openHyperlink. The method returns true even when nothing could be
         * opened.
         */
        public boolean hyperlinkClicked(String link, int linkType)
        {
            JBook jbook = JBook.this;

            if (JBook.this.m_HyperlinkListeners != null)
            {
                HyperlinkEvent ev = new HyperlinkEvent(jbook, link, linkType);

                // Runs from the most recently added listener back to the first one added.
                for (int i = JBook.this.m_HyperlinkListeners.size() - 1;i >= 0;i--)
                {
                    if (((HyperlinkListener) JBook.this.m_HyperlinkListeners.elementAt(i)).hyperlinkClicked(ev))
                    {
                        return (true);
                    }
                }
            }

            switch (linkType)
            {
            // A bracketed book name such as "[sales.xls]Sheet1!A1" opens sales.xls and selects
            // Sheet1!A1. Without brackets the whole link is a range in this book. Outside an
            // applet the book is opened through readBook, which may return null; in that case no
            // range is selected. All exceptions are swallowed.
            case 0:
                try
                {
                    String strBook = getBookName(link);

                    if (strBook != null)
                    {
                        link = getRangeLink(link);

                        if (getApplet(jbook) == null)
                        {
                            jbook = DesignerLauncher.readBook(jbook, strBook);
                        }
                        else
                        {
                            jbook.attach(strBook);
                        }
                    }

                    if (jbook != null)
                    {
                        setRange(link, jbook);
                    }
                }
                catch(Exception e)
                {
                }
                break;

            default:
                openHyperlink(link);
                break;
            }

            return (true);
        }

        public void cancelEdit()
        {
            if (JBook.this.cancelEditListeners != null)
            {
                CancelEditEvent ev = new CancelEditEvent(JBook.this);

                // Listeners run in the order they were added, and the size is read again on each
                // pass.
                for (int i = 0; i < JBook.this.cancelEditListeners.size(); i++)
                {
                    ((CancelEditListener) JBook.this.cancelEditListeners.elementAt(i)).cancelEdit(ev);
                }
            }
        }

        /**
         * With listeners present, the result is only what the event reports after all of them have
         * run; the incoming cancel value is not handed to the event. Without listeners, cancel is
         * returned unchanged.
         */
        public boolean endEdit(CharBuffer newCell, boolean cancel)
        {
            if (JBook.this.endEditListeners != null)
            {
                EndEditEvent ev = new EndEditEvent(JBook.this, newCell);

                for (int i = 0; i < JBook.this.endEditListeners.size(); i++)
                {
                    ((EndEditListener) JBook.this.endEditListeners.elementAt(i)).endEdit(ev);
                }

                return (ev.isCanceled());
            }
            else
            {
                return (cancel);
            }
        }

        public void endRecalc(boolean iterative)
        {
            if (JBook.this.endRecalcListeners != null)
            {
                EndRecalcEvent ev = new EndRecalcEvent(JBook.this, iterative);

                for (int i = 0; i < JBook.this.endRecalcListeners.size(); i++)
                {
                    ((EndRecalcListener) JBook.this.endRecalcListeners.elementAt(i)).endRecalc(ev);
                }
            }
        }

        public void modified()
        {
            if (JBook.this.modifiedListeners != null)
            {
                ModifiedEvent ev = new ModifiedEvent(JBook.this);

                for (int i = 0; i < JBook.this.modifiedListeners.size(); i++)
                {
                    ((ModifiedListener) JBook.this.modifiedListeners.elementAt(i)).modified(ev);
                }
            }
        }

        /**
         * Clears the model's drawing model each time the book reports that it was initialized.
         */
        public void bookInited()
        {
            ((BookModelImpl) JBook.this.m_bookModel).clearDrawingModel();
        }

        /**
         * Returns the nearest Applet among the component and its parents, or null outside an
         * applet.
         */
        private Applet getApplet(java.awt.Component component)
        {
            java.awt.Component comp = component;

            while (comp != null)
            {
                if (comp instanceof Applet)
                {
                    return ((Applet) comp);
                }

                comp = comp.getParent();
            }

            return (null);
        }

        public void selectionChanged()
        {
            if (JBook.this.selectionChangedListeners != null)
            {
                SelectionChangedEvent ev = new SelectionChangedEvent(JBook.this);

                for (int i = 0; i < JBook.this.selectionChangedListeners.size(); i++)
                {
                    ((SelectionChangedListener) JBook.this.selectionChangedListeners.elementAt(i)).selectionChanged(ev);
                }
            }
        }

        /**
         * Follows the same rule as endEdit: the event decides when listeners exist, otherwise
         * cancel passes through unchanged.
         */
        public boolean startEdit(CharBuffer newCell, boolean cancel)
        {
            if (JBook.this.startEditListeners != null)
            {
                StartEditEvent ev = new StartEditEvent(JBook.this, newCell);

                for (int i = 0; i < JBook.this.startEditListeners.size(); i++)
                {
                    ((StartEditListener) JBook.this.startEditListeners.elementAt(i)).startEdit(ev);
                }

                return (ev.isCanceled());
            }
            else
            {
                return (cancel);
            }
        }

        public void startRecalc()
        {
            if (JBook.this.startRecalcListeners != null)
            {
                StartRecalcEvent ev = new StartRecalcEvent(JBook.this);

                for (int i = 0; i < JBook.this.startRecalcListeners.size(); i++)
                {
                    ((StartRecalcListener) JBook.this.startRecalcListeners.elementAt(i)).startRecalc(ev);
                }
            }
        }

        /**
         * Listeners see the action and may change it, and the value left after the last listener
         * is returned. Without listeners the given action is returned as it is.
         */
        public short validationFailed(Sheet pSheet, int row, int col, short action, CharBuffer msg, CharBuffer title)
        {
            if (JBook.this.validationFailedListeners != null)
            {
                // pSheet is dereferenced here, so it must not be null whenever validation-failed
                // listeners exist.
                ValidationFailedEvent ev = new ValidationFailedEvent(JBook.this, msg, pSheet.getSheetNumber(), row, col, title, action);

                for (int i = 0; i < JBook.this.validationFailedListeners.size(); i++)
                {
                    ((ValidationFailedListener) JBook.this.validationFailedListeners.elementAt(i)).validationFailed(ev);
                }

                return (ev.getAction());
            }
            else
            {
                return (action);
            }
        }

        public void viewChanged()
        {
            if (JBook.this.viewChangedListeners != null)
            {
                ViewChangedEvent ev = new ViewChangedEvent(JBook.this);

                for (int i = 0; i < JBook.this.viewChangedListeners.size(); i++)
                {
                    ((ViewChangedListener) JBook.this.viewChangedListeners.elementAt(i)).viewChanged(ev);
                }
            }
        }

        public void viewUpdate()
        {
            if (JBook.this.updateListeners != null)
            {
                UpdateEvent ev = new UpdateEvent(JBook.this);

                for (int i = 0; i < JBook.this.updateListeners.size(); i++)
                {
                    ((UpdateListener) JBook.this.updateListeners.elementAt(i)).update(ev);
                }
            }
        }

        /**
         * Declared as Object, but the value is always this component's BookModel.
         */
        public Object getBookModel()
        {
            return (JBook.this.m_bookModel);
        }

    }

    public CalcFormula getSelectionFormula() throws F1Exception
    {
        return (m_bookModel.getSelectionFormula());
    }

    public boolean isSelectionFormatUsed(){return m_bookModel.isSelectionFormatUsed();}

    public SelectionFormat getSelectionFormat(){return m_bookModel.getSelectionFormat();}

    public void setSelectionFormat(SelectionFormat selectionFormat){m_bookModel.setSelectionFormat(selectionFormat);}


    public void setSelection(CalcFormula cf) throws F1Exception
    {
        m_bookModel.setSelection(cf);
    }


    public void setSelection(Range range) throws com.f1j.ss.InvalidArgumentException, F1Exception
    {
        m_bookModel.setSelection(range);
    }

    public void setSelectedCells(Range range)
    {
        m_bookModel.setSelectedCells(range);
    }

    /**
     * The implementation may hand back the model itself. That is swapped for this component, which
     * also implements BookModel, so callers receive the JBook.
     */
    public Object getAPIObject(Object apiObject)
    {
        apiObject = ((BookModelImpl)m_bookModel.getBookModelImpl()).getAPIObject(apiObject);
        return (apiObject == m_bookModel) ? this : apiObject;
    }

    public PivotRangeModel getPivotRangeModel() {
        return m_bookModel.getPivotRangeModel();
    }

    public PivotRange getSelectedPivotRange() {
        return m_bookModel.getSelectedPivotRange();
    }

    /**
     * Checks if the CUT command is enabled.
     * @return True if the CUT command is enabled, false if not.
     */

    public boolean canEditCut() {
      return m_bookModel.canEditCut();
    }

    /**
     * Checks if the COPY command is enabled.
     * @return True if the COPY command is enabled, false if not.
     */

    public boolean canEditCopy()
    {
      return m_bookModel.canEditCopy();
    }

    /**
     * Checks if the PASTE command is enabled.
     * @return True if the PASTE command is enabled, false if not.
     */

    public boolean canEditPaste()
    {
      return m_bookModel.canEditPaste();
    }

    /**
     * Checks if the PASTE SPECIAL command is enabled.
     * @return True if the PASTE SPECIAL command is enabled, false if not.
     */

    public boolean canEditPasteSpecial()
    {
      return m_bookModel.canEditPasteSpecial();
    }

    /**
     * Cancels the cut and copy clipboard command
     */
    public void cancelClipboard()
    {
        m_bookModel.cancelClipboard();
    }

    /**
     * Gets the JComponent for the JBook
     */
    public JComponent getComponent()
    {
        return this;
    }

    /**
     * Is the flat header style on?
     *
     * @return True if the flat header style is on.
     */
    public boolean isShowFlatHeaders(){
        return getBookModel().isShowFlatHeaders();
    }

    /**
     * Returns true if this is a system defined parameter.
     *
     * @param index The index
     * @return True if this is a system defined parameter
     */
    public boolean isSystemParameter(int index) throws F1Exception{
        return getBookModel().isSystemParameter(index);
    }

    public boolean isVirtualDefinedName(int nameIndex) throws F1Exception{
        return getBookModel().isVirtualDefinedName(nameIndex);
    }

    /**
     * Set a defined name.
     *
     * @param name The defined name's name.
     * @param contents The defined name's contents.
     * @param userCreated Whether the name was created by the user.
     *
     * @exception F1Exception
     */
    public void setDefinedName(String name, String contents, short userCreated) throws F1Exception{
        getBookModel().setDefinedName(name, contents, userCreated);
    }

    public void setDefinedNameLocal(String name, String contents, short userCreated) throws F1Exception{
        getBookModel().setDefinedNameLocal(name, contents, userCreated);
    }

    /**
     * Set or turn off flat header style.
     *
     * @param turnOn Sets or turns off flat header style.
     */
    public void setShowFlatHeaders(boolean turnOn){
        getBookModel().setShowFlatHeaders(turnOn);
    }

    public CallbackManager getCallbackManager(){
        return getBookModel().getCallbackManager();
    }


    public boolean getPromptForReportParameters(){
        return getBookModel().getPromptForReportParameters();
    }

    public void setPromptForReportParameters(boolean prompt){
        getBookModel().setPromptForReportParameters(prompt);
    }

    /**
     * Writes the JBook to the OutputStream supplied.
     */
    public void writeVTF(OutputStream os, int compressionMode) throws IOException, F1Exception, Exception{
        getBookModel().writeVTF(os, compressionMode);
    }

    /**
     * Sets the report mode.
     */
    public void setReportMode(short mode, boolean clear)
            throws Exception
    {
        ((BookModelImpl)getBookModelImpl()).setReportMode(mode, clear, this);
    }

    /**
     * Sets the design mode.
     */
    public void setReportDesignMode()
    {
        // Any exception from switching the mode is dropped. In this class 1 is the value passed
        // for design and 0 for preview.
        try{
            setReportMode((short) 1, false);
        }catch (Exception e){
        }
    }

    /**
     * Sets the preview mode.
     */
    public void setReportPreviewMode(boolean clearCache)
            throws Exception
    {
        setReportMode((short) 0, clearCache);
    }

    /**
     * Sets the preview mode.
     */
    public void setReportPreviewMode()
            throws Exception
    {
        // The query cache is cleared only when cached query data exists. Requires the model
        // implementation to be a BookModelImpl, as the cast shows.
        setReportPreviewMode(((BookModelImpl)getBookModelImpl()).hasCachedQueryData());
    }

    /**
     * Gets the report mode.
     */
    public short getReportMode(){
        return getBookModel().getReportMode();
    }

    /**
     * Checks design mode.
     */
    public boolean isReportModeDesign(){
        return getBookModel().isReportModeDesign();
    }

    /**
     * Checks preview mode.
     */
    public boolean isReportModePreview(){
        return getBookModel().isReportModePreview();
    }

    /**
     * Gets the single selected range.
     *
     * @return The range
     */
    public TArea getSingleSelectedRange() throws F1Exception{
        return getBookModel().getSingleSelectedRange();
    }

    /**
     * Closes all active data source connections.
     */
    public void closeDataSourceConnections(){
        getBookModel().closeDataSourceConnections();
    }

    public Range getRange(int row1, int column1, int row2, int column2){
        return getBookModel().getRange(row1,column1,row2,column2);
    }

    public AutoFilter getAutoFilter(){
        return getBookModel().getAutoFilter();
    }

    public boolean hasAutoFilter(){
        return getBookModel().hasAutoFilter();
    }

    public boolean isFiltering(){
        return getBookModel().isFiltering();
    }

    public void showAllData() throws F1Exception{
        getBookModel().showAllData();
    }

    public void setScreenResolution(int xdpi, int ydpi){
        getBookModel().setScreenResolution(xdpi,ydpi);
    }

    public void copySheet(int fromSheet, Range toRange) throws F1Exception{
        getBookModel().copySheet(fromSheet, toRange);
    }

    public void checkForUnsupportedDataSources() throws F1Exception{
        getBookModel().checkForUnsupportedDataSources();
    }

}
