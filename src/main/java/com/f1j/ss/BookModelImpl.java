package com.f1j.ss;

import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;
import com.f1j.util.F1PrintException;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Group;
import com.f1j.util.InvalidStateException;
import com.f1j.util.JobListener;
import com.f1j.util.UnsupportedFeatureException;

/**
 * Implementation of the book data model.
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
   		releaseLock();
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
   	getLock();
   	try
   	{
      m_ssView.saveViewInfo();
      m_ssView.attach(model.getBook());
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
   	try
   	{
      // The target's getBookModelImpl result must be a BookModelImpl, or the cast throws
      // ClassCastException.
      m_ssView.copyAll(((BookModelImpl)target.getBookModelImpl()).m_ssView);
   	}
   	finally
   	{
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
      Helpers.checkRowsAndCols(row1, col1, rowCount, colCount);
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
      Helpers.checkRowsAndCols(row1, col1, rowCount, colCount);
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
         action().copyRange(srcArea, destArea, (short) 6,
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
     transient FormatBuffer m_apiCharBuffer = new FormatBuffer();

     /**
      * Range object used in API functions.
      */

    transient  RangeImpl m_apiRange;
    
    // Control class implementation.
   transient View m_ssView;
   transient Controller m_ssController;

   transient String m_fileName;
}
