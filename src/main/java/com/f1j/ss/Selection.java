package com.f1j.ss;

import com.f1j.drawing.ClientSelection;
import com.f1j.drawing.ShapeImpl;
import com.f1j.paint.RTree;
import com.f1j.util.Const;
import com.f1j.util.F1Exception;
import com.f1j.util.FileReadingPermit;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;
import com.f1j.util.OnDemandFactory;
import com.f1j.util.SharedWithClient;

import java.io.Serializable;

/**
 * Cell selection of one sheet view: a list of areas with a current area (m_nCurArea), an anchor
 * and extent for that area, an active cell and an active anchor. Drawing and pivot selections hang
 * off it, and clients are notified through the book listener.
 */
public class Selection extends RangeImpl implements ClientSelection, Serializable {

         /**
          * invalidateSelection only notifies clients while this is 0.
          * Raise it with beginNoNotify to batch several changes into one notification.
          */
         private int m_nNoNotify = 0;
         /**
          * Set while notifications are suppressed and a change happened; endNoNotify(true) sends
          * one notification for all of them.
          */
         private boolean m_bNeedsNotified = false;

         /**
          * disables the merged cell adjustments in fixup().
          */
         boolean m_bNoMergedCellFixups;

         /**
          * Temporary areas.
          * These are used just to reduce temporary variable creation.
          */
         TArea m_tmpArea1 = new TArea();
         TArea m_tmpArea2 = new TArea();
         /**
          * Index of the area that anchor and extent describe and that fixup() rewrites; it may
          * fall outside the area list, in which case fixup() only invalidates.
          */
         int m_nCurArea;
         private com.f1j.ss.RangeImpl m_activeRange;
         private final com.f1j.ss.TCell m_active = new TCell();
         final com.f1j.ss.TCell m_anchor = new TCell();
         // the corner of the current area opposite the anchor
         final com.f1j.ss.TCell m_extent = new TCell();
         /**
          * Separate from m_active so the active cell can sit on a merged cell's top left while
          * iteration in advanceActiveCell continues from the cell actually reached.
          */
         final com.f1j.ss.TCell m_activeAnchor = new TCell();
         // character positions of a text selection in the active cell, -1 if none
         int m_iTextSelectionStart = -1;
         int m_iTextSelectionEnd = -1;

         /**
          * Creates the drawing selection only when first asked for; getDrawingSelection triggers
          * creation only when the sheet has a drawing.
          */
         private final OnDemandFactory m_drawingSelectionFactory = new OnDemandFactory() {
             protected SharedWithClient createObject() {
                 return new com.f1j.drawing.Selection(com.f1j.ss.Selection.this);
             }

             protected boolean isBorrowed() {
                 return false;
             }
         };
         private com.f1j.ss.RangeImpl m_extraRange;
         final transient SheetViewInfo m_sheetViewInfo;
         private com.f1j.ss.pivot.Selection m_pivotRangeSelection;

         public RangeImpl getExtraRange() {
             return m_extraRange;
         }

         /**
          * The extra range is cleared before the superclass handles the hook removal.
          */
         void onClearControllingHook() {
             checkNeedsHooked();
             m_extraRange.clear();
             super.onClearControllingHook();
         }

         public boolean hasTextSelection(Sheet sheet) {
             return m_iTextSelectionStart >= 0 && m_iTextSelectionEnd >= 0 &&
                 canDoTextSelection(sheet) == 0;
         }

         /**
          * Returns 0 when a text selection is possible: exactly one single-cell area, no header
          * selected, and the cell holds text. Any other case returns error code 35, which the text
          * selection accessors raise as an exception.
          */
         int canDoTextSelection(Sheet sheet) {
             if(!hasSelection()
                 || (isAnyHeaderSelected()) || getAreaCount() > 1)
                 return 35;

             TAreaConst area = getAreaConst(0);

             if(area.getNrCols() != 1 || area.getNrRows() != 1)
                 return 35; // not a single cell

             Cell cell = sheet.getCell(area.getRow1(), area.getCol1());

             if(cell == null || !cell.isText())
                 return 35; // non-text content

             return 0; // OK, cell selection on text content cell
         }

         public void add(int row, int col) {
             // A one-cell area whose anchor, extent, active cell and active anchor are all the
             // same cell.
             add(row, col, row, col, row, col, row, col);
         }

         public void add(int row1, int col1, int row2, int col2) {
             // The active cell and the active anchor become the first corner of the area.
             add(row1, col1, row2, col2, row1, col1, row1, col1);
         }

