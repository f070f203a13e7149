/*
 * Acts as the drop target used while a pivot field is dragged over one area of a pivot table,
 * given by the area code m_eArea. hit decides whether the cursor counts as over this area and
 * caches the drag source and pivot range, which the other methods then rely on. calcFieldIndex
 * turns the cursor into an insertion index m_nFieldIndex, and calcInvertRegion turns that index
 * into the feedback range m_range, which invert draws. The focus and move calls keep that feedback
 * on screen in step with the cursor. drop inserts the field at the computed index under validation
 * and an optional undoable edit.
 */
package com.f1j.ss.pivot;

import com.f1j.paint.DC;
import com.f1j.paint.Rect;
import com.f1j.ss.DropTarget;
import com.f1j.ss.TArea;
import com.f1j.ss.TAreaConst;
import com.f1j.ss.UndoableEdit;

class InsertFieldDropTarget extends DropTarget {

//-------------------------------------------------------------------------------
// Constructor, also loads the string used to name undoable edits
//-------------------------------------------------------------------------------
   InsertFieldDropTarget(Controller controller,short area) {
      super(controller,controller.getSSController(),controller.getAreaCursor(area));
      m_controller = controller;
      m_eArea = area;
      m_pivotStr = Resources.getResources(getSSView().getGroup()).getString(Resources.rscPivot);
   }
   //-------------------------------------------------------------------------------
   // Tests whether the cursor is over this pivot table area; it does not compute
   // the insertion index.
   //-------------------------------------------------------------------------------
   public boolean hit() {
      // Only field drags whose pivot range belongs to this book are considered.
      Object src = controller.getDragSource();
      if(src instanceof FieldDragSource && ((FieldDragSource) src).getPivotRange().getBook() == getBook()) {
            // Inside a pivot table range on the sheet
         m_source = (FieldDragSource) src;
         // These cached values are used by calcFieldIndex, isOverSelf and drop, so hit must
         // succeed before they run.
         m_pivotRange = PivotRangeImpl.fromAPI(m_source.getPivotRange());

         AreaImpl area = m_pivotRange.getArea(m_eArea);
         PivotField field = PivotField.fromAPI(m_source.getField());
         // A field is accepted only if it may be dragged to this area.
         if(field != null && field.canDragToArea(area)) {
               // A field to be dropped
            int row = m_helper.getRow();
            int col = m_helper.getCol();
            // if cursor is over the selection area then consider ourselves 'hit'
            if(area.getSelectionArea().contains(row,col)) return true;
                // Detect What Area the cursor is over
            AreaImpl.LayoutInfo li;
            // Layouts are checked from the last to the first.
            for(int i=area.getLayoutInfoCount(); --i>=0;) {
               li = area.getLayoutInfo(i);
               if(li != null && li.getCellArea().contains(row,col)) {
                  // For area code 4, the layout at index 1 accepts only its top-left cell.
                  if(m_eArea == 4 && i == 1) {
                     TAreaConst dataArea = li.getCellArea();
                     return (dataArea.getRow1() == row && dataArea.getCol1() == col); // <=== only applies to the top-left cell
                  }
                  return true;
               }
               // cursor above the table, within its columns
               if((m_eArea == 3) && (col >= m_pivotRange.getBounds().getCol1()) && (col <= m_pivotRange.getBounds().getCol2()) && (row < m_pivotRange.getBounds().getRow1()))
                  return true;
            }
            // within the whole area, decide by the side of the diagonal the cursor is on
            if(area.getWholeArea().contains(row,col)) {
               switch(m_eArea) {
                  // The rectangle spans the whole area from its top row down to the row before the
                  // selection area, across its full width.
                  case 1: {
                     getSSView().rangeToPixels(m_helper.getPane(),area.getWholeArea().getRow1(),
                           area.getWholeArea().getCol1(),area.getSelectionArea().getRow1() - 1,
                           area.getWholeArea().getCol2(),m_tmpRect);
                     int dx = getX() - m_tmpRect.left;
                     int dy = getY() - m_tmpRect.top;
                     // The point hits when it lies on or below the diagonal from top-left to
                     // bottom-right; for width 100, height 50, dx 30 and dy 20, 100*20/50 is 40
                     // and 30 <= 40 hits.
                     return dx <= m_tmpRect.getWidth() * dy / m_tmpRect.getHeight();
                  }
                  case 2: {
                     // Here the rectangle spans the full height of the area and the columns left
                     // of the selection area.
                     getSSView().rangeToPixels(m_helper.getPane(),area.getWholeArea().getRow1(),
                           area.getWholeArea().getCol1(),area.getWholeArea().getRow2(),
                           area.getSelectionArea().getCol1() - 1,m_tmpRect);
                     int dx = getX() - m_tmpRect.left;
                     int dy = getY() - m_tmpRect.top;
                     // This is the reverse test, a hit on or above the same diagonal; with the
                     // numbers above, dx 30 against 40 misses.
                     return dx >= m_tmpRect.getWidth() * dy / m_tmpRect.getHeight();
                  }
                  default:
                     return false;
               }
            }
         }
      }
      return false; // <== out of area
   }
   //-------------------------------------------------------------------------------
   // Updates the insertion index; returns whether it changed.
   //-------------------------------------------------------------------------------
	private boolean calcFieldIndex() {
        AreaImpl area;
        // Kept so the caller can tell whether the index moved and the feedback needs redrawing.
        int oldFI = m_nFieldIndex;
        AreaImpl.LayoutInfo li;
        int row = m_helper.getRow();
        int col = m_helper.getCol();
        area = m_pivotRange.getArea(m_eArea);
        Field field = m_source.getField();
        // -1 means no insertion point was found; it stays so when no field-grid layout holds the
        // cursor or the area has no fields.
        m_nFieldIndex = -1;
        // The first pass uses the raw cursor and the second clamps it into each cell area, so a
        // cursor just outside a grid still gives an index.
        for(int i=0; m_nFieldIndex<0 && i<2; i++) {
            for(int j=0; m_nFieldIndex<0 && j<area.getLayoutInfoCount(); j++) {
                li = area.getLayoutInfo(j);
                if(li != null) { // <=== in case it does not exist
                    TArea range = li.getCellArea();
                    // second pass: clamp the cursor into the cell area
                    if(i>0) {
                        row = Math.min(range.getRow2(),Math.max(range.getRow1(),row));
                        col = Math.min(range.getCol2(),Math.max(range.getCol1(),col));
                    }
               if(range.contains(row,col) && li.isFieldGrid()) {
                        if(area.getFieldCount() > 0) {
                            if(li.isVertical()) {
                                // The fractional row is rounded, offset from the grid's first row
                                // and divided by the per-field height, then clamped to 0 through
                                // the field count, where the count means after the last field.
                                row = ((int)(m_helper.getRowEx() + 0.5)) - range.getRow1();
                                m_nFieldIndex = Math.max(0,Math.min(area.getFieldCount(),row / li.getHeight()));
                                // Near its own slot, a field steps back one when the cursor is
                                // before the computed slot and jumps to position+2 once past its
                                // own slot; with position 2, height 1 and an offset of 3.4, the
                                // index becomes 4.
                                if(isOverSelf()) {
                                    double ex = m_helper.getRowEx() - range.getRow1();
                                    if(ex < m_nFieldIndex * li.getHeight()) m_nFieldIndex = Math.max(0,m_nFieldIndex - 1);
                                    else if(ex > (field.getPosition()+1) * li.getHeight())
                                        m_nFieldIndex = Math.min(area.getFieldCount(),field.getPosition() + 2);
                                }
                            } else {
                                // Same computation for a horizontal grid, using columns and
                                // per-field width.
                                col = ((int)(m_helper.getColEx() + 0.5)) - range.getCol1();
                                m_nFieldIndex = Math.max(0,Math.min(area.getFieldCount(),col / li.getWidth()));
                                if(isOverSelf()) {
                                    double ex = m_helper.getColEx() - range.getCol1();
                                    if(ex < m_nFieldIndex * li.getWidth()) m_nFieldIndex = Math.max(0,m_nFieldIndex - 1);
                                    else if(ex > (field.getPosition()+1) * li.getWidth())
                                        m_nFieldIndex = Math.min(area.getFieldCount(),field.getPosition() + 2);
                                }
                            }
                        }
                    }
                }
            }
        }
        return (m_nFieldIndex != oldFI);
    }
   //-------------------------------------------------------------------------------
   // Whether the current insertion index would leave the dragged field where it is
   //-------------------------------------------------------------------------------
   private boolean isOverSelf() {
      // Only counts when the target area is the area the dragged field already sits in.
      if(m_pivotRange.getArea(m_eArea) != m_pivotRange.getArea(m_source.getField().getOrientation().getValue())) return false;
      int pos = m_source.getField().getPosition(); // position the drag started from
      // Inserting at the field's own position or just after it leaves the order unchanged, so both
      // count as over self.
      return (m_nFieldIndex == pos || m_nFieldIndex == pos + 1);
   }
   //-------------------------------------------------------------------------------
   // Only deals with the feedback look of this area
   //-------------------------------------------------------------------------------
   private void calcInvertRegion() {
	  	AreaImpl area = m_pivotRange.getArea(m_eArea);
	   AreaImpl.LayoutInfo li = area.getLayoutInfo(0);
      // An area of type 3 with no first layout gets no new feedback and keeps the previous range.
      if(area.getType() == 3 && li == null) return;
	  	// When over self, the feedback marks the field's current slot instead of the computed
	  	// index.
	  	int idx = isOverSelf() ? m_source.getField().getPosition() : m_nFieldIndex;
	  	// Without an index or a field grid, the whole selection area is shown.
	  	if(idx < 0 || !li.isFieldGrid()) { // <=== default
            m_range.copy(area.getSelectionArea());
	  	} else {
	  		m_range.copy(li.getCellArea());
	  		if (li.isVertical()) {
                // The start moves to the slot of idx, and the end is set one before the start,
                // giving a zero-height insertion mark.
                m_range.setRow1(m_range.getRow1() + (idx * li.getHeight()));
		 		m_range.setRow2(m_range.getRow1() - 1);
		 		// Over self, the end is pushed out by one field height so the field's own slot is
		 		// shown.
		 		if (isOverSelf())
                    m_range.setRow2(m_range.getRow2() + li.getHeight());
	 	 	} else {
 	  			// Same as above along columns for a horizontal grid.
 	  			m_range.setCol1(m_range.getCol1() + (idx * li.getWidth()));
	  			m_range.setCol2(m_range.getCol1() - 1);
	  			if (isOverSelf())
                    m_range.setCol2(m_range.getCol2() + li.getWidth());
	 	 	}
	 	}
  	}
  	//-------------------------------------------------------------------------------
   public void beginFocus(com.f1j.mvc.Mouser hook) {
      super.beginFocus(hook);
      // The index and region must be computed before the first invert, since invert draws m_range.
      calcFieldIndex();
      calcInvertRegion();
      invert();
   }
   //-------------------------------------------------------------------------------
   public boolean move() {
      super.move();
      if(calcFieldIndex()) {
         // The old range is inverted again to remove its feedback before the range is recomputed
         // and the new one inverted.
         invert();
         calcInvertRegion();
         invert();
      }
      // Always reports success, whether or not the index changed.
      return true;
   }
   //-------------------------------------------------------------------------------
   // Be neat and clean up the screen if needed before leaving...
   //-------------------------------------------------------------------------------
   public void endFocus(com.f1j.mvc.Mouser hook) {
      invert(); // <=== clean up any image left
      super.endFocus(hook);
   }
   //-------------------------------------------------------------------------------
   public void invert(DC dc) {
      getSSView().invertDropRange(m_helper.getPane(),dc,m_range);
   }
   //-------------------------------------------------------------------------------
   public void invert() {
      getSSView().invertDropRange(m_helper.getPane(),m_range);
   }
   //-------------------------------------------------------------------------------
   // Here we do what is needed to make the change in the table
   //-------------------------------------------------------------------------------
	public void drop() {
   	// Dropping onto itself would not change the order, so nothing is done.
   	if(!isOverSelf()) {
            try {
                m_pivotRange.checkIsValidPivotRange();
			com.f1j.ss.Selection s = getSSView().getSelection();
                // Read before the change, so the active cell can be moved if the table shrinks
                // away from it.
                boolean bActiveCellInPivotRange = m_pivotRange.getBounds().contains(s.getActiveRow(),s.getActiveCol());

                UndoableEdit mu = null;
		  		// The edit is created before the insert so it can capture the sheet change.
		  		if (controller.wantsUndoableEdit()) {
                    mu = UndoableEdit.getSheetEdit(getSSView(),m_pivotStr);
				}
                try {
                    ValidationWrapper vw = null;
                    try {
                        // The wrapper is created before the insert, and finish runs in the finally
                        // block even when insert or validate throws.
                        vw = ValidationWrapper.create(m_pivotRange,m_pivotRange.getBook());
                        m_pivotRange.getArea(m_eArea).insertField(AreaImpl.fromAPI(m_source.getArea()),
                                                    PivotField.fromAPI(m_source.getField()),m_nFieldIndex);

                        vw.validate();

                        TArea bounds = m_pivotRange.getBounds();
                        // If the active cell was inside the table but the new bounds no longer
                        // hold it, it moves to the table's top-left cell.
                        if(bActiveCellInPivotRange && !bounds.contains(s.getActiveRow(),s.getActiveCol())) {
                            s.setActiveCell(bounds.getRow1(),bounds.getCol1());
                        }
                    } finally {
                        if(vw != null) vw.finish();
                    }
                } catch(Exception e) {
                    if(mu != null) {
                        // A failed change discards the edit and clears it, so the finally block
                        // below does not fire it.
                        mu.die();
                        mu = null;
                    }
                    throw e;
		  		} finally {
                    if(mu != null) {
                        controller.fireUndoableEdit(mu);
                    }
		  		}
			}
			catch(Exception e1) {
                // Any failure, including one from the validity check, is shown to the user instead
                // of being thrown out of drop.
                getSSView().showError(e1);
			}
	  	}
   }
    //-------------------------------------------------------------------------------
    private Controller m_controller;
    private PivotRangeImpl m_pivotRange;
    FieldDragSource m_source;
  	private short m_eArea;
    /**
     * -1 means no insertion point; it is set by calcFieldIndex and passed to insertField on drop.
     */
    private int m_nFieldIndex = -1;
  	/**
  	 * Feedback range drawn by invert; calcInvertRegion rewrites it in place.
  	 */
  	private TArea m_range = new TArea();
  	/**
  	 * Scratch pixel rectangle used by the diagonal tests in hit.
  	 */
  	private Rect m_tmpRect = new Rect();
    /**
     * Name given to undoable edits, loaded from the pivot resources in the constructor.
     */
    private final transient String m_pivotStr;
}
