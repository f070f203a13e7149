package com.f1j.ss;

import com.f1j.data.DataRange;
import com.f1j.data.DataRangeCollection;
import com.f1j.data.DataSourceCollection;
import com.f1j.data.query.DataQuery;
import com.f1j.data.source.Source;
import com.f1j.drawing.DrawingModelImpl;
import com.f1j.drawing.ShapeImpl;
import com.f1j.io.ARL;
import com.f1j.io.OSOutputStream;
import com.f1j.io.ZipFile;
import com.f1j.mvc.ClipboardDataFlavor;
import com.f1j.mvc.ClipboardString;
import com.f1j.mvc.ViewException;
import com.f1j.paint.Palette;
import com.f1j.paint.Rect;
import com.f1j.ss.filter.AutoFilter;
import com.f1j.ss.pivot.PivotRange;
import com.f1j.ss.pivot.PivotRangeImpl;
import com.f1j.ss.pivot.PivotRangeModel;
import com.f1j.ss.pivot.PivotRangeModelImpl;
import com.f1j.ss.report.ReportParameterCollection;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.ClipboardDataException;
import com.f1j.util.F1Exception;
import com.f1j.util.F1PrintException;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Group;
import com.f1j.util.InvalidStateException;
import com.f1j.util.JobListener;
import com.f1j.util.Locale;
import com.f1j.util.Obj;
import com.f1j.util.ServletConnection;
import com.f1j.util.StringArray;
import com.f1j.util.UnsupportedFeatureException;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Implementation of the book data model.
 *
 * BookModelImpl implements a Spreadsheet Model for JSS.
 *
 * Book model methods that read or change state take the view (group) lock with getLock and
 * release it in finally, so an exception never leaves the lock held. Several methods call other
 * locked methods while holding it, such as setFixedCol calling setFixedCols, so getLock must let
 * the same thread take it again. Checks done through Helpers before getLock (most argument checks)
 * fail without taking the lock. Internal helpers such as checkSheet, selection checks and
 * getAPIRange are called from inside those locked sections.
 */

public class BookModelImpl implements BookModel {
   
   public BookModelImpl() {
	   // This is equivalent to BookModelImpl(null, null): a new book in a null group.
	   this(null);
   }
   
    //
    // BookModel.F1_CTOR
    //
   
   /**
    * BookModel constructor.
    * @param book object to associate with the new model, or null to create a new book.
    */

   public BookModelImpl(Book book)
   {
      this(book, null);
   }
   
   //
   // BookModel.F1_CTOR
   //
   
   /**
    * BookModel constructor.
    * @param view current book view.
    * @param cmd sheet work.
    */
   
   public BookModelImpl(View view, Controller cmd)
   {
      init(view, cmd);
   }
   
    //
    // BookModel.F1_CTOR
    //
   
   /**
    * BookModel constructor.
    * @param book object to associate with the new model.
    * @param g group in which to create a new book.
    */

   public BookModelImpl(Book book, Group g)
   {
      // With no book given, a new BookImpl is created in group g. A null group is passed through
      // unchanged.
      if (book == null)
      {
         book = new BookImpl(g);
      }
      
      // The book stays locked while the view and controller are wired to each other. The lock is
      // released even if construction fails.
      book.getLock();
      try
      {
         // Create a view and controller for the Book.
         View view = new View(book, null);
         
         // The view and controller reference each other, so the controller is set on the view
         // before init stores both.
         Controller controller = new Controller(view);
         view.setController(controller);
         
         init(view, controller);
      }
      finally
      {
         book.releaseLock();
      }

   }
   

   /**
    * This stores the view and controller and creates the per-model formatting buffer and API range
    * from the view's group. Every constructor ends here.
    */
   protected void init(View view, Controller cmd)
   {
      m_ssView = view;
      m_ssController = cmd;
      m_apiCharBuffer = new FormatBuffer();
      m_apiRange = new RangeImpl(m_ssView.getGroup());
   }
   