         public void add(TAreaConst area) {
             add(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
         }

         /**
          * instead of setActiveCell, to be called only by selection-building code.
          * If the wanted area doesn't contain the cell, the selection is reset to the first cell.
          */
         void setActiveCellDirect(int activeRow, int activeCol, int wantedArea, FileReadingPermit permit) {
             // Any change of the active cell drops the text selection.
             m_iTextSelectionStart = m_iTextSelectionEnd = -1;
             m_nCurArea = wantedArea;

             // With no areas yet, the anchor and extent start at the active cell itself. Otherwise
             // the cell must lie in the wanted area.
             if (getAreaCount() == 0 || getArea().contains(activeRow, activeCol)) {
                 // the current area contains or soon will contain the new active cell
                 calculateAnchorAndExtent(activeRow, activeCol);
                 m_active.set(activeRow, activeCol);
                 m_activeRange.setArea(0, m_active);
                 m_activeAnchor.set(activeRow, activeCol);
                 invalidateSelection();
                 return;
             }

             // Falls back to a single cell at 0,0; the recursive call then takes the branch above,
             // so it ends after one step.
             clearAreasDirect(permit);
             addAreaDirect(0, 0, 0, 0, permit);
             setActiveCellDirect(0, 0, 0, permit);

         }

         public void add(int anchorRow, int anchorCol, int extentRow, int extentCol, int activeRow, int activeCol, int activeAnchorRow, int activeAnchorCol) {
             // Only this overload clears the drawing selection; the shorter overloads all route
             // through it.
             clearDrawingSelection(); // selecting cells drops any drawing selection

             // running out of memory on a huge selection is ignored
             try {
                 setActive(activeRow, activeCol);
                 m_anchor.set(anchorRow, anchorCol);
                 m_extent.set(extentRow, extentCol);
                 m_activeAnchor.set(activeAnchorRow, activeAnchorCol);

                 // Row mode widens the new area to whole rows before it is stored.
                 fixup(m_anchor, m_extent);

                 // The new area is appended, so its index is the old count, and fixup() rebuilds
                 // exactly that area.
                 m_nCurArea = getAreaCount();
                 super.add(m_anchor, m_extent);
                 fixup();
             }
             catch (OutOfMemoryError e) {
             }
         }

         // check if selection is a single cell or exactly one merged cell
         public boolean isSingleCell() {

             if (getAreaCount() == 1) {
                 com.f1j.ss.TAreaConst area = getAreaConst(0);

                 if (area.isSingleCell())
                     return true;

                 // Otherwise the area also counts as a single cell if it
                 // corresponds exactly to a merged area.
                 if (m_sheetViewInfo.m_sheet instanceof SheetImpl) {
                     SheetImpl sheet = (SheetImpl) m_sheetViewInfo.m_sheet;
                     // The iterator yields merged areas overlapping the selection; the area counts
                     // as a single cell only on an exact match.
                     RTree.Iterator at = sheet.getMergedCellsIterator(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
                     try {
                         while (at.next())
                             if (((AreaAnchor) at.get()).equals(area))
                                 return true;
                     }
                     finally {
                         // The iterator is released even when the loop returns early.
                         at.release();
                     }
                 }
             }

             return false;
         }

         // Subfunction to advance the row by step skipping hidden rows
         private int addVisibleRow(TCell cell, int step) {
             // Steps once, then keeps stepping over hidden rows. The result may be -1 or past
             // 1073741823, and callers treat that as having left the area.
             int row = cell.addRow(step);
             while (row >= 0 && row <= SheetImpl.kMaxRow &&
                 m_sheetViewInfo.m_sheet.isRowHidden(row))
                 row = cell.addRow(step);
             return row;
         }

         // Subfunction to advance the col by step skipping hidden cols
         private int addVisibleCol(TCell cell, int step) {
             int col = cell.addCol(step);
             // Same as addVisibleRow, with the column bound 32767.
             while (col >= 0 && col <= SheetImpl.kMaxCol &&
                 m_sheetViewInfo.m_sheet.isColHidden(col))
                 col = cell.addCol(step);
             return col;
         }

         /**
          * figure out the new active cell. When the end of an area is reached,
          * move on to the next area if any.
          *
          * @param arrow  if true then move along the row first, otherwise down the column first
          * @param bak  if true then move backwards
          */
         public void advanceActiveCell(boolean arrow, boolean bak) {
             // All changes made here produce at most one notification, sent in the finally block.
             beginNoNotify();
             try {
                 Sheet sheet = m_sheetViewInfo.m_sheet;
                 SheetImpl sheetImpl = null;
                 TArea merge = null;
                 Book book = sheet.getBook();
                 // Iteration starts from the active anchor rather than the active cell, which may
                 // have been moved to the top left of a merged cell.
                 TCell c = new TCell(m_activeAnchor);
                 int oldCurArea = m_nCurArea;

                 if (sheet instanceof SheetImpl) {
                     sheetImpl = (SheetImpl) sheet;
                     merge = sheetImpl.getMergedCell(c.m_nRow, c.m_nCol);
                 }

                 // create the area where we're iterating
                 TArea selArea = new TArea(getArea());

                 // a single (or single merged) cell selection iterates over the whole sheet
                 boolean bMark = true;
                 // With one single or merged cell selected, Tab (and Enter when it moves down)
                 // walks the whole sheet. bMark=false then changes how merged cells are landed on
                 // below.
                 if ((selArea.isSingleCell() || (merge != null && selArea.equals(merge))) &&
                     (getAreaCount() == 1) && (arrow || m_sheetViewInfo.m_bEnterMovesDown)) {
                     selArea.set(0, 0, SheetImpl.kMaxRow, SheetImpl.kMaxCol);
                     bMark = false;
                 }

                 // Whole rows or whole columns are clamped to the scrollable range, so the walk
                 // stays within the view limits instead of covering all 32768 columns.
                 if (selArea.isWholeRows()) {
                     selArea.setCols(m_sheetViewInfo.getMinScrollCol(), m_sheetViewInfo.m_nMaxCol);
                 }
                 if (selArea.isWholeCols()) {
                     selArea.setRows(m_sheetViewInfo.getMinScrollRow(), m_sheetViewInfo.m_nMaxRow);
                 }

                 // Keeps the start cell inside the area; the loop stops when it returns to
                 // lastCell.
                 selArea.putCellInRange(c);

                 TCell lastCell = new TCell(c);
                 boolean lockedCols = false;
                 boolean lockedRows = false;
                 boolean protection = m_sheetViewInfo.m_sheet.isProtected();
                 RangeRef tsca = m_sheetViewInfo.m_sheet.getActiveRange();
                 if (protection) {
                     // handle cases of all rows or all columns are locked
                     if (lockedCols = ((SheetImpl) m_sheetViewInfo.m_sheet).m_colInfo.allLocked(((SheetImpl) m_sheetViewInfo.m_sheet).m_book)) {
                         int firstRow = selArea.getRow1();
                         if (firstRow < c.getRow())
                             firstRow = c.getRow();
                         if (firstRow < tsca.getRow2())
                             firstRow = tsca.getRow2();
                         while (selArea.getRow2() > firstRow) {
                             RCInfoItem rci = m_sheetViewInfo.m_sheet.getRowInfo(selArea.getRow2());
                             if (!rci.getFormat().m_bLocked)
                                 break;
                             // getFirstRC is the first row of the run sharing this row's info, so
                             // the trim skips the whole run at once.
                             selArea.setRow2(rci.getFirstRC() - 1);
                             if (selArea.getRow2() < firstRow) {
                                 selArea.setRow2(firstRow);
                             }
                         }
                     }
                     // Mirror of the trim above for columns, used when every row is locked.
                     if (lockedRows = ((SheetImpl) m_sheetViewInfo.m_sheet).m_rowInfo.allLocked((BookImpl) book)) {
                         int firstCol = selArea.getCol1();
                         if (firstCol < c.getCol())
                             firstCol = c.getCol();
                         if (firstCol < tsca.getCol2())
                             firstCol = tsca.getCol2();
                         while (selArea.getCol2() > firstCol) {
                             RCInfoItem cci = m_sheetViewInfo.m_sheet.getColInfo(selArea.getCol2());
                             if (!cci.getFormat().m_bLocked)
                                 break;
                             selArea.setCol2(cci.getFirstRC() - 1);
                             if (selArea.getCol2() < firstCol) {
                                 selArea.setCol2(firstCol);
                             }
                         }
                     }
                 }

                 // Each pass moves one cell. The loop leaves on a full cycle back to lastCell, or
                 // on an acceptable cell; continue goes on to the next cell.
                 do {
                     if (bak) {
                         // In reverse at the area's top left, the walk wraps to the previous area,
                         // or to the end of the same area when there is only one.
                         if (c.equals(selArea.getRow1(), selArea.getCol1())) { // at the beginning

                             // try picking a new area
                             if (getAreaCount() > 1) {
                                 // Wraps from area 0 to the last area.
                                 if (--m_nCurArea < 0)
                                     m_nCurArea = getAreaCount() - 1;

                                 // update our iteration box
                                 selArea.copy(getArea());

                                 // careful, might have both phantom directions
                                 if (selArea.isWholeRows()) {
                                     selArea.setCols(m_sheetViewInfo.getMinScrollCol(), m_sheetViewInfo.m_nMaxCol);
                                 }
                                 if (selArea.isWholeCols()) {
                                     selArea.setRows(m_sheetViewInfo.getMinScrollRow(), m_sheetViewInfo.m_nMaxRow);
                                 }
                             }

                             // we'll want to start at the end of the new area
                             c.set(selArea.getRow2(), selArea.getCol2());
                         } else if (arrow) {
                             // Moves left and wraps to the previous row's last column; from the
                             // first row it wraps to the bottom row.
                             if (addVisibleCol(c, -1) < selArea.getCol1()) {
                                 c.setCol(selArea.getCol2());
                                 if (addVisibleRow(c, -1) < selArea.getRow1()) {
                                     c.setRow(selArea.getRow2());
                                 }
                             }
                         } else {
                             // Moves up and wraps to the previous column's bottom.
                             if (addVisibleRow(c, -1) < selArea.getRow1()) {
                                 c.setRow(selArea.getRow2());
                                 if (addVisibleCol(c, -1) < selArea.getCol1()) {
                                     c.setCol(selArea.getCol2());
                                 }
                             }
                         }
                     } else {
                         // not back
                         if (c.equals(selArea.getRow2(), selArea.getCol2())) { // at the end

                             if (getAreaCount() > 1) {
                                 // Wraps from the last area to area 0.
                                 if (++m_nCurArea == getAreaCount())
                                     m_nCurArea = 0;

                                 // update our iteration box
                                 selArea.copy(getArea());

                                 // careful, might have both phantom directions
                                 if (selArea.isWholeRows()) {
                                     selArea.setCols(m_sheetViewInfo.getMinScrollCol(), m_sheetViewInfo.m_nMaxCol);
                                 }
                                 if (selArea.isWholeCols()) {
                                     selArea.setRows(m_sheetViewInfo.getMinScrollRow(), m_sheetViewInfo.m_nMaxRow);
                                 }
                             }

                             // we'll want to start at the beginning of the new area
                             c.set(selArea.getRow1(), selArea.getCol1());
                         } else if (arrow) { // move right, reverse at end of row
                             // For example, in area B2:C3 starting at C2, the column passes C, so
                             // the cell goes back to B and moves down to B3.
                             if (addVisibleCol(c, 1) > selArea.getCol2()) {
                                 c.setCol(selArea.getCol1());
                                 if (addVisibleRow(c, 1) > selArea.getRow2()) {
                                     c.setRow(selArea.getRow1());
                                 }
                             }
                         } else // move down, go to top of next col
                         {
                             if (addVisibleRow(c, 1) > selArea.getRow2()) {
                                 c.setRow(selArea.getRow1());
                                 if (addVisibleCol(c, 1) > selArea.getCol2()) {
                                     c.setCol(selArea.getCol1());
                                 }
                             }
                         }
                     }

                     // break out when we get back where we started
                     if (c.compare(lastCell) == 0) {
                         break;
                     }

                     if (protection) {
                         // if the sheet is protected continue until
                         // you find an unlocked cell or return to lastCell.
                         Cell tmpCell = m_sheetViewInfo.m_sheet.getCell(c.getRow(), c.getCol());
                         if (tmpCell != null) {
                             // A locked cell that exists is skipped one step at a time.
                             if (tmpCell.getFormat().m_bLocked)
                                 continue;
                         } else {
                             // An empty cell whose default format is locked sits in a run of
                             // locked rows or columns. The walk jumps the whole run at once
                             // instead of stepping cell by cell. It never jumps past lastCell, so
                             // the cycle check above still ends the loop.
                             if ((lockedRows && lockedCols) || (m_sheetViewInfo.m_sheet.getTmpFormat(c.getRow(), c.getCol(), 2).m_bLocked)) {
                                 // skip over the run of locked rows/columns
                                 int newRow = c.getRow();
                                 int newCol = c.getCol();

                                 if (bak) {
                                     if (arrow) {
                                         if (newCol > tsca.getCol2() + 1) {
                                             // Reverse jump lands on the first column of the run.
                                             // It is kept after lastCell on lastCell's row and
                                             // past the active range's last column.
                                             newCol = sheetImpl.getColInfo(newCol).getFirstRC();
                                             if (newRow == lastCell.getRow() && c.getCol() > lastCell.getCol() && newCol <= lastCell.getCol())
                                                 newCol = lastCell.getCol() + 1;
                                             if (newCol <= tsca.getCol2())
                                                 newCol = tsca.getCol2() + 1;
                                         }
                                         if (newCol <= selArea.getCol1()) {
                                             newCol = selArea.getCol1();
                                             if (newRow > tsca.getRow2() + 1 && newRow > selArea.getRow1()) {
                                                 newRow = sheetImpl.getRowInfo(newRow).getFirstRC();
                                                 if (c.getRow() > lastCell.getRow() && newRow <= lastCell.getRow() && selArea.contains(lastCell))
                                                     newRow = lastCell.getRow() + 1;
                                                 if (newRow <= tsca.getRow2())
                                                     newRow = tsca.getRow2() + 1;
                                                 if (newRow < selArea.getRow1())
                                                     newRow = selArea.getRow1();
                                             }
                                         }
                                     } else {
                                         if (newRow > tsca.getRow2() + 1) {
                                             newRow = sheetImpl.getRowInfo(newRow).getFirstRC();
                                             if (newCol == lastCell.getCol() && c.getRow() > lastCell.getRow() && newRow <= lastCell.getRow())
                                                 newRow = lastCell.getRow() + 1;
                                             if (newRow <= tsca.getRow2())
                                                 newRow = tsca.getRow2() + 1;
                                         }
                                         if (newRow <= selArea.getRow1()) {
                                             newRow = selArea.getRow1();
                                             if (newCol > tsca.getCol2() + 1 && newCol > selArea.getCol1()) {
                                                 newCol = sheetImpl.getColInfo(newCol).getFirstRC();
                                                 if (c.getCol() > lastCell.getCol() && newCol <= lastCell.getCol() && selArea.contains(lastCell))
                                                     newCol = lastCell.getCol() + 1;
                                                 if (newCol <= tsca.getCol2())
                                                     newCol = tsca.getCol2() + 1;
                                                 if (newCol < selArea.getCol1())
                                                     newCol = selArea.getCol1();
                                             }
                                         }
                                     }
                                 } else {
                                     if (arrow) {
                                         if (newCol > tsca.getCol2()) {
                                             // Forward jump lands on the last column of the run,
                                             // just before lastCell when lastCell is ahead on the
                                             // same row.
                                             newCol = sheetImpl.getColInfo(newCol).getLastRC();
                                             if (newRow == lastCell.getRow() && c.getCol() < lastCell.getCol() && newCol >= lastCell.getCol())
                                                 newCol = lastCell.getCol() - 1;
                                         }
                                         if (newCol >= selArea.getCol2()) {
                                             newCol = selArea.getCol2();
                                             if (newRow > tsca.getRow2() && newRow > selArea.getRow1()) {
                                                 newRow = sheetImpl.getRowInfo(newRow).getLastRC();
                                                 if (c.getRow() < lastCell.getRow() && newRow >= lastCell.getRow() && selArea.contains(lastCell))
                                                     newRow = lastCell.getRow() - 1;
                                                 if (newRow > selArea.getRow2())
                                                     newRow = selArea.getRow2();
                                             }
                                         }
                                     } else {
                                         if (newRow > tsca.getRow2()) {
                                             newRow = sheetImpl.getRowInfo(newRow).getLastRC();
                                             if (newCol == lastCell.getCol() && c.getRow() < lastCell.getRow() && newRow >= lastCell.getRow())
                                                 newRow = lastCell.getRow() - 1;
                                         }
                                         if (newRow >= selArea.getRow2()) {
                                             newRow = selArea.getRow2();
                                             if (newCol > tsca.getCol2() && newCol > selArea.getCol1()) {
                                                 newCol = sheetImpl.getColInfo(newCol).getLastRC();
                                                 if (c.getCol() < lastCell.getCol() && newCol >= lastCell.getCol() && selArea.contains(lastCell))
                                                     newCol = lastCell.getCol() - 1;
                                                 if (newCol > selArea.getCol2())
                                                     newCol = selArea.getCol2();
                                             }
                                         }
                                     }
                                 }
                                 // The jumped-to cell is itself rechecked on the next pass. It is
                                 // not accepted directly.
                                 c.set(newRow, newCol);
                                 continue;
                             }
                         }
                     }

                     // Only SheetImpl knows merged cells; without one, this walk never accepts a
                     // cell and ends only on a full cycle.
                     if (sheetImpl == null) {
                         continue;
                     }

                     merge = sheetImpl.getMergedCell(c.getRow(), c.getCol());
                     // A merged cell is accepted only at one cell. When bMark is set, that cell is
                     // its top left. Otherwise it is the edge entered first in the direction of
                     // travel: the left or top edge going forward, the right or bottom edge going
                     // back. This keeps one stop per merge.
                     if (merge == null || (bMark ? c.equals(merge.getRow1(), merge.getCol1()) : (bak ? (arrow ? c.getCol() == merge.getCol2() : c.getRow() == merge.getRow2()) :
                         (arrow ? c.getCol() == merge.getCol1() : c.getRow() == merge.getRow1()))))
                         break;

                 }
                 while (true);

                 int wantedArea = m_nCurArea;
                 // The area changed, so the anchor and extent must describe the new current area.
                 if (wantedArea != oldCurArea) {
                     calculateAnchorAndExtent(c.getRow(), c.getCol());
                 }

                 // set the new active cell and explode the selection to match
                 if (!getArea().contains(c))
                     wantedArea = -1;
                 setActiveCell(c.getRow(), c.getCol(), wantedArea);
             }
             finally {
                 // The flag passed here sends the notification that was held back while the
                 // selection changed.
                 endNoNotify(true);
             }
         }

         /**
          * Without areas, the anchor and extent collapse onto the given cell. Otherwise they take
          * the current area's corners, so the original anchor corner is not kept.
          */
         private void calculateAnchorAndExtent(int row, int col) {
             if (getAreaCount() == 0) {
                 m_anchor.set(row, col);
                 m_extent.set(row, col);
             } else {
                 TAreaConst area = getArea();
                 m_anchor.set(area.getRow1(), area.getCol1());
                 m_extent.set(area.getRow2(), area.getCol2());
             }
         }

         public void clear() {
             clearAreas();
             clearHeaders();
             clearDrawingSelection();
             m_iTextSelectionStart = m_iTextSelectionEnd = -1;
         }

         public Selection clone(SheetViewInfo sheetViewInfo) {
         // The sheets are cleared on this selection before the copy is made.
         clearSheets();
         Selection p = new Selection(sheetViewInfo);
         // Copies with the book's null copy info and without notifying clients.
         p.silentCopy(this, sheetViewInfo.m_sheet.getBook().getNullCopyInfo());
         return p;
     }

     /**
      * Copies another selection without notifying clients.
      */
     public void silentCopy(Selection sel, com.f1j.util.CopyInfo stuff) {
         beginNoNotify();
         try {
             copy(sel, stuff);
         }
         finally {
             // Passes false, so a silent copy never notifies, even if changes were recorded.
             endNoNotify(false);
         }
     }

     boolean hasSelection() {
         return getAreaCount() > 0 || isAnyHeaderSelected() || isDrawingSelection();
     }

     public boolean extend(int newRow, int newCol) {
         boolean hasModified = false;
         Sheet sheet = m_sheetViewInfo.m_sheet;
         // 16384 must be allowed to select at all. If 1024 is allowed, locked cells may be chosen
         // too; otherwise the target cell must be unlocked.
         if (sheet.isAllowed(16384)) {
             if (sheet.isAllowed(1024)
                 || !sheet.isCellLocked(newRow, newCol)) {

                 // extend selection properly if not singular row or column
                 // and if extent is changing
                 if ((m_anchor.getCol() != 0 || m_extent.getCol() != SheetImpl.kMaxCol) && m_extent.getCol() != newCol) {
                     m_extent.setCol(newCol);
                     hasModified = true;
                 }
                 // extend selection properly if not singular row or column
                 // and if extent is changing
                 if ((m_anchor.getRow() != 0 || m_extent.getRow() != SheetImpl.kMaxRow) && m_extent.getRow() != newRow) {
                     m_extent.setRow(newRow);
                     hasModified = true;
                 }
                 // if changed, fixup the selection ranges
                 if (hasModified)
                     fixup();
                 // Returns true when extending is allowed, even if nothing changed.
                 return true;
             }
         }
         return false;
     }

     public int getActiveCol() {
         return m_active.m_nCol;
     }

     public com.f1j.ss.RangeImpl getActiveCellRange() {
         return m_activeRange;
     }

     public com.f1j.ss.TCellConst getActiveCellConst() {
         return m_active;
     }

     public int getActiveRow() {
         return m_active.m_nRow;
     }

     public int getActiveAnchorRow() {
         return m_activeAnchor.m_nRow;
     }

     public int getActiveAnchorCol() {
         return m_activeAnchor.m_nCol;
     }

     public BookListener getBookListener() {
         return m_sheetViewInfo != null ? m_sheetViewInfo.m_bookListener : null;
     }

     public int getCurArea() {
         return m_nCurArea;
     }

     public int getExtentCol() {
         return m_extent.m_nCol;
     }

     public int getExtentRow() {
         return m_extent.m_nRow;
     }

     public int getObjectCount() {
         return 0;
     }

     public TAreaConst getArea() {
         return getAreaConst(m_nCurArea);
     }

     public void getArea(TArea ret) {
         getArea(m_nCurArea, ret);
     }

     /**
      * Notifies clients only when the range is not busy. sharedCopy runs while busy and notifies
      * for itself.
      */
     protected void invalidate() {
         super.invalidate();
         if (!isBusy())
             invalidateSelection();
     }

     /**
      * notifies clients that the selection state has changed.
      */
     public void invalidateSelection() {
         notifyModified();
     }

     private void notifyModified() {
         // Inside a begin/endNoNotify bracket, the change is only recorded.
         if (m_nNoNotify == 0) {
             BookListener bookListener = getBookListener();
             if (bookListener != null)
                 bookListener.modified(256, 0);
         } else {
             m_bNeedsNotified = true;
         }
     }

     public void beginNoNotify() {
         // Calls nest. Only the outermost begin resets the pending flag, and only the matching
         // outermost end may send the notification.
         if (m_nNoNotify++ == 0)
             m_bNeedsNotified = false;
     }

     public void endNoNotify(boolean notifyIfNeeded) {
         if (--m_nNoNotify == 0) {
             if (notifyIfNeeded && m_bNeedsNotified)
                 notifyModified();
             m_bNeedsNotified = false;
         }
     }

     public boolean isCurWholeCols() {
         return getAreaConst(getCurArea()).isWholeCols();
     }

     public boolean isCurWholeRows() {
         return getAreaConst(getCurArea()).isWholeRows();
     }

     /**
      * check if there is just one selection and that is one whole row
      */
     public boolean isOneWholeRow() {
         return getAreaCount() == 1 && getAreaConst(0).getNrRows() == 1 && getAreaConst(0).isWholeRows();
     }

     public void offsetRows(int row0, int nAffectedRows, int nRowOffset) {
         // Whole-column anchor and extent stay fixed when rows are inserted or deleted; the active
         // cells always shift.
         if (!(m_anchor.getRow() == 0 && m_extent.getRow() == SheetImpl.kMaxRow)) {
             m_anchor.offsetRow(row0, nAffectedRows, nRowOffset);
             m_extent.offsetRow(row0, nAffectedRows, nRowOffset);
         }
         m_active.offsetRow(row0, nAffectedRows, nRowOffset);
         // The active cell range is kept at one area equal to m_active.
         m_activeRange.setArea(0, m_active);
         m_activeAnchor.offsetRow(row0, nAffectedRows, nRowOffset);
         super.offsetRows(row0, nAffectedRows, nRowOffset);
     }

     /**
      * Constructs / initializes a single Selection object, to start.
      */
     public Selection(SheetViewInfo sheetViewInfo) {
         // Belongs to the book's group, and so do the active and extra ranges.
         super(sheetViewInfo.m_sheet.getBook().getGroup());

         m_sheetViewInfo = sheetViewInfo;
         m_activeRange = new RangeImpl(getGroup());
         m_extraRange = new RangeImpl(getGroup());

         clearHeaders();
     }

     protected Selection(Selection src, com.f1j.util.CopyInfo g) {
         super(src, g);

         m_sheetViewInfo = (SheetViewInfo) Helpers.getDstCopy(src.m_sheetViewInfo, g);
     }

     public Mutable sharedNewInstance(com.f1j.util.CopyInfo g) {
         return new Selection(this, g);
     }

     /**
      * Used after areas were set directly. It makes area 0 current, its top left the anchor and
      * the active cell, and its opposite corner the extent.
      */
     private void fixupFromDirectSet() {
         m_nCurArea = 0;
         TAreaConst ac = getAreaConst(0);
         m_anchor.set(ac.getRow1(), ac.getCol1());
         m_extent.set(ac.getRow2(), ac.getCol2());
         setActive(m_anchor.m_nRow, m_anchor.m_nCol);
         m_activeAnchor.copy(m_anchor);
         fixup();
     }

     public void sharedCopy(Const src, com.f1j.util.CopyInfo g) {
         beginBusy();
         try {
             if (src instanceof Selection) {
                 Selection s = (Selection) src;
                 m_iTextSelectionStart = s.m_iTextSelectionStart;
                 m_iTextSelectionEnd = s.m_iTextSelectionEnd;
                 m_nCurArea = s.m_nCurArea;
                 // The ranges are cloned per copy info, so source and copy do not share them.
                 m_activeRange = Helpers.clone(s.m_activeRange, g);
                 m_active.copy(s.m_active);
                 m_anchor.copy(s.m_anchor);
                 m_extent.copy(s.m_extent);
                 m_activeAnchor.copy(s.m_activeAnchor);
                 m_extraRange = Helpers.clone(s.m_extraRange, g);
                 m_drawingSelectionFactory.copy(s.m_drawingSelectionFactory, g);
                 // The superclass copy comes after the fields, so any invalidate it raises sees
                 // consistent state.
                 super.sharedCopy(src, g);
                 m_pivotRangeSelection = (com.f1j.ss.pivot.Selection) Helpers.getDstCopy(s.m_pivotRangeSelection, g);
                 // Undo copies do not notify.
                 if (!g.isUndo())
                     notifyModified();
             } else {
                 super.sharedCopy(src, g);
                 // A copy from a plain range carries no cursor state, so it is derived from the
                 // first area.
                 fixupFromDirectSet();
             }
         }
         finally {
             endBusy();
         }
     }

     /**
      * sets the active cell and the active cell range, without notifying clients.
      */
     public void setActive(int touchRow, int touchCol) {
         m_active.set(touchRow, touchCol);
         // The active cell and the active cell range always move together.
         m_activeRange.setArea(0, m_active);
     }

     /**
      * put the active cell somewhere into the selection. if activeCell is not
      * in selection then currently, we reset the selection back to a single
      * cell at activeCell
      */
     public void setActiveCell(int activeCellRow, int activeCellCol, int currentArea) {
         setActiveCell(activeCellRow, activeCellCol, activeCellRow, activeCellCol, currentArea);
     }

     /**
      * put the active cell somewhere into the selection. if activeCell is not
      * in selection then currently, we reset the selection back to a single
      * cell at activeCell
      */
     public void setActiveCell(int activeCellRow, int activeCellCol, int activeCellAnchorRow, int activeCellAnchorCol, int currentArea) {
         m_iTextSelectionStart = m_iTextSelectionEnd = -1;

         // Starting at -1, the loop tries areas from 0. If none contains the cell, the selection
         // becomes that single cell.
         if (currentArea == -1) // Let's find it then
         {
             do {
                 currentArea++;
                 if (currentArea == getAreaCount()) {
                     setSelection(activeCellRow, activeCellCol, activeCellRow, activeCellCol, activeCellRow, activeCellCol, activeCellAnchorRow, activeCellAnchorCol);
                     return;
                 }
             }
             while (!getAreaConst(currentArea).contains(activeCellRow, activeCellCol));
         }

         // Anchor and extent are recomputed only when the current area changes.
         if (m_nCurArea != currentArea) {
             m_nCurArea = currentArea;
             calculateAnchorAndExtent(activeCellRow, activeCellCol);
         }

         // Notifies only when the active cell or the active anchor actually changed.
         if (!m_active.equals(activeCellRow, activeCellCol) || !m_activeAnchor.equals(activeCellAnchorRow, activeCellAnchorCol)) {
             setActive(activeCellRow, activeCellCol);
             m_activeAnchor.set(activeCellAnchorRow, activeCellAnchorCol);
             invalidateSelection();
         }

     }

     public void setActiveCell(int r, int c) {
         setActiveCell(r, c, -1);
     }

     /**
      * replaces the selection with the areas of the given region.
      */
     public void setSelection(Region areaIn) {
         setSelection(areaIn .getAreas());
     }

     public void setSelection(RangeImpl range) {
         setSelection(range .getAreas());
     }

     /**
      * Sets a single-area selection with the given active cell.
      * Returns false if protection doesn't allow selecting the active cell.
      */
  public boolean setSelection(
      int anchorRow,
      int anchorCol,
      int extentRow,
      int extentCol,
      int activeCellRow,
      int activeCellCol,
      int activeCellAnchorRow,
      int activeCellAnchorCol) {
    beginNoNotify();
    try {
      com.f1j.ss.Sheet mwdc = m_sheetViewInfo.m_sheet;

      // Same permission rule as extend: 16384 allows selection, and 1024 allows locked cells.
      if (!mwdc.isAllowed(16384) || (!mwdc.isAllowed(1024) && mwdc.isCellLocked(activeCellRow, activeCellCol))) {
        return false;
      }

      // Anything but exactly one area is rebuilt from scratch. With one area, it is reused in
      // place.
      if (getAreaCount() != 1) {
        clear();
        add(
            anchorRow,
            anchorCol,
            extentRow,
            extentCol,
            activeCellRow,
            activeCellCol,
            activeCellAnchorRow,
            activeCellAnchorCol);
      } else {
        boolean changed = clearHeaders();
        changed |= clearDrawingSelection();

        // Row mode widens a single-row selection to columns 0..32767 before comparing.
        if (m_sheetViewInfo != null && m_sheetViewInfo.m_bRowMode && anchorRow == extentRow) {
          anchorCol = 0;
          extentCol = SheetImpl.kMaxCol;
        }

        // one area. just reuse
        if (!m_anchor.equals(anchorRow, anchorCol)
            || !m_extent.equals(extentRow, extentCol)
            || !m_active.equals(activeCellRow, activeCellCol)
            || !m_activeAnchor.equals(activeCellAnchorRow, activeCellAnchorCol)) {
          m_anchor.set(anchorRow, anchorCol);
          m_extent.set(extentRow, extentCol);
          setActive(activeCellRow, activeCellCol);
          m_activeAnchor.set(activeCellAnchorRow, activeCellAnchorCol);
          changed = true;

        }

        // if changed, fixup the selection ranges
        if (changed) {
          // Header or drawing clearing alone also triggers fixup, which rebuilds the area and
          // notifies.
          fixup();
        }
      }
    } finally {
      endNoNotify(true);
    }
    // Also true when nothing changed.
    return true;
  }

         /**
          * replaces the selection with the given areas; the first one becomes
          * the current area.
          */
         public void setSelection(TArea.Array areas) {
             beginNoNotify();
             try {
                 clear();
                 super.add(areas);
                 fixupFromDirectSet();
             }
             finally {
                 endNoNotify(true);
             }
         }

         public void setSelection(int r1, int c1, int r2, int c2) {
             // The top left corner becomes the active cell and the active anchor.
             setSelection(r1, c1, r2, c2, r1, c1, r1, c1);
         }

         public void setSelection(int row, int col) {
             setSelection(row, col, row, col, row, col, row, col);
         }

         /**
          * get the starting point of a text selection
          */
         public int getTextSelectionStart(Sheet sheet) throws F1Exception {
             int errCode = canDoTextSelection(sheet);
             if(errCode != 0)
                 Obj.throwF1Exception((short) errCode);
             return m_iTextSelectionStart;
         }

         /**
          * get the end  point of a text selection
          */
         public int getTextSelectionEnd(Sheet sheet) throws F1Exception {
             int errCode = canDoTextSelection(sheet);
             if(errCode != 0)
                 Obj.throwF1Exception((short) errCode);
             return m_iTextSelectionEnd;
         }

         /**
          *  Sets a text selection.
          * 
          * @param  sheet  sheet to set selection
          * @param  start  begin position of text selection
          * @param  end    end position of text selection
          */
         public void setTextSelection(Sheet sheet, int start, int end) throws F1Exception {
             int errCode = canDoTextSelection(sheet);
             if(errCode != 0)
                 Obj.throwF1Exception((short) errCode);

             m_iTextSelectionStart = start;
             m_iTextSelectionEnd = end;
         }

         /**
          * Widens every single-row area of the selection to whole rows.
          */
         public void setToRowMode() {
             invalidateSelection();
             // The anchor and extent are widened before the areas, so a later fixup() keeps the
             // whole-row span.
             fixup(m_anchor, m_extent);
             for (int i = 0; i < getAreaCount(); i++) {
                 TAreaConst areaConst = getAreaConst(i);
                 // Multi-row areas are left unchanged.
                 if (areaConst.getRow1() == areaConst.getRow2())
                     setArea(i, areaConst.getRow1(), 0, areaConst.getRow1(), SheetImpl.kMaxCol);
             }
         }

         /**
          * Fixes up the anchor and extent cell based on the selection mode.  If
          * we are in row mode and the anchor and extent are on the same row then
          * set the anchor column to the first column and the extent column to
          * the last column.
          * 
          * NOTE: This method does not invalidate the selection or need to be in
          * a call to BeginNoNotify/EndNoNotify.
          * @param anchor		the anchor cell
          * @param extent		the extent cell
          */
         void fixup(
           com.f1j.ss.TCell anchor,
           com.f1j.ss.TCell extent) {
           if (m_sheetViewInfo != null && m_sheetViewInfo.m_bRowMode && 
               anchor.getRow() == extent.getRow()) {
             anchor.setCol(0);
             extent.setCol(SheetImpl.kMaxCol);
           }
         }

  /**
   * Rebuilds the current area from anchor and extent, grows it over
   * intersecting merged cells and moves the active cell to the top left of
   * its merged cell. Invalidates the selection.
   */
  void fixup() {

      // An out-of-range current area is skipped, but clients are still notified.
      if( m_nCurArea >= 0 && m_nCurArea < getAreaCount() ){

          // m_tmpArea1 is reused, so fixup is not re-entrant.
          TArea onlyArea = m_tmpArea1;
          getArea( m_nCurArea, onlyArea );

          try {
              onlyArea.set( m_anchor, m_extent );
              onlyArea.normalize();
              if ( !m_bNoMergedCellFixups && m_sheetViewInfo.m_sheet instanceof SheetImpl ) {
                 SheetImpl sheet = (SheetImpl) m_sheetViewInfo.m_sheet;

                 // create iterator to find merged cells in region
                 // to test for intersect merged cells
                 RTree.Iterator it =  // this is R-Tree since it is SheetImpl
                    sheet.getMergedCellsIterator(
                         onlyArea.getRow1(),
                         onlyArea.getCol1(),
                         onlyArea.getRow2(),
                         onlyArea.getCol2());

                 try {

                    while( it.next() ) {

                       AreaAnchor tca = (AreaAnchor)it.get();

                       // Merges already inside the area are ignored; only partly overlapping ones
                       // matter.
                       if ( !onlyArea.contains( tca )) {
                          m_tmpArea2.copy(onlyArea);
                          if ( m_tmpArea2.intersect(tca) ) {
                             // A plain block, or one that is both whole rows and whole columns,
                             // grows to cover the merge. A whole-row-only or whole-column-only
                             // area can't grow usefully, so the merge is added as its own area.
                             if( !(onlyArea.isWholeRows() ^ onlyArea.isWholeCols()) ) {
                                onlyArea.union(onlyArea,tca);
                                // the area grew, so search again from the start
                                it.rewind();
                             }
                             else {
                                super.add(tca);
                             }
                          }
                       }

                    }
                 }
                 finally {
                    it.release();
                 }

                 // if the active cell is in a merged cell, move it to the merge's top left
                 TArea tca = sheet.getMergedCell(m_active.m_nRow, m_active.m_nCol);

                 // if active cell is in any merged cell
                 if ( tca != null ) {
                    // active cell m_active is upper left
                    setActive( tca.getRow1(), tca.getCol1() );
                 }
              }
          }
          finally {
             // The area is written back even if the merge search throws.
             setArea( m_nCurArea, onlyArea );
          }
      }
      invalidateSelection();
  }

    public int getAreaCount() {
        // Reports no areas while cells can't be shown, for example while drawing objects are
        // selected or the active cell is locked under protection. Callers then act as if nothing
        // is selected.
        return isShowableSelection() ? super.getAreaCount() : 0;
    }

    /**
     *  check if there is anything we are allowed to select
     */
    public boolean isEmptySelection() {
       Sheet sheetInfo = m_sheetViewInfo.m_sheet;

       // True only if 1024 is not allowed, cells can't be selected at the active cell, and no
       // drawing objects are selected.
       return !sheetInfo.isAllowed(1024) &&
         (!sheetInfo.isAllowed(16384) || sheetInfo.isCellLocked(m_active.m_nRow, m_active.m_nCol)) &&
         !(getDrawingSelection() != null && getDrawingSelection().getSelectionCount() != 0);
    }

    /**
     * Returns true when cells may be selected at the active cell and no
     * drawing objects are selected.
     * 
     * @return boolean 
     */
    public boolean isShowableSelection() {
       Sheet sheetInfo = m_sheetViewInfo.m_sheet;
       return sheetInfo.isAllowed(16384) &&
           !(!sheetInfo.isAllowed(1024) && sheetInfo.isCellLocked(m_active.m_nRow, m_active.m_nCol))
      && !(getDrawingSelection() != null && getDrawingSelection().getSelectionCount() != 0);               
    }

    /**
     * fix up the selection if it shows locked cells
     */
    public void checkProtection() throws com.f1j.util.AccessDeniedException {
      if (isDrawingSelection()) {
        com.f1j.drawing.Selection sel = getDrawingSelection();

        // check all selected objects for object type protection and deselect them
        for (int i = sel.getSelectionCount(); i-- > 0;) {
          ShapeImpl co = sel.getSelection(i);

          if (!co.isAllowSelection())
            sel.removeSelection(co, false);
        }
      } else {
        Sheet sheet = m_sheetViewInfo.m_sheet;

        // if can't select the current cell
        // reset the active cell
        if (sheet.isAllowed(16384) &&
            !(sheet.isAllowed(1024)) &&
            sheet.isCellLocked(m_active.m_nRow, m_active.m_nCol)) {
          TArea area = sheet.getMergedCell(m_active.m_nRow, m_active.m_nCol);
          clear();
          if (area == null)
            super.add(m_active);
          else
            super.add(area);
          advanceActiveCell(true, false);
        }
      }
    }

         /// Drawing selection.

         public boolean isDrawingSelection() {
             com.f1j.drawing.Selection drawingSel = getDrawingSelection();
             return drawingSel != null && drawingSel.getSelectionCount() > 0;
         }

         public boolean clearDrawingSelection() {
             if (getDrawingSelection() == null)
                 return false;
             else
                 return getDrawingSelection().clearSelection();
         }

         public void destroyDrawingSelection() {
             m_drawingSelectionFactory.deepClear();
         }

         public com.f1j.drawing.Selection getDrawingSelection() {
             // Creates the drawing selection on first access only if the sheet has a drawing;
             // otherwise it returns only an existing one, which may be null.
             if (!m_drawingSelectionFactory.hasObject() && ((SheetImpl)m_sheetViewInfo.m_sheet).hasDrawing()) {
                 return (com.f1j.drawing.Selection)m_drawingSelectionFactory.getObject();
             }

             return (com.f1j.drawing.Selection)m_drawingSelectionFactory.getObjectIfThere();
         }

         public void drawingSelectionChanged() {
             invalidateSelection();
         }

         public com.f1j.drawing.DrawingImpl getDrawing() {
             return ((SheetImpl)m_sheetViewInfo.m_sheet).getDrawingImpl();
         }

         public com.f1j.ss.pivot.Selection getPivotRangeSelection() {
             // Hooks are checked before the pivot selection is returned; the Direct variant skips
             // this.
             checkHooks();
             return m_pivotRangeSelection;
         }

         public com.f1j.ss.pivot.Selection getPivotRangeSelectionDirect() {
             return m_pivotRangeSelection;
         }

         protected com.f1j.ss.pivot.RangeImpl createPivotRange() {
             return new com.f1j.ss.pivot.Selection(this);
         }

         protected com.f1j.ss.pivot.RangeImpl setPivotRange(com.f1j.ss.pivot.RangeImpl pivotRange) {
             super.setPivotRange(pivotRange);
             // The cast assumes pivot ranges set here are pivot selections, as createPivotRange
             // makes.
             return m_pivotRangeSelection = (com.f1j.ss.pivot.Selection)pivotRange;
         }
}
