package com.f1j.ss;

import com.f1j.paint.RTree;
import com.f1j.paint.Rect;
import com.f1j.util.F1Exception;

/*package*/ class FillMouser extends com.f1j.mvc.Mouser implements Constants
{
	int m_nPane;
	TCell m_saveExtent = new TCell();
	TArea m_saveRange = new TArea();
	Selection m_saveSelection;
	int m_nRowModulo;
	int m_nColModulo;
	
	/*package*/ FillMouser( Controller c ) {
		super( c, (short) 28, true /* fineGrain */ );
	}

	public boolean down() 
	{
		View view = (View) controller.getView();
		view.setAutoScrollPane( m_nPane = view.getPane( getX(), getY() ) );
		// The whole selection is kept so the fill step can be found from it, not just from the
		// range that was dragged.
		m_saveSelection = view.getSelection().clone(view.getSheetViewInfo()); // fill to selection, not just previous area

		m_nColModulo = 1;
		m_nRowModulo = 1;
		
		if ( view.getSheet() instanceof SheetImpl )
		{
			// a merged cell inside the selection makes the fill step by the size of the selection
			SheetImpl sheet = (SheetImpl)view.getSheet();
			TAreaConst saveArea = m_saveSelection.getAreaConst(0);
			
			RTree.Iterator it = sheet.getMergedCellsIterator(saveArea.getRow1(), saveArea.getCol1(),
																								 saveArea.getRow2(), saveArea.getCol2());
			try
			{
				while (true == it.next())
				{
					AreaAnchor acnchr = (AreaAnchor)it.get();
					// Only a merged cell wholly inside the first area sets the step; the first
					// such cell found is enough.
					if (saveArea.contains(acnchr))
					{
						m_nRowModulo = saveArea.getNrRows();
						m_nColModulo = saveArea.getNrCols();
						break;
					}
				}
			}
			finally
			{
				it.release();
			}
		}

		return true;
	}

	public boolean hit()
	{
		boolean result = false;
		Controller controller = (Controller) this.controller;
		View view = (View) getView();
		Selection sel = view.getSelection();
		Rect tempRect = new Rect();

    if (   view.getSheetViewInfo().isAllowFillRange() == true
        && sel.isShowableSelection() == true
				&& !View.isVirtualRows()
        && controller.isEditing() == false
        && sel.getAreaCount() == 1)
    {
			m_saveRange.copy(sel.getAreaConst(0));
			int pane = view.getPane(getX(), getY());
			// Returns false when the range is not visible in this pane, and then no drag begins.
			if (view.getPainter(pane, 127).getLRect(m_saveRange.getRow1(), m_saveRange.getCol1(), m_saveRange.getRow2(), m_saveRange.getCol2(), tempRect, true, true))
				{
					// the fill handle at the bottom-right corner of the range
					tempRect.left = tempRect.right - 1;
					tempRect.right += 5;
					tempRect.top = tempRect.bottom - 1;
					tempRect.bottom += 5;

					if ( (result = tempRect.ptInRect( getX(), getY() )) == true)
						{
							m_saveExtent.set( m_saveRange.getRow2(), m_saveRange.getCol2() );
							// Block will painted on Mouser::move()
							sel.setSelection(m_saveRange.getRow1(), m_saveRange.getCol1(), m_saveRange.getRow2(), m_saveRange.getCol2(), sel.getActiveRow(), sel.getActiveCol(), sel.getActiveAnchorRow(), sel.getActiveAnchorCol());
						}
				}
		}
		return result;
	}

	public boolean move() {
		boolean result = false;
		if (!isClick()) {
			View view = (View) getView();
	
			TCell curExtent = view.getSelection().m_extent.cloneTCell();
			// compute new current extent
	
			int pane = getX();
			// This value is overwritten in both branches below.
			pane = getY();
			if ( view.getSheetViewInfo().m_bFrozen )
			{
				// must use physical y as pane identifier
				pane = view.getPane( getX(), getY(), true );
			}
			else
			{
				// use pane "locked" by mouser on initial down()
				pane = m_nPane;
			}
			
			// The row and column arguments take the auto scroll values, so the drag can scroll the
			// pane.
			view.getPainter( pane, 127 ).getCellFromPos( getX(), getY(), curExtent, scrollY, scrollX );
			result = true;

			int curExtentRow = curExtent.getRow();
			int curExtentCol = curExtent.getCol();

			// if fill is to right and down
			if (curExtentCol >= m_saveExtent.getCol() &&
					curExtentRow >= m_saveExtent.getRow())
				// fill whichever is greater
				if (curExtentCol - m_saveExtent.getCol() < curExtentRow - m_saveExtent.getRow())
					curExtentCol = m_saveExtent.getCol();
				else
					curExtentRow = m_saveExtent.getRow();
			else if (curExtentCol >= m_saveExtent.getCol())
				curExtentRow = m_saveExtent.getRow();
			else
			{
				// A drag up or left clamps to the saved extent, so the fill never shrinks the
				// range.
				curExtentCol = m_saveExtent.getCol();
				if (curExtentRow < m_saveExtent.getRow())
					curExtentRow = m_saveExtent.getRow();
			}

			TAreaConst saveArea = m_saveSelection.getAreaConst(0);
			// Rounds up to a whole multiple of the step; with row1 10, a step of 3 and a drag to
			// row 13, this gives 10 + (13 - 10 + 3) / 3 * 3 - 1 = 15.
			curExtentRow = saveArea.getRow1() + (curExtentRow - saveArea.getRow1() + m_nRowModulo) / m_nRowModulo * m_nRowModulo - 1;
			curExtentCol = saveArea.getCol1() + (curExtentCol - saveArea.getCol1() + m_nColModulo) / m_nColModulo * m_nColModulo - 1;
			
			((Controller) controller).moveCurExtent(curExtentRow, curExtentCol, pane);
		}
		return result;
	}

	public boolean up() {
		boolean result = false;
		Controller controller = (Controller) this.controller;
		View view = controller.view;
		view.resetAutoScrollPane();
		Selection sel = view.getSelection();

		// compute the range to modify, if any..
		Sheet sheet = view.getSheet();
		// The cells added by the drag; the first remaining area is the one filled.
		TArea[] modAreas = sel.getAreaConst(0).subtract(m_saveRange);
		if(modAreas.length != 0) {
			try {
				Action action = controller.getAction();

				// Both source and target must be unlocked before anything is changed.
				action.checkLocked(m_saveRange, (short) 47);
				action.checkLocked(modAreas[0], (short) 47);

				if(controller.wantsUndoableEdit()) {
					// The undo record is made before the copy, so it holds the sheet as it was.
					controller.fireUndoableEdit(UndoableEdit.getSheetEdit(view, Resources.rscUndoFillRange));
				}
				// copy the source range into the new area, then auto fill it if allowed
				action.copyRange(modAreas[0], m_saveRange, (short)0, false, (short) 7);
				if (view.getSheetViewInfo().isAllowAutoFill() == true)
				{
					// Auto fill then continues series from the copied values, along the axis the
					// area meets the source, one row or column of the source at a time.
					if(m_saveRange.getRow2() == modAreas[0].getRow2())
						for(int row = modAreas[0].getRow1(); row <= modAreas[0].getRow2(); row++)
            action.autoFill(row, modAreas[0].getCol1()-1, 
				                     0, modAreas[0].getNrCols(), 
                             0, modAreas[0].getCol1()-1,
                             m_saveRange.getNrCols());
					else if(m_saveRange.getCol2() == modAreas[0].getCol2())
						for(int col = modAreas[0].getCol1(); col <= modAreas[0].getCol2(); col++)
            action.autoFill(modAreas[0].getRow1()-1, col, 
                             modAreas[0].getNrRows(), 0, 
                             modAreas[0].getRow1()-1, 0,
                             m_saveRange.getNrRows());
        }
			} 
			catch(F1Exception e) {
				// Error code 1 is not shown to the user; any other error is.
				if(e.getError() != 1)
					view.showError(e);
			} 
			result = true;
		} 
		return result;
	}
}
