package com.f1j.ss;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;

/**
 * Every public setter takes the book lock and releases it in a finally block, so an exception
 * never leaves the lock held. Most argument checks run before the lock is taken.
 */
public class BookModelImpl implements BookModel {

 /**
  * Not written by Java serialization.
  */
 transient View m_ssView;
 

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
    setSelection(0, sa.getCol1(), 1073741823, sa.getCol2(), 0, sa.getCol1(), true);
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

 public RangeRef setTabbedText(int r, int c, boolean horizontal, String text) throws F1Exception {

  Helpers.checkRowAndCol(r, c);

  getLock();

  try {

   SheetImpl sImpl = sheetImpl();

   RangeRef rr = new RangeRef(r, c, sImpl);

   // The horizontal flag and its negation choose the direction the text is laid out in. The
   // returned reference is the single start cell, not the area the text fills.
   sImpl.setClipText(text, rr, horizontal, !horizontal);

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
 
}