   public void setQueryJobListener(JobListener listener)
   {
   	getLock();
   	try
   	{
   		this.bookImpl().setQueryJobListener(listener);
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModel.F1_addColPageBreak
   //
   
   /**
    * Set a column break at the specified column.
    * The column will be printed as the first column on a new page.
    * @param col column index to insert column break.
    * @throws F1Exception if a file error occurs; parameters are out of range.
    */
   
   public void addColPageBreak(int col) throws F1Exception
   {
      // The column is validated before the lock is taken, so a bad index fails without touching
      // the book.
      Helpers.checkCol(col);
      
      getLock();
      try
      {
         sheet().addColPageBreak(col);   
      }
      finally
      {
         releaseLock();
      }
   }

   public GRObject addObject(short type, double startRow, double endRow, double startCol, double endCol) throws F1Exception
   {
   	getLock();
		try
		{
		
      // Check the type
      if (!GRObject.isValidObjectType(type) || (type == 8) || (type == 7))
      {
         //Invalid Shape
         throwException((short) 37);  
      }			
      return sheet().addGRObject(type, startRow, endRow, startCol, endCol);
   		}
		finally
		{
			releaseLock();
		}
   }

   //
   // BookModel.F1_addPageBreak
   //
   
   /**
    * Insert a manual page break at the active cell.
    * @throws F1Exception if a file error occurs.
    */
   
   public void addPageBreak() throws F1Exception
   {
   	getLock();
   	try
   	{
      checkActiveCell();
      
      // Only positive indexes get a break, so an active cell in row 0 adds only a column break,
      // and one at row 0, column 0 adds none.
      if (getActiveRow() > 0)
      {
         addRowPageBreak(getActiveRow());
      }
      
      if (getActiveCol() > 0)
      {
         addColPageBreak(getActiveCol());
      }
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModel.F1_addPicture
   //
   
   /**
    * Add an image into the book. The param specifies the image data.
    * @param startRow starting row of image in units of rows.
    * @param endRow ending row of image in units of rows.
    * @param startCol starting col of image in units of columns.
    * @param endCol ending column of image in units of columns.
    * @param data image data.
    * @return picture shape object
    * @throws F1Exception if out of file space or other file errors occur.
    */
   
   public GRObject addPicture(double startRow,
                              double endRow, 
                              double startCol, 
                              double endCol, 
                              byte[] data) throws F1Exception
   {
   	getLock();
   	try
   	{
      // Type 7 is created here directly; addObject refuses it.
      GRObject obj = sheet().addGRObject(
         (short) 7, startRow, endRow, startCol, endCol);

      obj.setImage(data);
      
      return obj;
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModel.F1_addPicture
   //
   
   /**
    * Add an image into the book. The param specifies the image location.
    * @param startRow starting row of image in units of rows.
    * @param endRow ending row of image in units of rows.
    * @param startCol starting col of image in units of columns.
    * @param endCol ending column of image in units of columns.
    * @param location URL for the picture.
    * @return the shape object for the picture
    * @throws F1Exception if out of file space or other file errors occur.
    */
   
   public GRObject addPicture(double startRow,
                              double endRow, 
                              double startCol, 
                              double endCol, 
                              java.net.URL location) throws F1Exception
   {
   	getLock();
   	try
   	{
      GRObject obj = sheet().addGRObject(
         (short) 7, startRow, endRow, startCol, endCol);
      obj.setImageURL(location.toString());
      return obj;
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
	 public GRObject addPolygon(double startRow, double endRow, double startCol, double endCol, java.awt.Point[] points, boolean closed) throws UnsupportedFeatureException {
	 	// This always throws; polygons cannot be added through this model.
	 	throw new UnsupportedFeatureException();
	 }
   
   //
   // BookModel.F1_addRowPageBreak
   //
   
   /**
    * Add a row break at the specified row.
    * The row will be printed as the first row on a new page.
    * @param row row index to insert row break.
    * @throws F1Exception if a file error occurs; parameters are out of range.
    */
   
   public void addRowPageBreak(int row) throws F1Exception
   {
      // The row is validated before the lock is taken, so a bad index fails without touching the
      // book.
      Helpers.checkRow(row);
      getLock();
      try
      {
      sheet().addRowPageBreak(row);
      }
      finally
      {
      	releaseLock();
      }
   }
   
   //
   // BookModel.F1_addSelection
   //
   
   /**
    * Add a region to the current selection.
    * @param row1 the first row of new selection.
    * @param col1 the first column of new selection.
    * @param row2 the last row of new selection.
    * @param col2 the last column of new selection.
    * @throws F1Exception if a file error occurs.
    */
   
   public void addSelection(int row1, int col1, int row2, int col2)
      throws F1Exception
   {
      // Bounds are checked before locking; the selection is changed only under the lock.
      Helpers.checkRowsAndCols(row1, col1, row2, col2);
      getLock();
      try
      {
         selection().add(row1, col1, row2, col2);
      }
      finally
      {
         releaseLock();
      }
   }
   
   //
   // BookModel.addSelection
   //
   
   /**
    * Add a GRObject to the current drawing selection.
    */
   
   public void addSelection(GRObject gro)
   {
      getLock();
      try
      {
         com.f1j.drawing.Selection drawingSelection = getDrawingSelection();
         
         // The object is added using the drawing selection's current selection type.
         drawingSelection.addSelection(gro.getShapeImpl(),
            drawingSelection.getSelectionType());
      }
      catch (com.f1j.util.AccessDeniedException e)
      {
         // If access to the drawing selection is denied, the call returns silently and nothing is
         // selected.
         return;
      }
      finally
      {
         releaseLock();
      }
   }
   
   //
   // BookModel.F1_attach
   //
   
   /**
    * Attach another book to this model and its associated views.
    * The current book for each open view is replaced by the passed book.
    * @param b book to attach
    */
   
   public void attach(Book b)
   {
   	// the lock is of the group of the book attached till now: it is released there
   	com.f1j.util.Group group = m_ssView.getGroup();
   	getLock();
   	try
   	{
      // The current view info is saved before the book is replaced. attach(String) does not save
      // it.
      m_ssView.saveViewInfo();
      m_ssView.attach(b);
   	}
   	finally
   	{
   		group.releaseLock();
   	}
   }
   
   //
   // BookModel.F1_attach
   //
   
   /**
    * Attach another model to this model, and it's associated views.
    * The method is equivalent to attach( BookModel.getBook() );
    * The current book for each open view is replaced by the model's book.
    * @param model to attach to this model and views.
    */
   
   public void attach(BookModel model)
   {
   	// the lock is of the group of the book attached till now: it is released there
   	com.f1j.util.Group group = m_ssView.getGroup();
   	getLock();
   	try
   	{
      m_ssView.saveViewInfo();
      m_ssView.attach(model.getBook());
   	}
   	finally
   	{
   		group.releaseLock();
   	}
   }
   
   //
   // BookModel.F1_attach
   //
   
   /**
    * Attach another book file to this model.
    * @param fileName book to attach.
    * @throws F1Exception if load of file fails
    */
   
   public void attach(String fileName) throws F1Exception
   {
   	getLock();
   	try
   	{
      m_ssView.attach(fileName);
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   public void autoFreezePanes() throws F1Exception
   {
   	getLock();
   	try
   	{
      m_ssView.autoFreezePanes();
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModel.autoSplitView
   //
   
   /**
    * Splits the view of the worksheet at the selected cell.
    * @param row split the sheet at the current row
    * @param col split the sheet at the current column
    */
   
   public void autoSplitView(boolean row, boolean col) throws F1Exception
   {
   	getLock();
   	try
   	{
      m_ssView.autoSplit(row, col);
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModel.F1_cancelEdit
   //
   
   /**
    * Cancel any edits in the active cell.
    */
   
   public void cancelEdit()
   {
   	getLock();
   	try
   	{
      controller().cancelEdit();
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModel.F1_charWidthToTwips
   //
   
   /**
    * Convert a width given in characters to units of twips.
    * @param numberOfCharsWide the number of characters to measure.
    * @throws F1Exception if the conversion fails.
    */
   
   public int charWidthToTwips(int numberOfCharsWide) throws F1Exception
   {
   	getLock();
   	try
   	{
      // The conversion uses the column sizer of the active pane's painter, so the result follows
      // that pane's settings.
      return m_ssView.getPainter(m_ssView.getActivePane(), 
         32).m_colSizer.convertColWidth( 
            numberOfCharsWide, true); 
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModel.F1_checkRecalc
   //
   
   /**
    * Check and perform recalc.
    */
   
   public void checkRecalc()
   {
   	getLock();
   	try
   	{
      book().checkRecalc();
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModel.F1_clearRange
   //
   
   /**
    * Clear the range of cells specified by the row and col ranges.
    * @throws F1Exception file error occurs; parameters are out of range;
    * invalid clear type.
    * @param row1 first row of range to clear
    * @param col1 first col of range to clear
    * @param row2 last row of range to clear
    * @param col2 last col of range to clear
    * @param clearType combination of the clear flags
    */
   
   public void clearRange(int row1, int col1, int row2, int col2, 
      short clearType) throws F1Exception
   {
      // Row and column bounds are checked before locking. The clear-type check and the clear
      // itself run under the lock.
      Helpers.checkRowsAndCols(row1, col1, row2, col2);
      getLock();
      try
      {
         // Check operation type (at least one of the three clear flags and
         // no other bits)
         if (((clearType & 7) == 0) || ((clearType & ~7) != 0))
         {
            throw new com.f1j.util.InvalidArgumentException();
         }
         
         action().clearRange(
            row1, col1, row2, col2, false, (short) 6, clearType, true);
      }
      catch (RuntimeException e)
      {
         // Runtime failures from the action layer are rewrapped as F1Exception.
         throw new F1Exception(e);
      }
      finally
      {
         releaseLock();
      }
   }
   
   //
   // BookModel.copyAll
   //
   
   public void copyAll(BookModel target) throws F1Exception
   {
   	getLock();
   	target.getLock();
   	try
   	{
      // The target's getBookModelImpl result must be a BookModelImpl, or the cast throws
      // ClassCastException. The target, of another group too, is locked while it is written.
      ((BookModelImpl)target.getBookModelImpl()).m_ssView.copyAll(m_ssView);
   	}
   	finally
   	{
   		target.releaseLock();
   		releaseLock();
   	}
   }
   
   //
   // BookModel.copyAllToBook
   //
   
   /**
    * Copy the current model's book into the given book
    */
   
   public void copyAllToBook(Book book) throws F1Exception
   {
   	getLock();
   	book.getLock();
   	try
   	{
      // Book contents are copied first, so the target book holds the sheets by the time this
      // model's active sheet view info is applied to the sheet at the same index.
      book.copyAll(book());
      book.getBookViewInfo().copy(getBookViewInfo());
      book.getSheet(getSheet()).setViewInfo(getSheetViewInfo());
   	}
   	finally
   	{
   		book.releaseLock();
   		releaseLock();
   	}
   }
   
   //
   // BookModel.copyDataFromArray
   //
   
   /**
    * Copy a 2D array of data to a sheet
    * @param sheetNumber index of sheet to receive the data
    * @param row1 starting row to copy to
    * @param col1 starting column to copy to
    * @param rowCount number of rows to copy
    * @param colCount number of columns to copy
    * @param data 2D array of data to copy
    * @throws F1Exception if the copy operation fails
    */
   
   public void copyDataFromArray(int sheetNumber, int row1, int col1, 
      int rowCount, int colCount, double[][] data) throws F1Exception
   {
      Helpers.checkRowsAndCols(row1, col1, row1 + rowCount - 1, col1 + colCount - 1);
      getLock();
      try
      {
         Sheet sheet = checkSheet(sheetNumber);
         sheet.copyDataFromArray(row1, col1, rowCount, colCount, data);
      }
      finally
      {
         releaseLock();
      }
   }
   
   //
   // BookModel.copyDataToArray
   //
   
   /**
    * Copy data to a 2D array
    * @param sheetNumber index of sheet to copy data from
    * @param row1 starting row to copy from
    * @param col1 starting column to copy from
    * @param rowCount number of rows to copy
    * @param colCount number of columns to copy
    * @param data 2D array of data to copy to
    * @throws F1Exception if the copy operation fails
    */
   
   public void copyDataToArray(int sheetNumber,
                               int row1,
                               int col1,
                               int rowCount,
                               int colCount,
                               double[][] data) throws F1Exception
   {
      Helpers.checkRowsAndCols(row1, col1, row1 + rowCount - 1, col1 + colCount - 1);
      getLock();
      try
      {
         Sheet sheet = checkSheet(sheetNumber);
         sheet.copyDataToArray(row1, col1, rowCount, colCount, data);
      }
      finally
      {
         releaseLock();
      }
   }
   
   //
   // BookModel.F1_copyRange
   //
   
   /**
    * Copy a range of a sheet of this model to a range of a sheet of the
    * target model.
    * @param srcSheet index of the source sheet.
    * @param srcRow1 the first row of the source range to be copied.
    * @param srcCol1 the first column of the source range to be copied.
    * @param srcRow2 the last row of the source range to be copied.
    * @param srcCol2 the last column of the source range to be copied.
    * @param target model receiving the copy.
    * @param tgtSheet index of the target sheet.
    * @param tgtRow1 the first row of the target range.
    * @param tgtCol1 the first column of the target range.
    * @param tgtRow2 the last row of the target range.
    * @param tgtCol2 the last column of the target range.
    * @throws F1Exception if a file error occurs.
    */
   
   public void copyRange(int srcSheet, int srcRow1, int srcCol1, int srcRow2, int srcCol2,
         BookModel target, int tgtSheet, int tgtRow1, int tgtCol1, int tgtRow2, int tgtCol2) throws F1Exception
   {
      // Default flags 7 are used. Because 7 & 3 == 3, no pre-copy recalc of the target is done.
      copyRange(srcSheet, srcRow1, srcCol1, srcRow2, srcCol2, target, tgtSheet, tgtRow1,
                tgtCol1, tgtRow2, tgtCol2, (short) 7);
   }
   
   //
   // BookModel.F1_copyRange
   //
   
   /**
    * Copy a range of the active sheet to a range of the target model's
    * active sheet.
    * @param row1 the first row of the source range to be copied.
    * @param col1 the first column of the source range to be copied.
    * @param row2 the last row of the source range to be copied.
    * @param col2 the last column of the source range to be copied.
    * @param target model receiving the copy.
    * @param tgtRow1 the first row of the target range.
    * @param tgtCol1 the first column of the target range.
    * @param tgtRow2 the last row of the target range.
    * @param tgtCol2 the last column of the target range.
    * @throws F1Exception if a file error occurs.
    */

   public void copyRange(int row1, int col1, int row2, int col2, 
      BookModel target, int tgtRow1, int tgtCol1, int tgtRow2, int tgtCol2)
      throws F1Exception
   {
      // Default flags 7 are used, the same as the sheet-indexed overload.
      copyRange(row1, col1, row2, col2, target, tgtRow1,
                tgtCol1, tgtRow2, tgtCol2, (short) 7);
   }
   
   //
   // BookModel.F1_copyRange
   //
   
   /**
    * Copy a range from one BookModel to another.
    * @param row1 the first row of the source range to be copied.
    * @param col1 the first column of the source range to be copied.
    * @param row2 the last row of the source range to be copied.
    * @param col2 the last column of the source range to be copied.
    * @param target model receiving the copy.
    * @param tgtRow1 the first row of the target range.
    * @param tgtCol1 the first column of the target range.
    * @param tgtRow2 the last row of the target range.
    * @param tgtCol2 the last column of the target range.
    * @param flags copy flags.
    * @throws F1Exception if a file error occurs.
    */

   public void copyRange(int row1, int col1, int row2, int col2, 
      BookModel target, int tgtRow1, int tgtCol1, int tgtRow2, int tgtCol2,
      short flags)
      throws F1Exception
   {
   	getLock();
   	try
   	{
      Helpers.checkRowsAndCols(row1, col1, row2, col2);
      Helpers.checkRowsAndCols(tgtRow1, tgtCol1, tgtRow2, tgtCol2);
      
      TArea srcArea = new TArea(row1, col1, row2, col2);
      TArea destArea = new TArea(tgtRow1, tgtCol1, tgtRow2, tgtCol2);
      
      if (this == target)
      {
         // Action.copyRange takes the destination first, as its other callers pass it
         action().copyRange(destArea, srcArea, (short) 6,
            false, flags);
      }
      else
      {
         // A different target model is locked while this model's lock is still held, so both books
         // stay stable for the copy. When the target is this model, the action path is used
         // instead and no second lock is taken.
         target.getLock();
         try
         {
            Sheet targetSheet = target.getBook().getSheet(target.getSheet());
            // Only when the low two flag bits equal 2 is the target book recalculated before the
            // copy, and only if it is in auto-recalc mode. For example, flags 6 (6 & 3 == 2)
            // trigger it, but the default flags 7 (7 & 3 == 3) do not.
            if ((flags & 3) == 2)
            {
               Book targetBook = targetSheet.getBook();
               if (targetBook.isAutoRecalc())
               {
                  targetBook.checkRecalc();
               }
            }
            sheet().copyRange(srcArea,
               targetSheet, destArea, null, (short) 15, false, flags, false);
         }
         finally
         {
            target.releaseLock();
         }
      }
   	}
   	catch (RuntimeException e)
   	{
   		throw new F1Exception(e);
   	}
   	finally
   	{
   		releaseLock();
   	}
   }

 public void copyRange(int sheet1, int row1, int col1, int row2, int col2,
 		BookModel target, int sheet2, int tgtRow1, int tgtCol1, int tgtRow2, int tgtCol2,
 		short flags) throws F1Exception
 {
 	getLock();
 	try
 	{
 		// Both models are locked before the sheet indexes are checked, so the sheets looked up
 		// cannot change before the copy uses them.
 		target.getLock();
 		try
 		{
 			// throws exception if sheet index is out of range
 			Sheet curSheet = this.checkSheet(sheet1);
 			Sheet targetSheet = target.checkSheet(sheet2);
 			
 			// throws exception if indexes are out of range
 			Helpers.checkRowsAndCols(row1, col1, row2, col2);
 			Helpers.checkRowsAndCols(tgtRow1, tgtCol1, tgtRow2, tgtCol2);
 			
 			TArea srcArea = new TArea(row1, col1, row2, col2);
 			TArea destArea = new TArea(tgtRow1, tgtCol1, tgtRow2, tgtCol2);
 			
 			// Same recalc rule as the active-sheet copy: low two flag bits equal to 2, for example
 			// flags 2 or 6, recalculate an auto-recalc target first.
 			if ((flags & 3) == 2)
 			{
 				Book targetBook = targetSheet.getBook();
 				if (targetBook.isAutoRecalc())
 				{
 					targetBook.checkRecalc();
 				}
 			}
 			curSheet.copyRange(srcArea, targetSheet, destArea, null, (short) 6, false, flags, false);
 		}
 		finally
 		{
 			target.releaseLock();
 		}
 	}
 	catch (RuntimeException e)
 	{
 		throw new F1Exception(e);
 	}
 	finally
 	{
 		releaseLock();
 	}
 }
 
   
   public void deleteAutoFillItems(int itemClass) throws F1Exception
   {
   	getLock();
   	try
   	{
      // The item class is validated before the autofiller is touched.
      checkAutoFillItems(itemClass);
      book().getAutoFiller().deleteItems(itemClass);
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModel.F1_deleteDefinedName
   //
   
   /**
    * Delete a defined name.
    * @param name name of the defined name.
    * @throws F1Exception if a file error occurs.
    */
   
   public void deleteDefinedName(String name) throws F1Exception
   {
   	getLock();
   	try
   	{
   		book().deleteDefinedName(name); 
   		bookImpl().checkRecalc(true);
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModel.F1_deleteRange
   //
   
   /**
    * Delete a range of cells.
    * @param row1 the top row of the range to delete.
    * @param col1 the first column of the range to delete.
    * @param row2 the bottom row of the range to delete.
    * @param col2 the last column of the range to delete.
    * @param shiftType direction in which remaining cells are shifted.
    * @throws F1Exception if a file error occurs.
    */
   
   public void deleteRange(int row1, int col1, int row2, int col2, short shiftType)
      throws F1Exception
   {
      Helpers.checkRowsAndCols(row1, col1, row2, col2);
      Helpers.checkShiftType(shiftType);
      getLock();
      try
      {
         action().deleteRange(row1, col1, row2, col2, shiftType);
      }
      catch (RuntimeException e)
      {
         throw new F1Exception(e);
      }
      finally
      {
         releaseLock();
      }
   }
   
   //
   // Book.deleteSheets
   //
   
   /**
    * Delete count sheets beginning at index.
    */
   
   public void deleteSheets(int index, int count) throws F1Exception
   {
   	getLock();
   	try
   	{
      // The inclusive last index is index + count - 1. The range is checked before the prohibition
      // check and the deletion, so a bad range fails with nothing deleted.
      checkSheets(index, index + count - 1);
      book().checkProhibited(Integer.MIN_VALUE);
      book().deleteSheets(index, count);
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModel.F1_destroy
   //

   /**
    * Close the view and BookModel, and free all resources.
    * This method should be called when the model is no longer used.
    */
   
   public void destroy()
   {
      getLock();
      Group g = this.getBook().getGroup();
      try
      {
         m_ssView.destroy();
      }
      finally
      {
    	  // The group is read before the view is destroyed, and the lock is released through it
    	  // rather than through this model, so the release does not depend on the view after
    	  // destroy has run.
    	  g.releaseLock();
      }
   }
   
   //
   // BookModel.F1_editCopyDown
   //
   
   /**
    * Copies data or formatting of the top row in the selection into the
    * selected cells.
    * @throws F1Exception if a file error occurs.
    */
   
   public void editCopyDown() throws F1Exception
   {
      getLock();
      try
      {
         action().copyDown();
      }
      catch (RuntimeException e)
      {
         throw new F1Exception(e);
      }
      finally
      {
         releaseLock();
      }
   }
   
   //
   // BookModel.F1_editCopyRight
   //
   
   /**
    * Copies data or formatting of the first column in the selection into the
    * selected cells.
    * @throws F1Exception if a file error occurs.
    */
   
   public void editCopyRight() throws F1Exception
   {
      getLock();
      try
      {
         action().copyRight();
      }
      catch (RuntimeException e)
      {
         throw new F1Exception(e);
      }
      finally
      {
         releaseLock();
      }
   }
   
   //
   // BookModel.F1_editDelete
   //
   
   /**
    * Delete the selection, which must be a single range.
    * @param shiftStyle direction of cell shifting to fill in the hole left by
    * the deleted cells
    * @throws F1Exception if a file error occurs.
    */
   
   public void editDelete(short shiftStyle) throws F1Exception
   {
      Helpers.checkShiftType(shiftStyle);
      getLock();
      // Shift styles 1 and 4 count as vertical. The direction selects which sheet action
      // permission (0x0100 or 0x0200) must be allowed before anything is deleted.
      boolean shiftVertically = (shiftStyle == 1 || shiftStyle == 4);
      try
      {
         
         // Check that the sheet action is allowed
         if (!controller().isAllowedSheetAction(
            (shiftVertically ? 0x0100 : 0x0200)))
         {
            throwException((short) 30);
         }
         
         // The selection must be a single range
         else if (selection().getAreaCount() != 1)
         {
            // Deletion needs exactly one selected area; no area or several areas fail with error
            // 14.
            throwException((short) 14);
         }
         else
         {
            // Delete the selected range
            TAreaConst area = selection().getAreaConst(0);
            action().deleteRange(area.getRow1(), area.getCol1(), 
               area.getRow2(), area.getCol2(), shiftStyle);
         }
      }
      catch (RuntimeException e)
      {
         throw new F1Exception(e);
      }
      finally
      {
         releaseLock();
      }
   }
   
   //
   // Controller.editDeleteSheets
   //
   
   /**
    * Delete the sheets covered by Selection.
    * Selection must be a single, contiguous tab range.
    */
   
   public void editDeleteSheets() throws F1Exception
   {
   	getLock();
   	try
   	{
      // The controller fills range with the first and last selected tab, both inclusive. For
      // example, tabs 2..4 delete 4 - 2 + 1 = 3 sheets.
      int[] range = new int[2];
      controller().getSingleSheetSelection(range);
      deleteSheets(range[0], range[1] - range[0] + 1);
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModel.F1_editInsert
   //
   
   /**
    * Insert cells into the selected range.
    * @param shiftStyle direction of cell shifting to create the hole to 
    * insert into.
    * @throws F1Exception if a file error occurs.
    */
   
   public void editInsert(short shiftStyle) throws F1Exception
   {
      // Bits 0x30 are stripped only for validation and are kept in the value passed to
      // insertRange. For example, 0x11 is validated as shift type 1.
      Helpers.checkShiftType((short) (shiftStyle & ~0x30));
      getLock();
      // The comparison uses the full shiftStyle, including any 0x30 bits, when it picks which
      // sheet action permission to check.
      boolean shiftVertically = shiftStyle == 1 || shiftStyle == 4;
      try
      {
      
         // check that the sheet action is allowed
         if (!controller().isAllowedSheetAction(
            (shiftVertically ? 0x0020 : 0x0040)))
         {
            throwException((short) 30);
         }
         
         // the selection must be a single range
         else if (selection().getAreaCount() != 1)
         {
            // Insertion needs exactly one selected area; no area or several areas fail with error
            // 14.
            throwException((short) 14);
         }
         else
         {
            TAreaConst area = selection().getAreaConst(0);
            action().insertRange(area.getRow1(), area.getCol1(), 
               area.getRow2(), area.getCol2(), shiftStyle);
            
         }
      }
      catch (RuntimeException e)
      {
         throw new F1Exception(e);
      }
      finally
      {
   		releaseLock();
      }
   }
   
   //
   // Controller.editInsertSheets
   //
   
   /**
    * Insert empty sheets.
    * Selection must be a single, contiguous tab range.
    */
   
   public void editInsertSheets() throws F1Exception
   {
    	getLock();
    try {
    	int[] range = new int[2];
    	this.controller().getSingleSheetSelection(range);
    	this.book().checkProhibited(Integer.MIN_VALUE);
    	// The count is inclusive of both ends, as in editDeleteSheets. Afterwards the first
    	// inserted sheet becomes the active sheet.
    	this.book().insertSheets(range[0], range[1]-range[0]+1);
    	this.setSheet(range[0]);
        } finally {
    		releaseLock();
    }
   }
   
   //
   // BookModel.F1_endEdit
   //
   
   /**
    * Accept any edits in the active cell.
    * @throws F1Exception if a file error occurs.
    */
   
   public void endEdit() throws F1Exception
   {
   	getLock();
   	try
   	{
      controller().endEdit(true, false);
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModel.F1_errorNumberToText
   //
   
   /**
    * Convert an error number to its text representation.
    * @param errorNum error number.
    * @return error message string.
    */
   
   public String errorNumberToText(short errorNum) throws F1Exception
   {
      return errorNumberToText(errorNum, getBook().getGroup().getUILocale());
   }

   //
   // BookModel.F1_errorNumberToText
   //

   /**
    * Convert an error number to its text representation.
    * @param errorNum error number
    * @param uiLocale locale to use when getting the error string
    * @return error message string
    */

   public String errorNumberToText(short errorNum, int uiLocale) throws F1Exception
   {
      // Only error numbers 0 through 106, inclusive, are accepted.
      if (errorNum < 0 ||
         errorNum > 106)
      {
         throw new com.f1j.util.InvalidArgumentException();
      }
      
      return F1Exception.getMessage(errorNum, getBook().getGroup(), 
         uiLocale);
   }
   
   //
   // BookModel.filePrint
   //
   
   /**
    * Print the current sheet.
    * @param showDlg passed on to the printer.
    */
   
   public void filePrint(boolean showDlg) throws F1Exception
   {
      filePrint(showDlg, null);
   }
   
   //
   // BookModelImpl.filePrint
   //
   
   /**
    * Print the current sheet. A chart sheet is printed by printing its
    * first graphic object.
    * @param showDlg passed on to the printer.
    * @param hwnd window handle passed on to the printer.
    */
   
   public void filePrint(boolean showDlg, Object hwnd) throws F1Exception
   {
   	SheetImpl sheet = sheetImpl();
   	// A chart sheet is printed through its first graphic object. If it has none, error 21 is
   	// thrown.
   	if (sheet.isChartSheet())
		{
   		GRObject obj = sheet.getFirstGRObject();
			if (obj == null)
			{
				// no graph to print
				throw new F1Exception((short) 21);
			}
			printObject(obj, showDlg, hwnd);
		}
   	else
   	{
      try
      {
         Printer printer = new Printer(m_ssView, false, hwnd);
         printer.filePrint(showDlg);
      }
      catch (F1PrintException e)
      {
         // Printer failures are rewrapped so callers only see F1Exception.
         throw new F1Exception(e);
      }
   	}
   }
   
	 /**
	  * This always throws UnsupportedFeatureException.
	  */
	 public void printObject(GRObject obj, boolean showDlg) throws UnsupportedFeatureException {
	 	throw new UnsupportedFeatureException();
	 }

	 public void printObject(GRObject obj, boolean showDlg, Object hwnd) throws UnsupportedFeatureException {
	 	throw new UnsupportedFeatureException();
	 }
   
   //
   // BookModel.F1_filePrintPreview
   //
   
   /**
    * Display a preview window for the current sheet.
    * @throws F1Exception.
    */
   
   public void filePrintPreview() throws F1Exception
   {
      try
      {
         Printer printer = new Printer(m_ssView, true, null);
         printer.filePrint(false);
      }
      catch (F1PrintException e)
      {
         throw new F1Exception(e);
      }
   }
   
   //
   // BookModel.F1_find
   //
   
   /**
    * Find the next cell according to the find string in the current
    * selection beginning at the active cell.
    * @return a FindReplaceInfo object that describes the row, col of the
    * cell found.
    * @throws F1Exception if a file error occurs or the selection is not
    * valid.
    */
   
   public FindReplaceInfo find(String findSpec, int flags) throws F1Exception
   {
   	getLock();
   	try
   	{
      // An empty selection is rejected before a FindReplaceInfo is built over it.
      checkAtLeastOneSelection();
      FindReplaceInfo fri = new FindReplaceInfo(selection());
      return fri.find(findSpec, flags, false, false);
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModel.F1_findFirst
   //
   
   /**
    * Find the first cell according to the find string and the search
    * limits.
    * @param firstSheet the upper left sheet of the search area.
    * @param firstRow the upper left row of the search area.
    * @param firstCol the upper left col of the search area.
    * @param lastSheet the lower right sheet of the search area.
    * @param lastRow the lower right row of the search area.
    * @param lastCol the lower right col of the search area.
    * @param findSpec the string to find
    * @return a FindReplaceInfo object that describes the row, col of the
    * cell found.
    * @throws F1Exception if a file error occurs or the selection is not
    * valid.
    */
   
   public FindReplaceInfo findFirst(int firstSheet, 
      int firstRow, int firstCol, int lastSheet,
      int lastRow, int lastCol, String findSpec, int flags) 
         throws F1Exception
   {
      // Rows and columns are checked before locking. The sheet indexes need the book and are
      // checked under the lock.
      Helpers.checkRowsAndCols(firstRow, firstCol, lastRow, lastCol);
      getLock();
      try
      {
         checkSheets(firstSheet, lastSheet);
         FindReplaceInfo fri = new FindReplaceInfo(
            bookImpl(), firstSheet, firstRow, firstCol, lastSheet, 
            lastRow, lastCol);
            
         return fri.find(findSpec, flags, true, false);
      }
      finally
      {
         releaseLock();
      }
   }
   
   //
   // BookModel.F1_findFirst
   //
   
   /**
    * Find the first cell according to the find string in the current selection.
    * @throws F1Exception if a file error occurs or the selection is not valid.
    */
   
   public FindReplaceInfo findFirst(String findSpec, int flags) throws F1Exception
   {
   	getLock();
   	try
   	{
      checkAtLeastOneSelection();
      FindReplaceInfo fri = new FindReplaceInfo(selection());
      return fri.find(findSpec, flags, true, false);
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModel.F1_findFirst
   //
   
   /**
    * Find the first cell according to the find string and the search
    * limits on the current sheet.
    * @param firstRow the upper left row of the search area.
    * @param firstCol the upper left col of the search area.
    * @param lastRow the lower right row of the search area.
    * @param lastCol the lower right col of the search area.
    * @param findSpec the string to find
    * @return a FindReplaceInfo object that describes the row, col of the
    * cell found.
    * @throws F1Exception if a file error occurs or the selection is not
    * valid.
    */
   
   public FindReplaceInfo findFirst(int firstRow, int firstCol, 
      int lastRow, int lastCol, String findSpec, int flags)
      throws F1Exception
   {
   	getLock();
   	try
   	{
      // The active sheet is used as both first and last sheet, so the search stays on one sheet.
      return findFirst(getSheet(), firstRow, firstCol, 
         getSheet(), lastRow, lastCol, findSpec, flags);
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModel.F1_findNext
   //
   
   /**
    * Find the next cell according to the Find String, continuing the passed
    * search.
    * @param findSpec the string to find
    * @return the passed FindReplaceInfo if a cell was found, otherwise null.
    */
   
   public FindReplaceInfo findNext(String findSpec, int flags, FindReplaceInfo fri)
   {
   	getLock();
   	try
   	{
      // On success the same FindReplaceInfo passed in is returned, updated in place. No selection
      // check is made here, since the search continues from fri.
      return fri.find(findSpec, flags, false, true) == null? null: fri;
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModel.F1_findNext
   //
   
   /**
    * Find the next cell according to the Find String in the current selection
    * beginning at the active cell.
    * @param findSpec the string to find
    * @return a FindReplaceInfo object that describes the row, col of the
    * cell found.
    * @throws F1Exception if a file error occurs or the selection is not
    * valid.
    */
   
   public FindReplaceInfo findNext(String findSpec, int flags) throws F1Exception
   {
   	getLock();
   	try
   	{
      checkAtLeastOneSelection();
      FindReplaceInfo fri = new FindReplaceInfo(selection());
      return fri.find(findSpec, flags, false, true);
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModel.F1_flushModifiedEvent
   //
   
   /**
    * Flush the pending modified events of the view.
    */
   
   public void flushModifiedEvents()
   {
   	getLock();
   	try
   	{
      m_ssView.flushModifiedEvents();
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModel.F1_formatRCNr
   //
   
   /**
    * Format the row and column as a cell reference string.
    * @param row row of the cell
    * @param col col of the cell
    * @param rangeStr formatting flag used for both row and column.
    * @return formatted string.
    */
   
   public String formatRCNr(int row, int col, boolean rangeStr) throws F1Exception
   {
      Helpers.checkRowAndCol(row, col);
      getLock();
      try
      {
         CharBuffer cb = getAPICharBuffer();
         // rangeStr is passed for both the row flag and the column flag. The shared API buffer is
         // used, so the string is built while the lock is held.
         Helpers.formatRCNr(row, col, rangeStr, rangeStr, cb);
         return cb.toString();
      }
      finally
      {
         releaseLock();
      }
   }
   
   //
   // BookModel.F1_formulaToRangeRef
   //
   
   /**
    * Convert a range reference string to a RangeRef object.
    * @param rangeRef range ref string (e.g. "B5" or "B5:B8").
    * @return RangeRef object.
    * @throws F1Exception if the string is not a valid range.
    */
   
   public RangeRef formulaToRangeRef(String rangeRef) throws F1Exception
   {
   	getLock();
   	try
   	{
      BookImpl book = bookImpl();
   	// This differs from formulaToRangeRefLocal only in the locale info passed to the calc engine.
   	// The string is evaluated relative to the active cell, so relative references resolve against
   	// it.
   	CalcValue value = 	 book.m_cache.getCalcEngine().evaluate(
         rangeRef,
         sheetImpl(), 
         getActiveRow(), 
         getActiveCol(), 
         false, book.getGroup().getBasicLocaleInfo(536870912));
   
   	// A null result from the calc engine is treated as a state error, not as a bad argument.
   	if (value == null)
   	{
   			throw new InvalidStateException();
   		}
   	RangeRef range = value.getRangeRef();
   	// A string that evaluates to something other than a range, such as a number, is reported as
   	// error 7.
   	if (range == null)
   	{
   		throw new F1Exception((short) 7);
   	}
   	else
   	{
   		return range;
   	}
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModel.F1_formulaToRangeRefLocal
   //
   
   /**
    * Convert a range reference string to a RangeRef object, using the
    * group's local locale information.
    * @param rangeRef range ref string (e.g. "B5" or "B5:B8").
    * @return RangeRef object.
    * @throws F1Exception if the string is not a valid range.
    */
   
   public RangeRef formulaToRangeRefLocal(String rangeRef) throws F1Exception
   {
   	getLock();
   	try
   	{
      BookImpl book = bookImpl();
   	// This uses the group's default basic locale info, unlike formulaToRangeRef.
   	CalcValue value = book.m_cache.getCalcEngine().evaluate(
         rangeRef,
         sheetImpl(), 
         getActiveRow(), 
         getActiveCol(), 
         false, book.getGroup().getBasicLocaleInfo());
   
   		if (value == null)
   		{
   			throw new InvalidStateException();
   		}
   		
   		RangeRef range = value.getRangeRef();
   		if (range == null)
   		{
   			throw new F1Exception((short) 7);
   		}
   		else
   		{
   			return range;
   		}
      }
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModel.F1_freezePanes
   //
   
   /**
    * Freezes the rows and columns on the current worksheet.
    * @param topRow set the top row of the frozen area.
    * @param leftCol set the left most column of the frozen area.
    * @param rowCount the number of rows to appear in the top section on the screen
    * @param colCount the number of columns to appear in the left section of the screen
    * @param coordinates passed on to the view when freezing.
    */
   
   public void freezePanes(int topRow, int leftCol, int rowCount, int colCount, 
      boolean coordinates) throws F1Exception
   {
   	getLock();
   	try
   	{
      // Negative values and counts above the limits (1073741824 rows, 32768 columns) are rejected
      // before the view is touched. The upper bound of topRow and leftCol is not checked here.
      if (topRow < 0 || rowCount < 0 || rowCount > 1073741824 ||
         leftCol < 0 || colCount < 0 || colCount > 32768)
      {
         throwException((short) 7);
      }
      // clear frozen panes
      if (rowCount <= 0 && colCount <= 0)
      {
         m_ssView.unfreeze();
      }
      else
      {
         // A zero count keeps the view's current top row or left column and passes 0 as that
         // split. A nonzero count passes the end as start plus count: topRow 2 with rowCount 3
         // gives 5.
         m_ssView.setFrozen(
            rowCount == 0? sheetViewInfo().getTopRow(): topRow, 
            colCount == 0? sheetViewInfo().getLeftCol(): leftCol, 
            rowCount == 0? 0: rowCount + topRow, 
            colCount == 0? 0: colCount + leftCol,
            coordinates);
      }
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModel.F1_getActiveCell
   //
   
   /**
    * Returns the selected cell in a CellRef object.
    * @throws SelectionException.
    * @return CellRef for active cell.
    */
   
   public CellRef getActiveCell() throws SelectionException
   {
   	getLock();
   	try
   	{
      checkActiveCell();
      
      return new CellRef(getActivePane(), getActiveRow(), getActiveCol());
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModelImpl.F1_getActiveCellEx
   //
   
   /**
    * Returns a range interface for the selected cell.
    * @return Range interface to the current active cell.
    * @throws SelectionException.
    */
   
   public Range getActiveCellEx() throws SelectionException
   {
      return getActiveCellEx(null);
   }
   
   //
   // BookModelImpl.F1_getActiveCellEx
   //
   
   /**
    * Returns a range interface for the selected cell.
    * If the passed Range is non-null, it is initialized and returned, otherwise
    * a new Range is created.
    * @param ex Range to use, or if null a new range is created and returned.
    * @return Range interface with current active cell.
    * @throws SelectionException
    */
   
   public Range getActiveCellEx(Range ex) throws SelectionException
   {
   	getLock();
   	try
   	{
      return getActiveCellImpl(RangeImpl.fromAPI(ex)).getRangeAPI();
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModelImpl.F1_getActiveCellImpl
   //
   
   /** 
    * Returns a range for the selected cell.
    * @return RangeImpl with current active cell.
    * @throws SelectionException.
    */
   
   public RangeImpl getActiveCellImpl() throws SelectionException
   {
      return getActiveCellImpl(null);
   }
   
   //
   // BookModelImpl.F1_getActiveCellImpl
   //
   
   /** 
    * Returns a range for the selected cell.
    * @param range if non-null is initialized and returned.
    * if null a new range object is returned.
    * @return RangeImpl with current active cell.
    * @throws SelectionException.
    */
   
   public RangeImpl getActiveCellImpl(RangeImpl range) 
      throws SelectionException
   {
   	getLock();
   	try
   	{
      checkActiveCell();
      // A caller-supplied range is reused and overwritten; a new one is created only when none is
      // given.
      if (range == null)
      {
         range = new RangeImpl(m_ssView.getGroup());
      }
      m_ssView.initRange(range, false, true, false, true);
   	}
   	finally
   	{
   		releaseLock();
   	}
      // The range is returned after the lock is released. It is filled in under the lock.
      return range;
   }
   
   //
   // BookModel.F1_getActiveCol
   //
   
   /**
    * Find the active col.
    * @return col of the active cell.
    */
   
   public int getActiveCol()
   {
   	getLock();
   	try
   	{
      return m_ssView.getActiveCol();
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModel.F1_getActivePane
   //
   
   /**
    * Get pane from the view.
    */
   
   public int getActivePane()
   {
   	getLock();
   	try
   	{
      return m_ssView.getActivePane();
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModel.F1_getActiveRow
   //
   
   /**
    * Find the active row.
    * @return row of the active cell.
    */
   
   public int getActiveRow()
   {
   	getLock();
   	try
   	{
      return m_ssView.getActiveRow();
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModel.F1_getApplicationName
   //
   
   /**
    * Get the name of the application from the group.
    * @return application name.
    */
   
   public String getApplicationName()
   {
   	getLock();
   	try
   	{
      return m_ssView.getGroup().getApplicationName();
   	}
   	finally
   	{
   		releaseLock();
   	}
   }
   
   //
   // BookModel.F1_getAutoFillItems
   //
   
   /**
    * Get a string containing the autofill items of a certain class.
    * @param itemClass item class to list.
    * @return string containing the autofill items.
    * @throws F1Exception if a file error occurs or if the item class specified
    * is invalid.
    */
   
   public String getAutoFillItems(int itemClass) throws F1Exception
   {
   	getLock();
   	try
   	{
      checkAutoFillItems(itemClass);
      return book().getAutoFiller().getItems(itemClass);
   	}
   	finally
   	{
   		releaseLock();
   	}
   }

     /**
      * init replaces this buffer, so each model that completes init uses its own.
      */
     transient FormatBuffer m_apiCharBuffer = new FormatBuffer(); // it's a temp!

     /**
      * Range object used in API functions.
      */

    transient  RangeImpl m_apiRange; // it's a temp, we use it as is!
    
    // Control class implementation.
    /**
     * These fields are transient: Java serialization skips them, so they are null after
     * deserialization until they are assigned again. Every method that dereferences them depends
     * on that; unless they are restored, every call that goes through the view throws
     * NullPointerException. m_ssView must be set before any lock-taking method is called, because
     * locking goes through it.
     */
   transient View m_ssView;
   transient Controller m_ssController;	// Cache pointer to controller

   transient String m_fileName;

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
            com.f1j.drawing.DrawingModel api = getDrawingModelImpl().getAPI();
            return api instanceof DrawingModel ? (DrawingModel) api : new DrawingModelAPI(api);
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
    System.out.println(Obj.getVersionNumberString(t_res.getString( com.f1j.util.Resources.rscMainTitle )));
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
    if(srcRow1 + destRow < 0 || srcRow2 + destRow > SheetImpl.kMaxRow ||
       srcCol1 + destCol < 0 || srcCol2 + destCol > SheetImpl.kMaxCol)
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
            setSelection(area.getRow1(), 0, area.getRow2(), SheetImpl.kMaxCol, area.getRow1(), 0, true);
        } else {
            Helpers.checkCol(col);
            setActiveCell(getActiveRow(), col);
        }
    } finally {
        releaseLock();
    }
}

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

    public void setColWidth(int col1, int col2, int width, boolean setDefaults) throws F1Exception
    {
        Helpers.checkCols(col1, col2);
        getLock();
        try
        {
            action().setColWidth(col1, col2, width, setDefaults);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Covers a single column, with setDefaults false.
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

    public void setColWidthTwips(int col1, int col2, int twips, boolean setDefaults) throws F1Exception
    {
        Helpers.checkCols(col1, col2);
        getLock();
        try
        {
            int width = twips;
            // the book stores widths in character units unless it is set to twips
            if (!book().isColWidthInTwips())
                width = twipsToCharWidth(twips);
            action().setColWidth(col1, col2, width, setDefaults);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Covers a single column, with setDefaults false.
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
            bookImpl().checkRecalc(true);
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
            bookImpl().checkRecalc(true);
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
            bookImpl().checkRecalc(true);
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
            bookImpl().checkRecalc(true);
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
            bookImpl().checkRecalc(true);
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
            bookImpl().checkRecalc(true);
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

    public void setHeaderSelection(boolean topLeftSelected, boolean rowSelected, boolean colSelected)
    {
        getLock();
        try
        {
            selection().setHeadersSelected(topLeftSelected, rowSelected, colSelected);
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
        if (col < getMinCol() || col > SheetImpl.kMaxCol)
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
        if (row < getMinRow() || row > SheetImpl.kMaxRow)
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
 

 public void setPrintArea() throws F1Exception {

  getLock();

  try {

   CharBuffer b = getAPICharBuffer();

   for(int s = 0; s < selection().getAreaCount(); s++) {

    TAreaConst sa = selection().getAreaConst(s);

    if(!sa.isWholeSheet()) {

     // A comma goes before each entry except the first, so two areas give first:last,first:last.
     // Whole-sheet areas are left out; if every area is whole-sheet, the buffer gets no entries
     // before it is passed on.
     if(b.m_nLength > 0)
      b.append(',');

     Helpers.formatRCNr(sa.getRow1(), sa.getCol1(), true, true, b);
     b.append(':');
     Helpers.formatRCNr(sa.getRow2(), sa.getCol2(), true, true, b);
    }
   }

   setPrintArea(b.toString());
  }
  finally { releaseLock(); }
 }

 public void setPrintBottomMargin(double x) {

 	getLock();

 	try { printInfo().setBottomMargin(x); }
 	finally { releaseLock(); }
 }

 public void setPrintColHeading(boolean x) {

  getLock();

  try { printInfo().setShowColHeading(x); }
  finally { releaseLock(); }
 }

 public void setPrintFooter(String x) {

  getLock();

  try { printInfo().setFooter(x); }
  finally { releaseLock(); }
 }

 public void setPrintFooterMargin(double x) {

 	getLock();

 	try { printInfo().setFooterMargin(x); }
 	finally { releaseLock(); }
 }

 public void setPrintGridLines(boolean x) {

  getLock();

  try { printInfo().setShowGridLines(x); }
  finally { releaseLock(); }
 }

 public void setPrintHCenter(boolean x) {

 	getLock();

 	try { printInfo().setHCenter(x); }
 	finally { releaseLock(); }
 }

 public void setPrintHeader(String x) {

 	getLock();

 	try { printInfo().setHeader(x); }
 	finally { releaseLock(); }
 }

 public void setPrintHeaderMargin(double x) {

 	getLock();

 	try { printInfo().setHeaderMargin(x); }
 	finally { releaseLock(); }
 }

 public void setPrintLandscape(boolean x) {

 	getLock();

 	try { printInfo().setLandscape(x); }
 	finally { releaseLock(); }
 }

 public void setPrintLeftMargin(double x) {

 	getLock();

 	try { printInfo().setLeftMargin(x); }
 	finally { releaseLock(); }
 }

 public void setPrintLeftToRight(boolean x) {

 	getLock();

 	try { printInfo().setLeftToRight(x); }
 	finally { releaseLock(); }
 }

 public void setPrintNoColor(boolean x) {

 	getLock();

 	try { printInfo().setNoColor(x); }
 	finally { releaseLock(); }
 }

 public void setPrintNumberOfCopies(int x) {

 	getLock();

 	try { printInfo().setNumCopies(x); }
 	finally { releaseLock(); }
 }

 public void setPrintPaperSize(short x) throws F1Exception {

 	getLock();

 	try { printInfo().setPaperSize(x); }
 	finally { releaseLock(); }
 }

 public void setPrintPaperSize(int width, int height) throws F1Exception {

 	getLock();

 	try { printInfo().setPaperSize(width, height); }
 	finally { releaseLock(); }
 }

 public void setPrintRightMargin(double x) {

 	getLock();

 	try { printInfo().setRightMargin(x); }
 	finally { releaseLock(); }
 }

 public void setPrintRowHeading(boolean x) {

  getLock();

  try { printInfo().setShowRowHeading(x); }
  finally { releaseLock(); }
 }

 public void setPrintScale(int scale) throws F1Exception {

  if(scale < 10 || scale > 400)
   throw new com.f1j.util.InvalidArgumentException();

  getLock();

  try { printInfo().setScale(scale); }
  finally { releaseLock(); }
 }

 public void setPrintScale(int scale,
     boolean fitToPage, int fitHeight, int fitWidth) throws F1Exception {

  // Scale must be 10..400 inclusive. The fit counts must be at least 1 only when fitToPage is
  // true; otherwise they are stored as given. The check runs before locking, so bad input throws
  // without taking the lock.
  if(scale < 10 || scale > 400 || (fitToPage && (fitHeight < 1 || fitWidth < 1)))
   throw new com.f1j.util.InvalidArgumentException();

  getLock();

  try {

   printInfo().setScale(scale);
   printInfo().setFitToPage(fitToPage);
   printInfo().setFitHeight(fitHeight);
   printInfo().setFitWidth(fitWidth);
  }
  finally { releaseLock(); }
 }

 public void setPrintScaleFitHPages(int x) throws F1Exception {

  // Zero is accepted here, while the four-argument setPrintScale needs at least 1 when fitting to
  // a page.
  if(x < 0)
   throw new com.f1j.util.InvalidArgumentException();

  getLock();

  try { printInfo().setFitWidth(x); }
  finally { releaseLock(); }
 }

 public void setPrintScaleFitToPage(boolean x) {

  getLock();

  try { printInfo().setFitToPage(x); }
  finally { releaseLock(); }
 }

 public void setPrintScaleFitVPages(int x) throws F1Exception {

  if(x < 0)
   throw new com.f1j.util.InvalidArgumentException();

  getLock();

  try { printInfo().setFitHeight(x); }
  finally { releaseLock(); }
 }

 public void setPrintTitles(String x) throws F1Exception {

  getLock();

  try {

   bookImpl().setPrintTitles(sheetImpl(),
       x,
       getBook().getGroup().getBasicLocaleInfo(536870912));

  } finally { releaseLock(); }
 }

 public void setPrintTitlesLocal(String s) throws F1Exception {

  getLock();

  try {

   bookImpl().setPrintTitles(sheetImpl(), s,
       getBook().getGroup().getBasicLocaleInfo());

  } finally { releaseLock(); }
 }

 public void setPrintTitles() throws F1Exception {

  getLock();

  try {

   CharBuffer b = getAPICharBuffer();

   for(int s = 0; s < selection().getAreaCount(); s++) {

    TAreaConst sa = selection().getAreaConst(s);

    boolean wholeCols = sa.isWholeCols();
    boolean wholeRows = sa.isWholeRows();

    // Keeps an area only when it is whole columns or whole rows but not both; an area that is
    // both, or neither, adds nothing to the titles text.
    if((wholeCols || wholeRows) && wholeCols != wholeRows) {

     if(b.m_nLength > 0)
      b.append(',');

     Helpers.formatRCNr(sa.getRow1(), sa.getCol1(), true, true, b);
     b.append(':');
     Helpers.formatRCNr(sa.getRow2(), sa.getCol2(), true, true, b);
    }
   }

   setPrintTitles(b.toString());
  }
  finally { releaseLock(); }
 }

 public void setPrintTopMargin(double x) {

 	getLock();

 	try { printInfo().setTopMargin(x); }
 	finally { releaseLock(); }
 }

 public void setPrintVCenter(boolean x) {

 	getLock();

 	try { printInfo().setVCenter(x); }
 	finally { releaseLock(); }
 }

 public void setRepaint(boolean x) {

  getLock();

  try { m_ssView.setRepaint(x); }
  finally { releaseLock(); }
 }

 public void setRightToLeft(boolean x) {

 	getLock();

 	try { sheetViewInfo().setRightToLeft(x); }
 	finally { releaseLock(); }
 }

 public void setRow(int x) throws F1Exception {

  getLock();

  try {

   checkActiveCell();

   // A row of -1 selects from row 0 down to the fixed end row, across the first area's columns,
   // with the active cell at row 0 of the first column. Any other value must pass checkRow and
   // moves the active cell to that row in the current column.
   if(x == -1) {

    TAreaConst sa = selection().getAreaConst(0);
    setSelection(0, sa.getCol1(), SheetImpl.kMaxRow, sa.getCol2(), 0, sa.getCol1(), true);
   }
   else {

    Helpers.checkRow(x);
    setActiveCell(x, getActiveCol());
   }
  }
  finally { releaseLock(); }
 }

 public void setRowHeaderSelected(boolean x) {

  getLock();

  try { selection().setRowHeaderSelected(x); }
  finally { releaseLock(); }
 }

 public void setRowHeight(int r1, int r2, int height,
     boolean pixels, boolean automatic) throws F1Exception {

  Helpers.checkRows(r1, r2);

  getLock();

  try { action().setRowHeight(r1, r2, height, pixels, automatic); }
  finally { releaseLock(); }
 }

 public void setRowHeight(int row, int height) throws F1Exception {

  // One row, height not in pixels and not automatic.
  setRowHeight(row, row, height, false, false);
 }

 public void setRowHeightAuto(int nSheet, int r, int firstCol, int lastCol,
     boolean economics) throws F1Exception {

  getLock();

  try {

   bookImpl().checkRecalc(true);
   m_ssView.setRowHeightAuto(nSheet, r, firstCol, lastCol, economics, false);
  }
  finally { releaseLock(); }
 }

 public void setRowHeightAutomatic(int row, boolean autoFit) throws F1Exception {

  // Passes -1 as the height, with autoFit as the automatic flag and pixels false.
  setRowHeight(row, row, -1, false, autoFit);
 }

 public void setRowHidden(int r1, int r2, boolean x) throws F1Exception {

  Helpers.checkRows(r1, r2);

  getLock();

  try { action().setRowHidden(r1, r2, x); }
  finally { releaseLock(); }
 }

 public void setRowHidden(int row, boolean x) throws F1Exception {

  setRowHidden(row, row, x);
 }

 public void setRowMode(boolean x) {

  getLock();

  try { sheetViewInfo().setRowMode(x); }
  finally { releaseLock(); }
 }

 public void setRowOutlineLevel(int r1, int r2, int level, boolean summary) throws F1Exception {

  Helpers.checkRows(r1, r2);
  Helpers.checkOutlineLevel(level, summary);

  getLock();

  try { sheet().setRowOutlineLevel(r1, r2, level, summary); }
  finally { releaseLock(); }
 }

 public void setRowSummaryBeforeDetail(boolean x) {

  getLock();

  try { sheetImpl().setRowSummaryBeforeDetail(x); }
  finally { releaseLock(); }
 }

 public void setRowText(int row, String text) throws F1Exception {

  Helpers.checkRow(row);

  // Null text passes this check; only text longer than 255 characters is rejected, before the lock
  // is taken.
  if(text != null && text.length() > 255)
   throwException((short) 25);

  getLock();

  try { action().setRowText(row, text); }
  finally { releaseLock(); }
 }

 public void setScrollToLastRC(boolean x) {

  getLock();

  try { bookViewInfo().setScrollToLastRC(x); }
  finally { releaseLock(); }
 }

 public void setSelection(RangeRef r) throws F1Exception {

  getLock();

  try {
   setSelection(r.getRow1(),r.getCol1(), r.getRow2(),r.getCol2());
  }
  finally { releaseLock(); }
 }

 public void setSelection(String r) throws F1Exception {

  getLock();

  try { m_ssView.setSelection(r, getBook().getGroup().getBasicLocaleInfo(536870912)); }
  finally { releaseLock(); }
 }

 public void setSelection(int r1, int c1, int r2, int c2) throws F1Exception {

  getLock();

  try {

   Helpers.checkRowsAndCols(r1,c1, r2,c2);

   setSelection(r1,c1, r2,c2, r1,c1, true);
  }
  finally { releaseLock(); }
 }

 public void setSelection(Range r) throws InvalidArgumentException, F1Exception {

  getLock();

  try {

   RangeImpl rImpl = RangeImpl.fromAPI(r);

   Book book = getBook();
   BookViewInfo bvi = getBookViewInfo();

   // A range from another book is rejected here, after the view info is read but before any view
   // or selection state changes.
   if(r.getSheet(0).getBook() != book)
    throw new InvalidArgumentException(InvalidArgumentException.eGeneric);

   // The order matters: the view moves to the range's first sheet, every sheet's selected flag is
   // set by whether the range contains it, and only then are the cells copied into the selection.
   m_ssView.setSheet(rImpl.getSheet(0));

   for(int i = 0; i < book.getSheetCount(); i++)
    bvi.setSheetSelected(i, rImpl.contains(SheetImpl.fromAPI(book.getSheet(i))));

   Selection s = selection();

   s.copy(RangeImpl.fromAPI(r), getBook().getNullCopyInfo());

   s.beginSheetRefresh();

   // endSheetRefresh runs even if clearSheets throws, so a refresh begun on the line above is
   // always closed.
   try { s.clearSheets(); }
   finally { s.endSheetRefresh(); }
  }
  finally { releaseLock();
  }
 }

 public void setSelectedCells(Range r) {

  getLock();

  try {

   setSelectedCells(RangeImpl.fromAPI(r));
  }
  finally { releaseLock(); }
 }

 public void setSelectedCells(RangeImpl rImpl) {

  Selection s = selection();

  s.copy(rImpl, getBook().getNullCopyInfo());

  s.beginSheetRefresh();

  // endSheetRefresh runs even if clearSheets throws. This overload takes no lock itself; the Range
  // overload calls it with the lock held.
  try { s.clearSheets(); }
  finally { s.endSheetRefresh(); }
 }

 public void setSelection(GRObject object) {

  getLock();

  try {

   com.f1j.drawing.Selection drawingSelection = getDrawingSelection();
   // The object's shape replaces the drawing selection, and the current selection type is kept.
   drawingSelection.setSelection(object.getShapeImpl(), drawingSelection.getSelectionType());
  }
  catch(com.f1j.util.AccessDeniedException ade) { }
  finally { releaseLock(); }
 }

 public void setSelectionLocal(String r) throws F1Exception {

  getLock();

  try {

   m_ssView.setSelection(r, getBook().getGroup().getBasicLocaleInfo());
  }
  finally { releaseLock(); }
 }

 public void setSelection(CalcFormula formula) throws F1Exception {

  getLock();

  try {

   m_ssView.setSelection(formula);
  }
  finally { releaseLock(); }
 }

 public void setSelEndCol(int col2) throws F1Exception {

  Helpers.checkCol(col2);

  getLock();

  try {

   checkAtLeastOneSelection();

   TAreaConst sa = selection().getAreaConst(0);

   int col1 = sa.getCol1();

   // The start column is pulled down so it never passes the new end. With area columns 5..8, an
   // end column of 3 gives 3..3. Only area 0 is read; its rows are kept.
   if(col1 > col2)
    col1 = col2;

   setSelection(sa.getRow1(), col1, sa.getRow2(), col2);
  }
  finally { releaseLock(); }
 }

 public void setSelEndRow(int row2) throws F1Exception {

  Helpers.checkRow(row2);

  getLock();

  try {

   checkAtLeastOneSelection();

   TAreaConst sa = selection().getAreaConst(0);

   int row1 = sa.getRow1();

   // With area rows 5..8, an end row of 3 gives 3..3.
   if(row1 > row2)
    row1 = row2;

   setSelection(row1, sa.getCol1(), row2, sa.getCol2());
  }
  finally { releaseLock(); }
 }

 public void setSelStartCol(int col1) throws F1Exception {

  Helpers.checkCol(col1);

  getLock();

  try {

   checkAtLeastOneSelection();

   TAreaConst sa = selection().getAreaConst(0);

   int col2 = sa.getCol2();

   // The end column is pushed up so it never falls below the new start. With area columns 2..4, a
   // start column of 6 gives 6..6.
   if(col2 < col1)
    col2 = col1;

   setSelection(sa.getRow1(), col1, sa.getRow2(), col2);
  }
  finally { releaseLock(); }
 }

 public void setSelStartRow(int row1) throws F1Exception {

  Helpers.checkRow(row1);

  getLock();

  try {

   checkAtLeastOneSelection();

   TAreaConst sa = selection().getAreaConst(0);

   int row2 = sa.getRow2();

   // With area rows 2..4, a start row of 6 gives 6..6.
   if(row2 < row1)
    row2 = row1;

   setSelection(row1, sa.getCol1(), row2, sa.getCol2());
  }
  finally { releaseLock(); }
 }

 public void setSheet(int iSheet) throws F1Exception {

  getLock();

  try { m_ssView.setSheet(checkSheet(iSheet)); }
  finally { releaseLock(); }
 }

 public void setSheetName(int iSheet, String name) throws F1Exception {

  getLock();

  try {
   // The book's prohibition check runs before the sheet index is checked or the name is set.
   book().checkProhibited(Integer.MIN_VALUE);

   checkSheet(iSheet).setName(name);
  }
  finally { releaseLock(); }
 }

 public void setSheetSelected(int iSheet, boolean selected) throws F1Exception {

  getLock();

  try { bookViewInfo().setSheetSelected(iSheet, selected); }
  finally { releaseLock(); }
 }

 public void setShowColHeading(boolean x) {

  getLock();

  try { sheetViewInfo().setShowColHeading(x); }
  finally { releaseLock(); }
 }

 public void setShowEditBar(boolean x) {

  getLock();

  try { bookViewInfo().setShowEditBar(x); }
  finally { releaseLock(); }
 }

 public void setShowEditBarCellRef(boolean x) {

 	getLock();

 	try { bookViewInfo().setShowEditBarCellRef(x); }
 	finally { releaseLock(); }
 }

 public void setShowFlatHeaders(boolean x) {
 }

 public void setShowFormulas(boolean x) {

 	getLock();

 	try { sheetViewInfo().setShowFormulas(x); }
 	finally { releaseLock(); }
 }

 public void setShowGridLines(boolean x) {

 	getLock();

 	try { sheetViewInfo().setShowGridLines(x); }
 	finally { releaseLock(); }
 }

 public void setShowHScrollBar(short x) throws F1Exception {

  Helpers.checkOffOnAuto(x);

 	getLock();

 	try { sheetViewInfo().setShowHScrollbar(x); }
 	finally { releaseLock(); }
 }

 public void setShowOutlines(boolean x) {

 	getLock();

 	try { sheetViewInfo().setShowOutlines(x); }
 	finally { releaseLock(); }
 }

 public void setShowRowHeading(boolean x) {

 	getLock();

 	try { sheetViewInfo().setShowRowHeading(x); }
 	finally { releaseLock(); }
 }

 public void setShowSelections(short x) throws F1Exception {

  Helpers.checkOffOnAuto(x);

 	getLock();

 	try { sheetViewInfo().setShowSelections(x); }
 	finally { releaseLock(); }
 }

 public void setShowTabs(short x) throws F1Exception {

  Helpers.checkOffOnAuto(x);

  getLock();

  try { bookViewInfo().setShowTabs(x); }
  finally { releaseLock(); }
 }

 public void setShowTypeMarkers(boolean x) {

 	getLock();

 	try { bookViewInfo().setShowTypeMarkers(x); }
 	finally { releaseLock(); }
 }

 public void setShowVScrollBar(short x) throws F1Exception {

  Helpers.checkOffOnAuto(x);

  getLock();

  try { sheetViewInfo().setShowVScrollbar(x); }
  finally { releaseLock(); }
 }

 public void setShowZeroValues(boolean x) {

 	getLock();

 	try { sheetViewInfo().setShowZeroValues(x); }
 	finally { releaseLock(); }
 }

 public RangeRef setTabbedText(int r, int c, boolean valuesOnly, String text) throws F1Exception {

  Helpers.checkRowAndCol(r, c);

  getLock();

  try {

   SheetImpl sImpl = sheetImpl();

   RangeRef rr = new RangeRef(r, c, sImpl);

   // Lines go down the rows and tabs across the columns; valuesOnly enters no formulas. The
   // returned reference is the area the text fills.
   sImpl.setClipText(text, rr, valuesOnly, !valuesOnly);

   return rr;
  }
  finally { releaseLock(); }
 }

 private void updateCellFormat(int iSheet, int r, int c, String text) throws F1Exception {

  // Only text holding a line feed changes the format; null or single-line text leaves it alone.
  // The cell's current format is read, word wrap is set, and the whole format is written back, so
  // its other settings stay as they were.
  if(text != null && text.indexOf("\n") >= 0) {

   // text with a line break gets word wrap turned on for its cell
   Sheet sheet = checkSheet(iSheet, r, c);
   CellFormat cf = sheet.getCellFormat(r, c, r, c);
   cf.getAlignFormat().setWordWrap(true);
   setCellFormat(cf, iSheet, r, c, iSheet, r, c);
  }
 }

 public void setText(int iSheet, int r, int c, String text) throws F1Exception {

  getLock();

  try {
   checkSheet(iSheet, r, c).setText(r, c, text);
   // Runs after the text is stored, so word wrap is added to the cell that already holds the new
   // text.
   updateCellFormat(iSheet, r, c, text);
  }
  finally { releaseLock(); }
 }

 public void setText(int r, int c, String text) throws F1Exception {

  Helpers.checkRowAndCol(r, c);

  getLock();

  try {
   action().setText(r, c, text);
   updateCellFormat(getSheet(), r, c, text);
  }
  finally { releaseLock(); }
 }

 public void setTextSelection(int start, int end) throws F1Exception {

  getLock();

  try { m_ssView.setTextSelection(start, end); }
  finally { releaseLock(); }
 }

 public void setTopLeftHeaderSelected(boolean x) {

  getLock();

  try { selection().setTopLeftHeaderSelected(x); }
  finally { releaseLock(); }
 }

 public void setTopLeftText(String text) throws F1Exception {

  // Null text passes this check; only text longer than 255 characters is rejected, before the lock
  // is taken.
  if(text != null && text.length() > 255)
   throwException((short) 25);

  getLock();

  try { action().setTopLeftText(text); }
  finally { releaseLock(); }
 }

 public void setTopRow(int row) throws F1Exception {

  Helpers.checkRow(row);

  getLock();

  try { m_ssView.setTopRow(row); }
  finally { releaseLock(); }
 }

 public void setTopRow(int pane, int row) throws F1Exception {

  Helpers.checkRow(row);

  getLock();

  try {

   checkPane(pane);

   m_ssView.setTopRow(pane, row);
  }
  finally { releaseLock(); }
 }

 public void setViewScale(int scale) throws F1Exception {

  if(scale < 10 || scale > 400)
   throw new com.f1j.util.InvalidArgumentException();

  getLock();

  try {

   sheetViewInfo().setScale(scale);

   // The current sheet got the scale above, so the loop skips it and gives the same scale to every
   // other sheet the action walks.
   Action act = action();
   Sheet defSheet = sheet();

   act.start();

   while(act.getNext())
    if(act.m_sheet != defSheet)
     act.m_sheet.m_sheetViewInfo.setScale(scale);
  }
  finally { releaseLock(); }
 }
    
    private SheetViewInfo m_lastSheetViewInfo;

    void setSelection(int row1, int col1, int row2, int col2, int activeRow, int activeCol, boolean suppressShow) {
        Selection sel = selection();

        // set the selection
        sel.setSelection(row1, col1, row2, col2, activeRow, activeCol, activeRow, activeCol);

        // With suppressShow set, the selection changes without scrolling the active cell into
        // view.
        if( !suppressShow ) {
            // make the ActiveCell visible
            m_ssView.showCell(getActiveRow(), getActiveCol());
        }
    }

    public void setWorkbookName(String name) {
        getLock(); // ---- begin sync 1j thread
        try {
            Book book=book();
            book.setName(name);
        } finally {
            releaseLock(); // ----- end locked section
        }
    }

    public void showActiveCell() throws F1Exception
    {
        getLock();
        try {
            m_ssView.showCell( getRow(), getCol() );
        }
        finally {
            releaseLock(); // ----- end locked section
        }
    }

    public void sort(int r1, int c1, int r2, int c2, boolean fAscend, int[] keyFlags) throws F1Exception {
        Helpers.checkRowsAndCols( r1, c1, r2, c2);
    
        getLock(); // ---- begin sync 1j thread
        try {
            Sheet sheet = sheet();      
            sheet.sort( r1, c1, r2, c2, fAscend, keyFlags);
        } finally {
            releaseLock(); // ----- end locked section
        }
    }

    public void sort3(int r1, int c1, int r2, int c2, boolean fAscend,
        int colKey1, int colKey2, int colKey3) throws F1Exception {

        Helpers.checkRowsAndCols(r1, c1, r2, c2);
        getLock();
        
        try {
            int[] keys = new int[3];
            int numKeys = 0;

            keys[0] = colKey1;
            keys[1] = colKey2;
            keys[2] = colKey3;

            // keys are used up to the first zero entry
            for (int i = 0; i < keys.length; ++i) {
                if (keys[i] == 0)
                    break;
                ++numKeys;
            }

            SheetImpl sheet = sheetImpl();
            // keys always has three entries. numKeys, from 0 to 3, says how many leading entries
            // count. Keys 2,0,5 sort by one key, and a zero first key gives numKeys 0.
            sheet.sort(r1, c1, r2, c2, fAscend, keys, numKeys);
        } 
        finally {
            releaseLock();
        }
    }


    public void splitView(int x, int y) throws F1Exception {      
        getLock(); // ---- begin sync 1j thread
        try {
            m_ssView.setSplitTwips( x, y);
        } finally {
            releaseLock(); // ----- end locked section
        }
    }

    public void startEdit(boolean fExtend, boolean fInsert, boolean fCursor)
    {
        getLock(); // ---- begin sync 1j thread
        try {
            m_ssController.startEdit(fExtend, fInsert, fCursor, 0, null);
        } finally {
            releaseLock(); // ----- end locked section
        }
    }
    
    public void swapWorkbooks(BookModel other) {
    }
    
    public void transactCommit() throws F1Exception {
        getLock(); // ---- begin sync 1j thread
        try {
            bookImpl().transactCommit();
        } finally {
            releaseLock(); // ----- end locked section
        }
    }

    public void transactRollback() throws F1Exception {
        getLock(); // ---- begin sync 1j thread
        try {
            bookImpl().transactRollback();
        } finally {
            releaseLock(); // ----- end locked section
        }
    }

    public void transactStart() throws F1Exception {
        getLock(); // ---- begin sync 1j thread
        try {
            // The view info is saved before the transaction starts, within the same locked
            // section.
            saveViewInfo();
            bookImpl().transactStart();
        } finally {
            releaseLock(); // ----- end locked section
        }
    }

    public int twipsToCharWidth(int x) throws F1Exception {
        getLock(); // ---- begin sync 1j thread
        try {
            return m_ssView.getPainter(m_ssView.getActivePane(), 32).m_colSizer.convertColWidth(x, false);
        } finally {
            releaseLock(); // ----- end locked section
        }
    }
    
    public CellRef twipsToRC(int x, int y) {
        getLock(); // ---- begin sync 1j thread
        try {
            TCell cell = new TCell();
            m_ssView.twipsToRC(x, y, cell);
            // The returned reference always uses the active pane.
            return new CellRef(getActivePane(),cell.getRow(), cell.getCol());
        }
        finally {
            releaseLock(); // ----- end locked section
        }
    }

    public void unfreezePanes() {
        getLock(); // ---- begin sync 1j thread
        try {
            // Does nothing when the panes are not frozen.
            if( sheetViewInfo().m_bFrozen) {
                m_ssView.unfreeze();
            }
        }
        finally {
            releaseLock(); // ----- end locked section
        }
    }

    public void write(String str, int firstSheet, int firstRow,
            int firstColumn, int lastSheet, int lastRow, int lastColumn,
            short fileType) throws IOException, F1Exception {
        write(str, firstSheet, firstRow, firstColumn, lastSheet, lastRow, lastColumn, new WriteParams(fileType));
    }

    public void write(String str, int firstSheet, int firstRow,
            int firstColumn, int lastSheet, int lastRow, int lastColumn,
            WriteParams params) throws IOException, F1Exception {
        // The file is created before the type and range checks run. An invalid request still opens
        // it, and the finally block below then removes it.
        OutputStream out = new FileOutputStream(str);
        try {
            write(out, firstSheet, firstRow, firstColumn, lastSheet, lastRow, lastColumn, params);
            // On success the stream is closed and set to null, so the finally block keeps the
            // file. If the write or this close throws, out stays set and the partial file is
            // closed and deleted.
            out.close();
            out = null;
        }
        finally {
            // the write failed: drop the partial file
            if (out != null) {
                out.close();
                Obj.deleteFile(str);
            }
        }
    }


    public void write(String str, short fileType) throws IOException, F1Exception {
        write(str, new WriteParams(fileType));
    }

    public void write(String str, WriteParams params) throws IOException, F1Exception {
        // The type is checked before the lock, so an invalid type fails without locking.
        checkFileType(params.m_eFileType);
        
        getLock(); // ---- begin sync 1j thread
        try {
            Book book = book();
            book.write( sheet(), str, params);
        } finally {
            releaseLock(); // ----- end locked section
        }
    }

    public void write(OutputStream out, short fileType) 
                                    throws IOException, F1Exception {

        write(out, new WriteParams(fileType));
    }

    public void write(OutputStream out, WriteParams params)
                                throws IOException, F1Exception {

        checkFileType(params.m_eFileType);
        
        getLock(); // ---- begin sync 1j thread
        try {
            book().write( sheet(), out, params);
        }
        finally {
            releaseLock(); // ----- end locked section
        }

    }

    public void write(OutputStream out, int firstSheet, int firstRow,
            int firstColumn, int lastSheet, int lastRow, int lastColumn,
            short fileType) throws IOException, F1Exception {

        write(out, firstSheet, firstRow, firstColumn, lastSheet, lastRow, lastColumn, new WriteParams(fileType));
    }

    public void write(OutputStream out, int firstSheet, int firstRow,
            int firstColumn, int lastSheet, int lastRow, int lastColumn,
            WriteParams params) throws IOException, F1Exception {

        // only the text formats can be written as a range
        if (params.m_eFileType != 3 &&
            params.m_eFileType != 6 &&
            params.m_eFileType != 15 &&
            params.m_eFileType != 16)
            throw new com.f1j.util.InvalidArgumentException();

        // Types 6 and 16 write relative text; types 3 and 15 do not.
        boolean fRelText = ( params.m_eFileType == 6  ||
                             params.m_eFileType == 16);

        int codePage = params.m_nCodePage;
        // Types 15 and 16 accept only code pages 1200 and 1201, and 0 selects 1200. For the other
        // range types the code page from params passes through unchecked and is narrowed to short.
        if (params.m_eFileType == 15 ||
            params.m_eFileType == 16) {
            if (codePage == 0)
                codePage = 1200; // Default to UCS-2LE
            else if (codePage != 1200  &&
                     codePage != 1201)
                throw new com.f1j.util.InvalidArgumentException();
        }

        Helpers.checkRowsAndCols(firstRow, firstColumn, lastRow, lastColumn);

        getLock(); // ---- begin sync 1j thread
        try {
            // Rows and columns are checked before the lock. The sheet bounds are checked only once
            // the lock is held, against the book's current sheet count.
            checkSheets(firstSheet, lastSheet);
            OSOutputStream osout = new OSOutputStream(out);
            try {
                for (int i = firstSheet; i <= lastSheet; ++i) {
                    SheetImpl pWorkSheet = (SheetImpl) book().getSheet(i);

                    // Every sheet from firstSheet to lastSheet inclusive writes the same row and
                    // column block, one after another, into the same stream. If a later sheet
                    // fails, earlier sheets are already in the stream.
                    pWorkSheet.writeTabbedText(firstRow, firstColumn, lastRow, lastColumn, fRelText, osout, null, (short) codePage);
                }
            }
            finally {
                // Released even when a sheet write throws, before the lock is released in the
                // outer finally.
                osout.release();
            }
        }  
        catch (IOException e) {  throw e; } 
        catch (F1Exception e) {       throw e; }
        catch( Exception e) { throw new IOException( e.getMessage());
        }
        finally {
            releaseLock(); // ----- end locked section
        }
    }


    public byte[] writeToBlob() throws IOException, F1Exception {
        return writeToBlob(new WriteParams());
    }

    public byte[] writeToBlob(WriteParams params)
                                        throws IOException, F1Exception {

        getLock(); // ---- begin sync 1j thread
        try {
            return book().writeToBlob( sheet(), params);
        } finally {
            releaseLock(); // ----- end locked section
        }
    }


    public void writeURL(String url, short fileType)
                        throws MalformedURLException, IOException, F1Exception {
        writeURL(url, new WriteParams(fileType));
    }

    public void writeURL(String url, WriteParams params)
                        throws MalformedURLException, IOException, F1Exception {
        checkFileType(params.m_eFileType);
        
        getLock(); // ---- begin sync 1j thread
        try {
            BookImpl book = bookImpl();
            book.writeURL( sheet(), url, params);
        } finally {
            releaseLock();
        }
    }

    public void writeURL(String host, int port, String path, String file,
                    short fileType)
                    throws MalformedURLException, IOException, F1Exception {
        writeURL(host, port, path, file, new WriteParams(fileType));
    }

    public void writeURL(String host, int port, String path, String file,
                        WriteParams params)
                    throws MalformedURLException, IOException, F1Exception {
        checkFileType(params.m_eFileType);
        
        getLock(); // ---- begin sync 1j thread
        try {
            BookImpl book = bookImpl();
            book.writeURL( sheet(), host, port, path, file, params);
        } finally {
            releaseLock();
        }
    }

    public void writeURL(URL url, short fileType)
                        throws IOException, F1Exception {
        writeURL(url, new WriteParams(fileType));
    }

    public void writeURL(URL url, WriteParams params)
                        throws IOException, F1Exception {
        checkFileType(params.m_eFileType);
        
        getLock(); // ---- begin sync 1j thread
        try {
            BookImpl book = bookImpl();
            book.writeURL( sheet(), url, params);
        } finally {
            releaseLock();
        }
    }

    public void writeURL(String url, int firstSheet, int firstRow,
                                int firstColumn, int lastSheet, int lastRow, 
                                int lastColumn, short fileType)
                        throws MalformedURLException, IOException, F1Exception {

        writeURL(url, firstSheet, firstRow, firstColumn, lastSheet, lastRow, lastColumn, new WriteParams(fileType));
    }

    public void writeURL(String url, int firstSheet, int firstRow,
                                int firstColumn, int lastSheet, int lastRow, 
                                int lastColumn, WriteParams params)
                        throws MalformedURLException, IOException, F1Exception {

        URL urlLoc = new URL(url);
        // The servlet URL keeps the protocol, host and port of url (none: the protocol's default)
        // and passes url's file part, path plus any query, as the file parameter.
        URL urlServlet = new URL(urlLoc.getProtocol(), urlLoc.getHost(), urlLoc.getPort(),
                        "/servlet/f1j_writeurl?file=" + urlLoc.getFile());

        ServletConnection servCon =
            new ServletConnection(urlServlet);

        writeURLCore(servCon, firstSheet, firstRow, firstColumn, lastSheet, lastRow, lastColumn, params);
        
        // Set only after writeURLCore returns normally. The other range overloads of writeURL
        // leave the working file unchanged.
        bookImpl().setWorkingFile(ARL.getARL(urlLoc));
    }

    public void writeURL(String host, int port,
                            String path, String file, int firstSheet, 
                            int firstRow,
                            int firstColumn, int lastSheet, int lastRow,
                            int lastColumn, short fileType)
                        throws MalformedURLException, IOException, F1Exception {

        writeURL(host, port, path, file, firstSheet, firstRow, firstColumn, lastSheet, lastRow, lastColumn, new WriteParams(fileType));
    }
        
    public void writeURL(String host, int port,
                            String path, String file, int firstSheet, 
                            int firstRow,
                            int firstColumn, int lastSheet, int lastRow,
                            int lastColumn, WriteParams params)
                        throws MalformedURLException, IOException, F1Exception {

        ServletConnection servCon =
            new ServletConnection(host, port, path, "?file="+file);

        writeURLCore(servCon, firstSheet, firstRow, firstColumn, lastSheet, lastRow, lastColumn, params);
    }

    public void writeURL(URL url, int firstSheet, int firstRow,
                            int firstColumn, int lastSheet, int lastRow, 
                            int lastColumn, short fileType)
                        throws IOException, F1Exception {
        writeURL(url, firstSheet, firstRow, firstColumn, lastSheet, lastRow, lastColumn, new WriteParams(fileType));
    }

    public void writeURL(URL url, int firstSheet, int firstRow,
                            int firstColumn, int lastSheet, int lastRow, 
                            int lastColumn, WriteParams params)
                        throws IOException, F1Exception {

        ServletConnection servCon =
            new ServletConnection(url);

        writeURLCore(servCon, firstSheet, firstRow, firstColumn, lastSheet, lastRow, lastColumn, params);
    }



    private void writeURLCore(ServletConnection servCon,
                                    int firstSheet, int firstRow,
                                    int firstColumn, int lastSheet, int lastRow, 
                                    int lastColumn, WriteParams params)
                        throws IOException, F1Exception {

        try {
            write(servCon.getOutputStream(), firstSheet, firstRow, firstColumn,
                lastSheet, lastRow, lastColumn, params);
            // The servlet's reply is read before disconnecting, and its text is discarded. The
            // connection is always disconnected, even when the write throws.
            servCon.readResultString();
        }
        finally {
            servCon.disconnect();
        }
    }

    
    public void writeVTF(String str, int type) throws Exception {
        File f = new File( str);

        if (f.exists()) {
            // An existing file must be writable and deletable before it is replaced. Otherwise a
            // localized IOException naming the file is thrown.
            if( !f.canWrite() || !f.delete()) {
                Resources res = Resources.getResources( book().getGroup());
                String text = res.formatString(Resources.rscUnableToOverwrite, f.toString());
                throw new IOException(text);
            }
        }
    
        OutputStream out = new FileOutputStream(f);
        writeVTF( out, type, f.getName());
        out.close();
    }

    public void writeVTF(OutputStream out, int type)  throws Exception {
        // The stream variant passes the book's real name, while the file variant passes the file
        // name without its directory.
        writeVTF( out, type, ((BookImpl) getBook()).getRealName());
    }

    public byte[] writeParametersFileToBlob(short writeType) throws F1Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeParametersFile(out, writeType);
            return out.toByteArray();
        } catch (IOException e) {
            // An IOException yields null instead of being thrown, but an F1Exception still
            // propagates.
            return null;
        }
    }

    public void writeParametersFile(String fileName, short writeType) throws F1Exception, IOException {
        OutputStream out = new FileOutputStream(fileName);
        try {
            writeParametersFile(out, writeType);
        } finally {
            // The stream is closed even when writing fails. Unlike the range file write, a partial
            // file is left in place.
            out.close();
        }
    }
    
    public void writeParametersFile(OutputStream out, short writeType)
                                                throws F1Exception, IOException {
        getLock(); // ---- begin sync 1j thread
        try {
            BookImpl book = bookImpl();
            book.writeParametersFile(out, writeType);
        } finally {
            releaseLock();
        }
    }
    
    // ===============================================
    // Book Protection
    // ===============================================
    
    public void setBookProtection(
        boolean fProtect, String password, int prohibits)
        throws ReportPreviewException, F1Exception {

        getLock();
        try {
            book().setProtection(fProtect, password, prohibits);
        } finally {
            releaseLock();
        }
    }

    public boolean isBookProtected() {
        getLock();
        try {
            return book().isProtected();
        } finally {
            releaseLock();
        }
    }

    public boolean isBookPasswordProtected() {
        getLock();
        try {
            return book().isPasswordProtected();
        } finally {
            releaseLock();
        }
    }

    public int getBookProtectionFlags() {
        getLock();
        try {
            return book().getProtectionFlags();
        } finally {
            releaseLock();
        }
    }

    public boolean isProhibitedBookAction(int action) {
        getLock();
        try {
            return book().isProhibited(action);
        } finally {
            releaseLock();
        }
    }

    String getClip(boolean fRelText) throws F1Exception {
        getLock();
        try {
            checkAtLeastOneSelection();
            // Only the first selected area is copied, and at least one area is required.
            TAreaConst area = selection().getAreaConst(0);
            return getTabbedText(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), fRelText);
        } finally {
            releaseLock();
        }
    }

    String getEntry(Sheet sheet, int row, int col) throws SelectionException, F1Exception {
        return getAPIRange(sheet, row, col).getEntry();
    }

    public void setPromptForReportParameters(boolean fPrompt) {
        // Unlike most public methods here, this one takes no lock.
        getBook().setPromptForReportParameters(fPrompt);
    }

    public boolean getPromptForReportParameters() {
        return getBook().getPromptForReportParameters();
    }

    // ===============================================
    // Internal covers
    // ===============================================
    void checkActiveCell() throws SelectionException
    {
        // Same test as checkAtLeastOneSelection: any selected area counts as having an active
        // cell.
        if (selection().getAreaCount() == 0)
            throw new SelectionException();
    }

    void checkAtLeastOneSelection() throws SelectionException
    {
        if (selection().getAreaCount() == 0)
            throw new SelectionException();
    }

    void checkAutoFillItems(int filltype) throws F1Exception {

        if (filltype < 0 || filltype >= getAutoFillItemsCount()) {
            throw new com.f1j.util.InvalidArgumentException();
        }
    }

    void checkOnlyOneCellSelected() throws SelectionException {
        // The area count is checked first so that getAreaConst(0) below always exists.
        checkOnlyOneSelection();

        TAreaConst area = selection().getAreaConst(0);
        if (!area.isSingleCell())
            throw new SelectionException(SelectionException.eOnlyOneCell);
    }

    void checkOnlyOneSelection() throws SelectionException {
        if (selection().getAreaCount() != 1)
            throw new SelectionException(SelectionException.eOnlyOneArea);
    }

    // check that only one sheet is selected
    void checkOnlyOneSheetSelected() throws SelectionException {
        int count = 0;
        int numSheets = bookImpl().getSheetCount();
        for (int i = 0; i < numSheets; ++i) {
            if (getBookViewInfo().isSheetSelected(i))
                ++count;
        }
        // Zero selected sheets and several selected sheets both throw eNoMultipleSheets.
        if (count != 1)
            throw new SelectionException(SelectionException.eNoMultipleSheets);
    }

    public Sheet checkSheet(int iSheet) throws com.f1j.util.InvalidArgumentException
    {
        if (iSheet < 0 || iSheet >= book().getSheetCount())
            throw new com.f1j.util.InvalidArgumentException();
        return book().getSheet(iSheet);
    }

    Sheet checkSheet(int iSheet, int iRow, int iCol) throws F1Exception
    {
        if (iSheet < 0 || iSheet >= book().getSheetCount())
            throw new com.f1j.util.InvalidArgumentException();
        // Rows must be 0 to 1073741823 and columns 0 to 32767. A bad sheet index throws
        // InvalidArgumentException, while a bad cell throws F1Exception code 7.
        if (iRow < 0 || iRow > SheetImpl.kMaxRow || iCol < 0 || iCol > SheetImpl.kMaxCol)
            throwException((short) 7);
        return book().getSheet(iSheet);
    }

    public void checkSheets(int iFirstSheet, int iLastSheet) throws F1Exception
    {
        // Both bounds are inclusive and firstSheet must not exceed lastSheet. Equal values select
        // a single sheet.
        if (iFirstSheet < 0
            || iLastSheet >= book().getSheetCount()
            || iFirstSheet > iLastSheet)
            throw new com.f1j.util.InvalidArgumentException();
    }

    // ===============================================
    // Internal helpers
    // ===============================================
    public final Sheet sheet()
    {
        return m_ssView.getSheet();
    }
    
    public final SheetImpl sheetImpl()
    {
        return (SheetImpl)m_ssView.getSheet();
    }
    
    public final Controller controller()
    {
        return m_ssController;
    }
    
    public final Selection selection()
    {
        return m_ssView.getSelection();
    }
    
    public final Action action()
    {
        return m_ssController.getAction();
    }
    
    public final Book book()
    {
        return m_ssView.getBook();
    }

    public final BookImpl bookImpl()
    {
        return (BookImpl)m_ssView.getBook();
    }
    
    public final SheetViewInfo sheetViewInfo()
    {
        return m_ssView.getSheetViewInfo();
    }
    
    final BookViewInfo bookViewInfo()
    {
        return m_ssView.getBookViewInfo();
    }
    
    public final PrintInfo printInfo()
    {
        return sheetImpl().getPrintInfo();
    }

    public final Palette palette()
    {
        return book().getPalette();
    }

    final boolean hasLock() {
        // The lock belongs to the book's group, so books in one group share it.
        return m_ssView.getBook().getGroup().hasLock();
    }

    // ===============================================
    //              Static internal helpers
    // ===============================================
    public static final void throwException(short excid) throws F1Exception 
    { 
        // Always throws, so callers never continue past it.
        throw new F1Exception(excid);
    }
    
    void checkFileType(short fileType) throws F1Exception {

        // The whole-book writers accept these types. The range writer does not call this method
        // and allows only the subset 3, 6, 15 and 16.
        if (fileType != 5   &&
            fileType != 12  &&
            fileType != 13  &&
            fileType != 17  &&
            fileType != 4   &&
            fileType != 11  &&
            fileType != 14  &&
            fileType != 3   &&
            fileType != 6   && 
            fileType != 15  &&
            fileType != 16)
                throw new com.f1j.util.InvalidArgumentException();
    }    

    public final FormatBuffer getAPICharBuffer() 
    {
        // The buffer is shared. Each call empties it, so text from an earlier caller is lost.
        m_apiCharBuffer.clear();
        return m_apiCharBuffer;
    }
    transient DrawingModelImpl      m_drawingModel;
    transient PivotRangeModelImpl   m_pivotRangeModel;

    // single cell on the active sheet
    final RangePvt getAPIRange(int row, int col)
    {
        // Each getAPIRange call reinitializes the shared m_apiRange and builds its result on it.
        // Use the result before calling getAPIRange again.
        m_ssView.initRange(m_apiRange, false, true, false, false);
        m_apiRange.clearAreas();
        m_apiRange.add(row, col);
        return m_apiRange.getRangeAPI();
    }

    final RangePvt getAPIRange(int iSheet, int row, int col)
    {
        return getAPIRange(getBook().getSheet(iSheet), row, col);
    }

    final RangePvt getAPIRange(Sheet sheet, int row, int col)
    {
        // Unlike the active-sheet variant, this one replaces the range's sheets with the given
        // sheet only.
        m_ssView.initRange(m_apiRange, false, false, false, false);
        m_apiRange.clearSheets();
        m_apiRange.add(SheetImpl.fromAPI(sheet));
        m_apiRange.clearAreas();
        m_apiRange.add(row, col);
        return m_apiRange.getRangeAPI();
    }

    // range from a reference string, evaluated on the active sheet
    final RangePvt getAPIRange(String ref) throws InvalidArgumentException
    {
        // Cleared before init so no sheets or areas from an earlier call survive. The reference is
        // evaluated relative to row 0, column 0 of the active sheet.
        m_apiRange.clear();
        m_ssView.initRange(m_apiRange, false, false, false, false);
        BookImpl book = (BookImpl) getBook();
        SheetImpl sheet = (SheetImpl) m_ssView.getSheet();
        if (!book.getCalcEngine().evaluate(ref, sheet, 0, 0, false, book.getGroup().getBasicLocaleInfo())
                .getRange(m_apiRange))
            throw new InvalidArgumentException(InvalidArgumentException.eGeneric);
        // A reference that names no sheet falls back to the active sheet.
        if (m_apiRange.getSheetCount() == 0)
            m_apiRange.add(sheet);
        return m_apiRange.getRangeAPI();
    }

    String getFormattedText(Sheet sheet, int row, int col) throws F1Exception
    {
        Helpers.checkRowAndCol(row, col);
        return sheet.getFormattedText(row, col);
    }

    String getFormula(Sheet sheet, int row, int col, BasicLocaleInfo info) throws F1Exception
    {
        Helpers.checkRowAndCol(row, col);
        return ((SheetImpl) sheet).getFormula(row, col, info);
    }

    void setClip(String text, boolean fRelText) throws F1Exception
    {
        getLock();
        try {
            checkActiveCell();
            // The text is pasted starting at the active cell. Then the selection becomes the area
            // returned by setTabbedText.
            setSelection(setTabbedText(getActiveRow(), getActiveCol(), fRelText, text));
        } finally {
            releaseLock();
        }
    }

    boolean isValidMode(short Mode)
    {
        // Accepts 0 through 9, 11, 13, 101 and 102. Values such as 10 and 12 return false.
        if (Mode >= 0 && Mode <= 9)
            return true;
        if (Mode == 102)
            return true;
        if (Mode == 101)
            return true;
        if (Mode == 11)
            return true;
        if (Mode == 13)
            return true;
        
        return false;
    }
    
    // attach to another book in the cache whose model has this model's file name
    public boolean attachToFileName(String filename) throws F1Exception {
        // Other books in the cache are searched, skipping this one. The first listener model whose
        // file name equals m_fileName is attached, and both loops stop. A null m_fileName never
        // matches.
        boolean attached = false;
        BookImpl book = bookImpl();
        int i;
        for (i = 0; i < book.m_cache.getBookCount(); i++) {
            BookImpl book2 = book.m_cache.getBook(i);
            if (book2 == book)
                continue;
            
            int j;
            for (j = 0; j < book2.getBookListenerCount(); j++) {
                BookModel m = (BookModel) book2.getBookListener(j).getBookModel();
                if (m != null && m.getFileName() != null && m.getFileName().equals(m_fileName)) {
                    attach(m);
                    attached = true;
                    break;
                }
            }
            if (attached)
                break;
        }
        return attached;
    }

    // ===============================================
    
    public void addHyperlink(int iSheet, int iRow1, int iCol1, int iRow2, int iCol2, 
        String address, int flags, String tooltip) 
        throws com.f1j.util.AccessDeniedException, DataConflictException, com.f1j.util.InvalidArgumentException, F1Exception
    {
        getLock();
        try {
            // The sheet index is checked under the lock. An out-of-range index throws
            // InvalidArgumentException before the sheet is touched.
            checkSheet(iSheet).addHyperlink(iRow1, iCol1, iRow2, iCol2, address, flags, tooltip);
        } finally {
            releaseLock();
        }
    }
    
    public Hyperlink[] getHyperlinks(int iSheet) throws F1Exception {
        getLock();
        try {
            return checkSheet(iSheet).getHyperlinks();
        } finally {
            releaseLock();
        }
    }

  // hyperlinks

  public void removeHyperlink( Hyperlink hl )
  throws F1Exception
  {
    getLock();
    try
    {
      ((HyperlinkImpl) hl).getSheet().removeHyperlink( hl );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setHyperlinkBase( String base )
  {
    getLock();
    try
    {
      getBook().setHyperlinkBase( base );
    }
    finally
    {
      releaseLock();
    }
  }

  public String getHyperlinkBase()
  {
    getLock();
    try
    {
      return getBook().getHyperlinkBase();
    }
    finally
    {
      releaseLock();
    }
  }

  public Object getBookModel()
  {
    return this;
  }

  public void clearDrawingModel()
  {
    m_drawingModel = null;
  }

  //
  // Shape.
  //

  // Lazily creates the drawing model for the client view.
  public DrawingModelImpl getDrawingModelImpl()
  {
    // clearDrawingModel resets this, so the next call builds a new model.
    if ( m_drawingModel == null )
      m_drawingModel = new DrawingModelImpl( getSSView().getClientView() );

    return m_drawingModel;
  }

  // Access to the DrawingView's Selection.
  private com.f1j.drawing.Selection getDrawingSelection()
  {
    return getDrawingModelImpl().m_view.getSelection();
  }

  private int m_iLastTopRow = -1;
  private int m_iLastLeftCol = -1;
  private static void copySheetViewInfo( SheetViewInfo toSVI, SheetViewInfo fromSVI )
  {
    toSVI.copy( fromSVI );
  }

  public void setReportMode( short newMode, boolean runReport )
  throws Exception
  {
    setReportMode( newMode, runReport, this );
  }

  /**
   * Nothing changes unless the pending cell edit ends successfully. Each real mode switch swaps
   * the current sheet view state with the one saved at the previous switch, so design and preview
   * each keep their own selection and scroll position.
   */
  public void setReportMode( short newMode, boolean runReport, BookModel bookModel )
  throws Exception
  {
    getLock();
    try
    {
      if ( controller().endEdit( true, false ) )
      {
        // The view state is copied before changeModes runs, so what gets saved is the state from
        // before the switch.
        SheetViewInfo curSvi = m_ssView.getSheetViewInfo();
        SheetViewInfo newSvi = new SheetViewInfo( curSvi.m_sheet );
        copySheetViewInfo( newSvi, curSvi );
  
        int curTopRow = getTopRow();
        int curLeftCol = getLeftCol();
  
        short currentMode = getBook().getReportMode();
        short changedMode = changeModes( newMode, runReport, bookModel );
  
        // Preview without running the report counts as a switch even when the mode is unchanged.
        if ( changedMode != currentMode ||
             (changedMode == 0 && !runReport) )
        {
          // First switch: there is no saved state yet, so drawing selections are dropped and any
          // empty selection falls back to cell 0,0.
          if ( m_lastSheetViewInfo == null )
          {
            for ( int i=0; i < curSvi.m_selection.length; i++)
            {
              Selection sel = curSvi.m_selection[ i ];
              sel.clearDrawingSelection();
              if ( !sel.hasSelection() )
              {
                sel.setSelection( 0, 0 );
              }
            }
          }
          else // we've changed report mode to something before
          {
            // set the sheet view info to what it was during the last switch
            copySheetViewInfo( curSvi, m_lastSheetViewInfo );
            
            if ( selection().isDrawingSelection() )
            {
              getDrawingModelImpl().getView().updatePrivateState();
            }
            
            curSvi.modified();
            // scroll to the last top row and left col
            setTopRow( m_iLastTopRow );
            setLeftCol( m_iLastLeftCol );
          }
          
          // save the current sheet view info so we can re-use it later
          m_lastSheetViewInfo = newSvi;
          
          // save off the top row and left col
          m_iLastTopRow = curTopRow;
          m_iLastLeftCol = curLeftCol;
  
          selection().invalidateSelection();
        }
      }
    }
    finally
    {
      releaseLock();
    }
  }

  public void setReportDesignMode()
  {
    try
    {
      // Failures are swallowed, so callers get no signal when design mode could not be entered.
      setReportMode( (short) 1, false );
    }
    catch ( Exception ex )
    {}
  }

  public void setReportPreviewMode( boolean runReport )
  throws Exception
  {
    setReportMode( (short) 0, runReport );
  }

  public void setReportPreviewMode()
  throws Exception
  {
    // The report runs with caching only when every query already has cached data.
    setReportPreviewMode( hasCachedQueryData() );
  }

  public short getReportMode()
  {
    getLock();
    try
    {
      return getBook().getReportMode();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isReportModeDesign()
  {
    getLock();
    try
    {
      return getBook().isReportModeDesign();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isReportModePreview()
  {
    return ( getReportMode() == 0 );
  }

  public byte[] writeVTF()
  throws Exception
  {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    // Writes format version 8 under the book's real name.
    writeVTF( os, 8, ((BookImpl)getBook()).getRealName() );
    os.close();
    return os.toByteArray();
  }

  public void writeVTF( OutputStream os, int iVersion, String bookName )
  throws Exception
  {
    getLock();
    try
    {
      writeVTF( sheet(), os, iVersion, bookName );
    }
    finally
    {
      releaseLock();
    }
  }

  public TArea getSingleSelectedRange()
  throws F1Exception
  {
    boolean singleSelection;
    int row1;
    int col1;
    int row2;
    int col2;

    singleSelection = getSelectionCount() == 1;
    // With no selection or several selections, the result is the single active cell.
    row1 = singleSelection ? getSelStartRow() : getActiveRow();
    col1 = singleSelection ? getSelStartCol() : getActiveCol();
    row2 = singleSelection ? getSelEndRow() : row1;
    col2 = singleSelection ? getSelEndCol() : col1;
    return new TArea( row1, col1, row2, col2 );
  }

  /**
   * Returns null when the object is neither this controller nor known to the drawing.
   */
  public Object getAPIObject( Object internalObject )
  {
    Object model = null;

    if ( internalObject == m_ssController )
      model = this;
    else if ( hasDrawing() )
      model = getDrawing().getDrawingModelImpl().getAPIObject( internalObject );

    return model;
  }

  public PivotRangeModel getPivotRangeModel()
  {
    getLock();
    try
    {
      // Created lazily under the lock, so the first callers share one instance.
      if ( m_pivotRangeModel == null )
        m_pivotRangeModel = new PivotRangeModelImpl( this );
      
      return m_pivotRangeModel.getAPI();
    }
    finally
    {
      releaseLock();
    }
  }
  
  public PivotRange getSelectedPivotRange()
  {
    getLock();
    try
    {
      // Null when there is no pivot view or no pivot range is selected.
      PivotRangeImpl pivot = m_ssView.hasPivotRangeView() ? m_ssView.getPivotRangeView().getSelectedPivotRange() : null;
      
      return pivot == null ? null : pivot.getAPI();
    }
    finally
    {
      releaseLock();
    }
  }
  
  //
  // CLIPBOARD METHODS
  //

  // canEditCut, canEditCopy and canEditPaste can return whether
  // the current selection/state supports cut, copy, and paste.
  // For example canEditPaste could return true if there is
  // data on the clipboard that can be pasted and the current
  // selection is in a valid location of a sheet.
  //
  // These methods would be used to set the enabled status of
  // toolbar or menu items.
  //
  // The UI implementor would be responsible for updating the 
  // enabled status of these items.
  //
  public boolean canEditCut()
  {
    getLock();
    try
    {
      return action().canEditCut()
          || (hasDrawing() && getDrawing().canEditCut());
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean canEditCopy()
  {
    getLock();
    try
    {
      return action().canEditCopy()
          || (hasDrawing() && getDrawing().canEditCopy());
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean canEditPaste()
  {
    getLock();
    try
    {
      // Report-preview protection blocks every paste. A drawing paste also needs the sheet to
      // allow it.
      return !bookImpl().isProtectedForReportPreview()
          && (action().canEditPaste()
            || (sheet().isAllowed(1)
              && DrawingModelImpl.canEditPaste(m_drawingModel, getSSView().getAdapter().getClipboardAdapter()))
            || ClipboardData.canEditPaste(getSSView()));
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean canEditPasteSpecial()
  {
    getLock();
    try
    {
      return !bookImpl().isProtectedForReportPreview()
          && action().canEditPasteSpecial();
    }
    finally
    {
      releaseLock();
    }
  }

  // cancelClipboard can cancel a "live" clipboard after an editCut
  // operation.  For example, if you start an editCut and then change
  // your mind (perhaps you cut the wrong cells), you can restore
  // the system to its pre-editCut state.
  //
  // This method would typically be associated with the ESC key.
  //
  public void cancelClipboard()
  {
    getLock();
    try
    {
      action().cancelClipboard();
    }
    finally
    {
      releaseLock();
    }
  }

  // editCopy can be used to copy the selected range
  // to the clipboard.
  //  
  // After the user performs an "editCopy," he would expect to
  // be able to paste data into another of cell(s).
  //
  public void editCopy()
  throws SelectionException, F1Exception
  {
    getLock();
    try
    {
      // Note that the canEditCopy method is called first, this way we will
      // not throw a SelectionException if not needed and instead throw a more
      // significant exception.
      if ( action().canEditCopy() )
      {
        // The copy applies to the first selected area only, so several selected areas are
        // rejected.
        checkOnlyOneSelection();
  
        ClipboardData clipboard = new ClipboardData();

        clipboard.copy( getSSView() );
        getSSView().getAdapter().getClipboardAdapter().setContents( clipboard );
      
        Sheet sheet = sheet();
        TAreaConst selectedArea = selection().getAreaConst( 0 );
    
        sheet.editCopy( selectedArea.getRow1(),
                        selectedArea.getCol1(),
                        selectedArea.getRow2(),
                        selectedArea.getCol2() );
      }
      else if ( hasDrawing() && getDrawing().canEditCopy() )
      {
        // the shapes take the place of the cells and text copied before, which editPaste would take first
        action().cancelClipboard();
        getSSView().getAdapter().getClipboardAdapter().clearContents();
        getDrawing().editCopy();
      }
      else
        throw new SelectionException( SelectionException.eGeneric );
    }
    finally
    {
      releaseLock();
    }
  }

  // editCut can be used to cut the selected range
  // to the clipboard.
  //  
  // After the user performs an "editCut," he would expect to
  // be able to paste data into another of cell(s).
  //
  public void editCut()
  throws SelectionException, F1Exception
  {
    getLock();
    try
    {
      if ( action().canEditCut() )
      {
        checkOnlyOneSelection();
  
        ClipboardData clipboard = new ClipboardData();

        clipboard.cut( getSSView() );
        getSSView().getAdapter().getClipboardAdapter().setContents( clipboard );
      
        Sheet sheet = sheet();
        TAreaConst selectedArea = selection().getAreaConst( 0 );
    
        sheet.editCut(  selectedArea.getRow1(),
                        selectedArea.getCol1(),
                        selectedArea.getRow2(),
                        selectedArea.getCol2() );
        
        // The cache clipboard records the view the cut came from.
        bookImpl().m_cache.m_clipboard.setSSView( getSSView() );
      }
      else if ( hasDrawing() && getDrawing().canEditCut() )
      {
        com.f1j.mvc.UndoableEdit cutEdit = getUndoableShapeEdit(
          Resources.getResources( getBook().getGroup() ).getString( Resources.rscEditCut ) );
        action().cancelClipboard();
        getSSView().getAdapter().getClipboardAdapter().clearContents();
        getDrawing().editCut();
        getSSController().fireUndoableEdit( cutEdit );
      }
      else
        throw new SelectionException( SelectionException.eGeneric );
    }
    finally
    {
      releaseLock();
    }
  }

  private void pasteClipboard() throws com.f1j.util.InvalidStateException
  {
    // The undo edit is obtained before the paste and fired after it. It is null when the
    // controller does not want undo edits.
    UndoableEdit pasteEdit = getUndoableSheetEdit( 
      Resources.getResources( getBook().getGroup() ).getString( Resources.rscEditPaste ) );
    ClipboardString clipboardString = 
        getSSView().getAdapter().getClipboardAdapter().getContents( ClipboardDataFlavor.eStringFlavor );
    ClipboardData.paste( getSSView(), clipboardString.getText() );
    getSSController().fireUndoableEdit( pasteEdit );
  }
  
  // editPaste pastes the clipboard data at the active cell.
  public void editPaste()
  throws  AccessDeniedException,
          DataConflictException,
          SelectionException,
          F1Exception
  {
    editPaste( false );
  }

  // editPaste pastes the clipboard data at the active cell.
  public void editPaste( boolean transpose )
  throws  AccessDeniedException,
          DataConflictException,
          SelectionException,
          F1Exception
  {
    getLock();
    try
    {
      if ( bookImpl().isProtectedForReportPreview() )
        throw new AccessDeniedException( AccessDeniedException.eLockedCells );
      
      // The spreadsheet clipboard is tried first, then plain clipboard text, then drawing data.
      if ( action().isValidClipboardForEditPaste() )
        action().editPaste( transpose );
      else if ( ClipboardData.isValidClipboardForEditPaste( getSSView() ) )
        pasteClipboard();
      else if ( DrawingModelImpl.isValidClipboardForEditPaste( m_drawingModel, getSSView().getAdapter().getClipboardAdapter() ) )
      {
        com.f1j.mvc.UndoableEdit pasteEdit = getUndoableShapeEdit(
          Resources.getResources( getBook().getGroup() ).getString( Resources.rscEditPaste ) );
        getDrawing().editPaste();
        getSSController().fireUndoableEdit( pasteEdit );
      }
      else
        throw new ClipboardDataException();
    }
    finally
    {
      releaseLock();
    }
  }

  // editPaste with a paste type performs a paste special; a plain
  // clipboard only supports the transpose paste type.
  public void editPaste( short paste )
  throws  com.f1j.util.AccessDeniedException,
          DataConflictException,
          InvalidArgumentException,
          SelectionException,
          F1Exception,
          IllegalStateException
  {
    getLock();
    try
    {
      if ( bookImpl().isProtectedForReportPreview() )
        throw new AccessDeniedException( AccessDeniedException.eLockedCells );
      
      if ( action().isValidClipboardForEditPasteSpecial() )
      {
        UndoableEdit pasteEdit = getUndoableSheetEdit( 
          Resources.getResources( getBook().getGroup() ).getString( Resources.rscEditPasteSpecial ) );
        action().editPasteSpecial( paste );
        getSSController().fireUndoableEdit( pasteEdit );
      }
      else if ( action().isValidClipboardForEditPaste() )
        switch ( paste )
        {
          // Paste type 7 becomes a transposed plain paste. Any other type throws.
          case 7:
            editPaste( true );
            break;
            
          default:
            throw new InvalidStateException();
          }
      else if ( ClipboardData.isValidClipboardForEditPaste( getSSView() ) )
        pasteClipboard();
      else
        throw new ClipboardDataException();
    }
    finally
    {
      releaseLock();
    }
  }

  //
  // END CLIPBOARD METHODS
  //
  
  private UndoableEdit getUndoableSheetEdit( String editName )
  {
    return getSSController().wantsUndoableEdit() 
      ? UndoableEdit.getSheetEdit( getSSView(), editName )
      : null;
  }

  // Shapes cut or pasted get the drawing's step, as an inserted picture does: a sheet step shares
  // the drawing.
  private com.f1j.mvc.UndoableEdit getUndoableShapeEdit( String editName )
  {
    return getSSController().wantsUndoableEdit()
      ? com.f1j.drawing.UndoableEdit.getInsDelShapeEdit( getDrawingModelImpl().getView(), editName )
      : null;
  }

  public void closeDataSourceConnections()
  {
    getLock();
    try
    {
      bookImpl().closeDataSourceConnections();
    }
    finally
    {
      releaseLock();
    }
  }  

  public Range getRange( int row, int col, int row2, int col2 )
  {
    getLock();
    try
    {
      return sheetImpl().getRange( row, col, row2, col2 );
    }
    finally
    {
      releaseLock();
    }
  }

  public AutoFilter getAutoFilter()
  {
    getLock();
    try
    {
      return sheetImpl().getAutoFilter();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean hasAutoFilter()
  {
    getLock();
    try
    {
      return sheetImpl().hasAutoFilter();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isFiltering()
  {
    getLock();
    try
    {
      return sheetImpl().isFiltering();
    }
    finally
    {
      releaseLock();
    }
  }

  public void showAllData()
  throws F1Exception
  {
    getLock();
    try
    {
      sheetImpl().showAllData();
    }
    finally
    {
      releaseLock();
    }
  }
  
  public void setScreenResolution( int x, int y )
  {
    com.f1j.paint.PreferencesImpl.getPreferences( getBook().getGroup() ).getAPI().setScreenResolution( x, y );
  }
  
  public ReportParameterCollection getReportParameterCollection()
  {
    getLock();
    try
    {
      return getBook().getReportParameterCollection();
    }
    finally
    {
      releaseLock();
    }
  }
  
  public CallbackManager getCallbackManager()
  {
    return getBook().getCallbackManager();
  }
  
  private static void runReport( boolean isCaching, BookModel model )
  throws Exception
  {
    // The caching flag is reset and the callback manager is ended even when the refresh throws.
    // start is called before the try, so a failing start skips both.
    CallbackManager callbackManager = model.getCallbackManager();

    callbackManager.start( model );
    DataSourceCollection dsc = model.getDataSourceCollection();
    dsc.setCaching( isCaching );
    
    try
    {
      dsc.getDataSourceCollectionImpl().refresh();
    }
    finally
    {
      dsc.setCaching( false );
      callbackManager.end( model, false );
    }    
  }

  /**
   * Returns true when there is no collection, no sources or no queries. A single query without
   * cached data makes it false.
   */
  public boolean hasCachedQueryData()
  {
    DataSourceCollection dsc = getDataSourceCollection();  
    if ( dsc != null )
    {
      Source[] sources = dsc.get();
      if ( sources != null )
      {
        for ( int i=0; i < sources.length; i++ )
        {
          Source source = sources[ i ];
          DataQuery[] queries = source.getDataQueryCollection().get();
          if ( queries != null )
          {
            for ( int j=0; j < queries.length; j++ )
            {
              if ( !queries[ j ].isCachedData() )
                return false;
            }
          }
        }
        return true;
      }
    }
    return true;
  }
  
  /**
   * The book's mode is set before any report work, so the work runs in the new mode. Preview
   * reruns the report when the mode changes, when runReport is false, or when some query lacks
   * cached data.
   */
  private short changeModes( short newMode, boolean runReport, BookModel model )
  throws Exception
  {
    BookImpl bookImpl = (BookImpl)getBook();
    short oldMode = bookImpl.getReportMode();
    bookImpl.setReportMode( newMode );
    
    try
    {
      switch ( newMode )
      {
        case 0:
          if ( oldMode != newMode || !runReport || !hasCachedQueryData() )
            runReport( runReport, model );
          break;

        case 1:
          if ( oldMode != newMode )
            ((BookImpl)getBook()).setDesignMode();
          break;
      }
      return newMode;
    }
    catch ( Exception ex )
    {
      // Only a real change is undone. The mode is set to newMode again so the nested setReportMode
      // sees a switch from newMode back to oldMode. Errors from that revert are dropped and the
      // first exception is rethrown.
      if ( oldMode != newMode )
      {
        bookImpl.setReportMode( newMode );
        // switch the mode back to the old one
        try
        {
          setReportMode( oldMode, runReport );
        }
        catch (Exception ex1 ) {}
      }
      throw ex;
    }
  }
  
  /**
   * Writes a zip with the design-mode sheet (.vts), an optional Excel template, the parameters
   * (.rop), an optional .guid and every relatively referenced XSLT file.
   */
  private void writeVTF( Sheet sheet, OutputStream os, int iVersion, String bookName )
  throws Exception
  {
    BookImpl bookImpl = (BookImpl)getBook();

    ZipFile zFile = new ZipFile( os );
    // The count is saved so that the temporary mode round trip does not leave the book marked as
    // modified.
    long modifiedCount = bookImpl.getModifiedCount();
    short currentMode = getReportMode();
    
    // The .vts is written in design mode
    if ( currentMode != 1 )
      setReportDesignMode();

    ByteArrayOutputStream bosVTS;
    try
    {
      bosVTS = new ByteArrayOutputStream();
      bookImpl.write( sheet, bosVTS, new WriteParams().setInVTF(true) );
      bosVTS.close();
    }
    finally
    {
      // make sure we switch back to preview mode
      if ( currentMode != 1 )
      {
        try
        {
          setReportPreviewMode();
        }
        catch ( F1Exception ex )
        {
          F1Exception f1Ex = ex;
          
          // These error codes from switching back are ignored, and the write goes on. Any other
          // code is rethrown after the count is restored.
          switch ( f1Ex.getError() )
          {
            case 76:
            case 92:
            case 99:
              f1Ex = null;
              break;

            default:
              break;
          }
          if ( f1Ex != null )
            throw f1Ex;
        }
        finally
        {
          bookImpl.setModifiedCount( modifiedCount );
        }
      }
    }

    int i = bookName.lastIndexOf( '.' );

    // Only a dot after the first character ends the base name. For example, "sales.vts" gives
    // "sales", while ".vts" is kept whole.
    if ( i > 0 )
      bookName = bookName.substring( 0, i );

    // The .vts
    ByteArrayInputStream is = new ByteArrayInputStream( bosVTS.toByteArray() );
    zFile.addFile( bookName + ".vts", is );
    is.close();

    // The .vts.xls (if there is one)
    if ( bookImpl.getExcelTemplate( true ) != null )
    {
      InputStream tIS = null;

      try
      {
        // A template that cannot be opened is skipped, and the archive is written without it.
        tIS = ARL.getJavaInputStream( bookImpl.getWorkingFile(), bookImpl.getExcelTemplate( true ) );
      }
      catch ( Exception e )
      {
        /* not found, doesn't matter */
      }

      if ( tIS != null )
      {
        try
        {
          zFile.addFile( bookName + ".vts.xls", tIS );
        }
        finally
        {
          tIS.close();
        }
      }
    }

    // The .rop
    ByteArrayOutputStream bosRop = new ByteArrayOutputStream();
    
    writeParametersFile( bosRop, (short)iVersion );

    bosRop.close();

    is = new ByteArrayInputStream( bosRop.toByteArray() );
    zFile.addFile( bookName + ".rop", is );
    is.close();

    // The .guid
    String callbackName = getCallbackManager().getCallbackName();
    // The .guid entry is written only when no callback name is set. Its text joins the time, UI
    // locale, user name and book name, encoded with the platform default charset.
    if ( callbackName == null || callbackName.length() == 0 )
    {
      String guidSource = (new StringBuffer( String.valueOf( 
        System.currentTimeMillis() + bookImpl.getGroup().getUILocale() ) ) ).append( 
        bookImpl.getGroup().getUserName() ).append( bookName ).toString();
  
      ByteArrayOutputStream osGUID = new ByteArrayOutputStream();
  
      osGUID.write( guidSource.getBytes() );
      osGUID.close();
      is = new ByteArrayInputStream( osGUID.toByteArray() );
      zFile.addFile( bookName + ".guid", is );
      is.close();
    }
    
    // The embedded xsl files
    StringArray xsltPaths = new StringArray();
    // Duplicates are disabled so a stylesheet shared by several ranges or queries is added to the
    // archive once.
    xsltPaths.setAllowDuplicates( false );
    Source[] sources = getDataSourceCollection().get();

    if ( sources != null )
    {                  
      for ( int i2=0; i2 < sources.length; i2++ )
      {
        Source source = sources[ i2 ];
        DataRange[] ranges = source.getDataRanges();
        collectXSLTPaths( xsltPaths, ranges );
        DataQuery[] queries = source.getDataQueryCollection().get();
        if ( queries != null )
        {
          for ( int i3=0; i3 < queries.length; i3++ )
          {
            DataQuery query = queries[ i3 ];
            ranges = query.getDataRanges();
            collectXSLTPaths( xsltPaths, ranges );
          }
        }
      }
    }
    int count = xsltPaths.getSize();

    if ( count > 0 )          
    {
      ARL arl;
      ARL wfArl = bookImpl.getWorkingFile();
      
      for ( int i2=0; i2 < count; i2++ )
      {
        String xsltPath = xsltPaths.getString( i2 );
        arl = ARL.getARL( new File( xsltPath ) );
        
        // Only relative paths are embedded. They resolve against the working file, or become
        // absolute when there is none. The zip entry keeps the path as stored.
        if ( arl.isRelative() )
        {
          arl = wfArl == null ? arl.getAbsoluteARL() : wfArl.resolve( arl );
          zFile.addFile( xsltPath, arl.getJavaInputStream() );
        }
      }
    }
    zFile.close();
  } // writeVTF

  private void collectXSLTPaths( StringArray paths, DataRange[] ranges )
  {
    // Null range arrays and ranges without a document path add nothing.
    if ( ranges != null )
    {                  
      for ( int i=0; i < ranges.length; i++ )
      {
        DataRange range = ranges[ i ];
        String docPath = range.getXSLTDocument().getDocumentPath();
        if ( docPath != null )
          paths.add( docPath );
      }
    }
  }
  
  public void copySheet( int index, Range range )
  throws F1Exception
  {
    getLock();
    try
    {
      // An index equal to the sheet count is allowed and appends the copies at the end.
      if ( index != book().getSheetCount() )
        checkSheet( index );

      Sheet activeSheet = range.getSheet( 0 );
      Sheet[] sheets = new Sheet[ range.getSheetCount() ];
      
      for ( int i=0; i < range.getSheetCount(); i++ )
        sheets[ i ] = range.getSheet( i );
        
      // Sorting by sheet number makes the copies keep workbook order, whatever order the range
      // lists its sheets in.
      Helpers.sort( sheets, new com.f1j.util.Helpers.Comparator() 
        {
          public int compare( Object o1, Object o2 )
          {
            return ((Sheet)o1).getSheetNumber() - ((Sheet)o2).getSheetNumber();
          }
        }
      );
      
      int activeIndex = 0;
      
      // Copying in reverse to the same index puts each earlier sheet in front of the later ones.
      // For example, sheets 2, 5 and 7 copied at index 0 end up at 0, 1 and 2 in that order.
      for ( int i = sheets.length; i-- > 0; )
      {
        Sheet mySheet = sheets[ i ];
        book().copySheet( index, mySheet );
        if ( mySheet == activeSheet )
          activeIndex = i;
      }
      
      // The copy of the range's first sheet becomes active, and all copies end up selected.
      setSheet( index + activeIndex );
      for ( int i=0; i < sheets.length; i++ )
        setSheetSelected( index + i, true );
    }
    finally
    {
      releaseLock();
    }
  }
  
  public void checkForUnsupportedDataSources()
  throws F1Exception
  {
    getLock();
    try
    {
      bookImpl().checkForUnsupportedDataSources();
    }
    finally
    {
      releaseLock();
    }
  }  


    /**
     * The drawing layer's model under the spreadsheet package's interface: every call goes to
     * the drawing model's own API.
     */
    private static final class DrawingModelAPI implements DrawingModel {
        private final com.f1j.drawing.DrawingModel m_api;

        DrawingModelAPI(com.f1j.drawing.DrawingModel api) {
            m_api = api;
        }

        public com.f1j.drawing.ShapeRange getSelectedShapes() {
            return m_api.getSelectedShapes();
        }

        public boolean canEditCut() {
            return m_api.canEditCut();
        }

        public boolean canEditCopy() {
            return m_api.canEditCopy();
        }

        public void editCut() throws F1Exception {
            m_api.editCut();
        }

        public void editCopy() throws F1Exception {
            m_api.editCopy();
        }

        public void editPaste() throws F1Exception {
            m_api.editPaste();
        }

        public com.f1j.drawing.DrawingModelImpl getDrawingModelImpl() {
            return m_api.getDrawingModelImpl();
        }

        public boolean isDrawingMode() {
            return getDrawingModelImpl().isDrawingMode();
        }

        public com.f1j.drawing.EShape getDrawingModeType() {
            return isDrawingMode() ? com.f1j.drawing.ShapeTypes.eAutoShape : null;
        }

        public com.f1j.drawing.EAutoShape getDrawingModeShape() {
            short shape = getDrawingModelImpl().getDrawingModeShape();
            if (!isDrawingMode() || shape < 0)
                return null;
            try {
                return com.f1j.drawing.Helpers.getEAutoShape(shape);
            } catch (com.f1j.util.InvalidArgumentException e) {
                return null;
            }
        }

        public void drawShape(com.f1j.drawing.EAutoShape shape) throws F1Exception {
            com.f1j.drawing.Controller controller = getDrawingModelImpl().m_dgController;
            if (controller == null || shape == null)
                throw new com.f1j.util.InvalidArgumentException();
            controller.drawShape(shape.getValue());
        }

        public void cancelDrawingMode() {
            com.f1j.drawing.Controller controller = getDrawingModelImpl().m_dgController;
            if (controller != null)
                controller.cancelDrawingMode();
        }

        public void clearSelection() {
            com.f1j.drawing.View view = getDrawingModelImpl().m_view;
            if (view != null && view.getSelection() != null)
                view.getSelection().clearSelection();
        }

        public void setSelection(com.f1j.drawing.Shape shape) throws F1Exception {
            com.f1j.drawing.View view = getDrawingModelImpl().m_view;
            if (view == null || view.getSelection() == null || shape == null)
                throw new com.f1j.util.InvalidArgumentException();
            view.getSelection().setSelection(com.f1j.drawing.ShapeImpl.fromShape(shape), (short) 0);
        }

        public com.f1j.drawing.Shape addPicture(java.io.InputStream in, com.f1j.drawing.ShapeAnchor anchor) throws F1Exception {
            com.f1j.drawing.ClientView clientView = getDrawingModelImpl().getClientView();
            if (clientView == null || in == null)
                throw new com.f1j.util.InvalidArgumentException();
            com.f1j.drawing.DrawingImpl dg = clientView.getActiveDrawing();
            dg.getClient().checkAllowNewShapes();
            com.f1j.drawing.PictureImpl picture = new com.f1j.drawing.PictureImpl(dg, dg.getClient().getClientAnchor(null, anchor));
            picture.initProperties();
            picture.initFromOldObj(in);
            if (((ClientAnchorImpl) picture.getClientAnchorReadOnly()).m_bDontSize)
                picture.toOriginalSize();
            dg.addShape(picture);
            invalidateView();
            return picture.getAPI();
        }

        public void groupShapes(com.f1j.drawing.ShapeRange shapes) throws F1Exception {
            com.f1j.drawing.GroupHelper helper = new com.f1j.drawing.GroupHelper();
            select(com.f1j.drawing.ShapeRangeImpl.fromShapeRange(shapes).groupShapes(helper), null);
        }

        public void ungroupShapes(com.f1j.drawing.ShapeRange shapes) throws F1Exception {
            com.f1j.drawing.GroupHelper helper = new com.f1j.drawing.GroupHelper();
            com.f1j.drawing.ShapeRangeImpl.fromShapeRange(shapes).ungroupShapes(helper);
            select(null, helper);
        }

        public void regroupShapes(com.f1j.drawing.ShapeRange shapes) throws F1Exception {
            com.f1j.drawing.GroupHelper helper = new com.f1j.drawing.GroupHelper();
            select(com.f1j.drawing.ShapeRangeImpl.fromShapeRange(shapes).regroupShapes(helper), null);
        }

        /** Selects the group made, or else the shapes the helper moved, and repaints the drawing. */
        private void select(com.f1j.drawing.ShapeImpl group, com.f1j.drawing.GroupHelper helper) throws F1Exception {
            com.f1j.drawing.View view = getDrawingModelImpl().m_view;
            com.f1j.drawing.Selection sel = view == null ? null : view.getSelection();
            if (sel != null) {
                sel.clearSelection();
                if (group != null)
                    sel.addSelection(group, (short) 0);
                else
                    for (int i = 0; i < helper.getShapeCount(); i++)
                        sel.addSelection(helper.getShape(i), (short) 0);
            }
            invalidateView();
        }

        private void invalidateView() {
            com.f1j.drawing.View view = getDrawingModelImpl().m_view;
            if (view != null) {
                view.invalidateLayout();
                view.invalidate();
            }
        }
    }
}
