package com.f1j.ss;

import com.f1j.paint.Rect;
import com.f1j.util.F1Exception;

/**
 * Moves the selected cells by dragging the border of the selection; with Control held the cells
 * are copied instead. While dragging, the outline of the cells' new place is drawn in XOR; at
 * release the cells go there (rscUndoMoveRange / rscUndoCopyRange).
 */
class MoveMouser extends com.f1j.mvc.Mouser
{
	private final TArea m_srcArea = new TArea();
	private final TArea m_dstArea = new TArea();
	private final TCell m_startCell = new TCell();
	private int m_nPane = -1;
	private boolean m_bShown;

	MoveMouser(Controller c)
	{
		super(c, (short) 0, true);
	}

	/** The pointer is on the border of the selection's only area (within 2 pixels). */
	public boolean hit()
	{
		View view = (View) getView();
		Selection sel = view.getSelection();
		if (sel.getAreaCount() != 1 || !sel.isShowableSelection() || ((Controller) controller).isEditing())
			return false;
		int x = getX(), y = getY();
		int pane = view.getPane(x, y);
		if (pane < 0)
			return false;
		TAreaConst a = sel.getAreaConst(0);
		Rect r = new Rect();
		if (!view.getPainter(pane, 127).getLRect(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2(), r, true, true))
			return false;
		// A band 2 pixels each side of the border: with r.left 100, x from 98 to 102 hits, 103 is
		// inside the area and misses.
		boolean bInOuter = x >= r.left - 2 && x <= r.right + 2 && y >= r.top - 2 && y <= r.bottom + 2;
		boolean bInInner = x > r.left + 2 && x < r.right - 2 && y > r.top + 2 && y < r.bottom - 2;
		if (!bInOuter || bInInner)
			return false;
		m_srcArea.copy(a);
		m_nPane = pane;
		return true;
	}

	public boolean down()
	{
		View view = (View) getView();
		view.setAutoScrollPane(m_nPane);
		// The offset is measured from the grabbed cell, not from the area's corner.
		cellAt(view, m_startCell);
		m_dstArea.copy(m_srcArea);
		m_bShown = false;
		return true;
	}

	private void cellAt(View view, TCell cell)
	{
		// With frozen panes the drag may cross into another pane, so the pane under the pointer is
		// used; off every pane, the pressed pane is kept.
		int pane = view.getSheetViewInfo().m_bFrozen ? view.getPane(getX(), getY(), true) : m_nPane;
		cell.set(m_srcArea.getRow1(), m_srcArea.getCol1());
		view.getPainter(pane < 0 ? m_nPane : pane, 127).getCellFromPos(getX(), getY(), cell, scrollY, scrollX);
	}

	public boolean move()
	{
		if (isClick())
			return true;
		View view = (View) getView();
		TCell cell = new TCell();
		cellAt(view, cell);
		SheetViewInfo svi = view.getSheetViewInfo();
		// The offset is clamped so the area stays on the sheet: rows 5 to 7 with max row 100 move
		// at most 93 down and at most 5 up.
		int dRow = Math.max(-m_srcArea.getRow1(), Math.min(cell.getRow() - m_startCell.getRow(), svi.getMaxRow() - m_srcArea.getRow2()));
		int dCol = Math.max(-m_srcArea.getCol1(), Math.min(cell.getCol() - m_startCell.getCol(), svi.getMaxCol() - m_srcArea.getCol2()));
		if (m_bShown && m_dstArea.getRow1() == m_srcArea.getRow1() + dRow && m_dstArea.getCol1() == m_srcArea.getCol1() + dCol)
			return true;
		// the outline is XOR: drawing it again where it is erases it
		if (m_bShown)
			view.invertDropRange(m_nPane, m_dstArea);
		m_dstArea.set(m_srcArea.getRow1() + dRow, m_srcArea.getCol1() + dCol, m_srcArea.getRow2() + dRow, m_srcArea.getCol2() + dCol);
		view.invertDropRange(m_nPane, m_dstArea);
		m_bShown = true;
		return true;
	}

	public boolean up()
	{
		Controller cc = (Controller) controller;
		View view = cc.getSSView();
		view.resetAutoScrollPane();
		// The outline is erased before the cells change, while what it was drawn over is still
		// there.
		if (m_bShown)
			view.invertDropRange(m_nPane, m_dstArea);
		m_bShown = false;
		// The offset comes from the last outline shown, not from the pointer at release.
		int dRow = m_dstArea.getRow1() - m_srcArea.getRow1();
		int dCol = m_dstArea.getCol1() - m_srcArea.getCol1();
		if (isClick() || dRow == 0 && dCol == 0)
			return true;
		boolean bCopy = isControlDown();
		try
		{
			Action action = cc.getAction();
			// The destination is always checked; the source only for a move, since a copy leaves
			// it as it was.
			action.checkLocked(m_dstArea, (short) 47);
			if (!bCopy)
				action.checkLocked(m_srcArea, (short) 47);
			if (cc.wantsUndoableEdit())
				cc.fireUndoableEdit(UndoableEdit.getSheetEdit(view, bCopy ? Resources.rscUndoCopyRange : Resources.rscUndoMoveRange));
			if (bCopy)
				action.copyRange(m_dstArea, m_srcArea, (short) 0, false, (short) 7);
			else
				action.moveRange(m_srcArea.getRow1(), m_srcArea.getCol1(), m_srcArea.getRow2(), m_srcArea.getCol2(), dRow, dCol, false, false, 0);
			// the selection follows the cells
			Selection sel = view.getSelection();
			// The active cell shifts by the same offset as the area.
			int ar = sel.getActiveRow() + dRow, ac = sel.getActiveCol() + dCol;
			view.setSelection(m_dstArea.getRow1(), m_dstArea.getCol1(), m_dstArea.getRow2(), m_dstArea.getCol2(), ar, ac, ar, ac, true);
		}
		catch (F1Exception e)
		{
			// error 1 (a cancel) is not shown
			if (e.getError() != 1)
				view.showError(e);
		}
		return true;
	}

	public void cancel()
	{
		// The view may be gone at cancel; the outline is erased only if it was drawn.
		View view = (View) getView();
		if (m_bShown && view != null)
			view.invertDropRange(m_nPane, m_dstArea);
		m_bShown = false;
		if (view != null)
			view.resetAutoScrollPane();
	}
}
