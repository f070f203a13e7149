package com.f1j.ss;

import com.f1j.paint.Rect;
import com.f1j.ui.UIEvent.EAction;
import com.f1j.ui.UIEvent.EContext;
import com.f1j.util.F1Exception;

/**
 * Selects cells with the mouse. A press on a cell starts a new selection there (Shift extends the
 * current area, Control adds an area); a press on a row or column heading selects whole rows or
 * columns, and on the corner heading the whole sheet. Dragging extends the area, scrolling the
 * pane when the pointer leaves it. A right-button press and a double click are reported to the
 * adapter's UI listeners in the context of what was hit; an unclaimed double click on a cell
 * starts an edit.
 */
public class SelectMouser extends com.f1j.mvc.Mouser
{
	/** The context reported with the UI events of the gesture (cells, rows, columns...). */
	protected EContext eContext = UIEvent.eContextCells;
	/** The cell under the pointer. */
	protected final Helper m_helper;
	/** The pane the gesture started in; the drag stays in it unless the panes are frozen. */
	int m_nPane = -1;
	/** What the press hit: 0 a cell, 1 a row heading, 2 a column heading, 3 the corner. */
	int m_eHit;

	SelectMouser(Controller c)
	{
		this(c, (short) 22, true);
	}

	protected SelectMouser(Controller c, short cursor, boolean bFineGrain)
	{
		super(c, cursor, bFineGrain);
		m_helper = new Helper(this, c);
	}

	protected View getSSView()
	{
		return ((Controller) controller).getSSView();
	}

	/** The pointer is in the cells or the headings of a pane's painter. */
	public boolean hit()
	{
		View view = getSSView();
		if (view == null || view.isChartSheet())
			return false;
		int pane = view.getPane(getX(), getY());
		if (pane < 0)
			return false;
		Painter p = view.getPainter(pane, 127);
		return p != null && p.m_rect.ptInRect(getX(), getY());
	}

	public boolean down()
	{
		View view = getSSView();
		Controller cc = (Controller) controller;
		Selection sel = view.getSelection();
		m_nPane = m_helper.getPane();
		view.setAutoScrollPane(m_nPane);
		int row = m_helper.getRow();
		int col = m_helper.getCol();
		// Over a column heading the row is -1, giving 2; over a row heading the column is -1,
		// giving 1; over the corner both are -1, giving 3.
		m_eHit = (row < 0 ? 2 : 0) | (col < 0 ? 1 : 0);
		// The corner (3) is reported in the context of cells.
		eContext = m_eHit == 1 ? UIEvent.eContextRows : m_eHit == 2 ? UIEvent.eContextCols : UIEvent.eContextCells;

		if (getButton() == 3)
		{
			// A right press inside the selection keeps it, so the popup acts on what is selected.
			if (!isInSelection(sel, row, col))
				select(view, cc, sel, row, col, false, false);
			fireUIEvent(com.f1j.ui.UIEvent.eActionRBtnDown);
			return true;
		}
		select(view, cc, sel, row, col, isShiftDown(), isControlDown());
		return true;
	}

	public boolean move()
	{
		// Right-button drags and moves with no button down change nothing.
		if (!isMouseDown() || getButton() == 3)
			return true;
		View view = getSSView();
		Controller cc = (Controller) controller;
		// With frozen panes the drag may cross into another pane; otherwise it stays in the pane
		// it started in.
		int pane = view.getSheetViewInfo().m_bFrozen ? view.getPane(getX(), getY(), true) : m_nPane;
		if (pane < 0)
			return true;
		TCell cell = view.getSelection().m_extent.cloneTCell();
		view.getPainter(pane, 127).getCellFromPos(getX(), getY(), cell, scrollY, scrollX);
		SheetViewInfo svi = view.getSheetViewInfo();
		// A heading drag keeps whole rows or columns, so the other coordinate stays at the sheet's
		// maximum.
		int row = (m_eHit & 2) != 0 ? svi.getMaxRow() : cell.getRow();
		int col = (m_eHit & 1) != 0 ? svi.getMaxCol() : cell.getCol();
		cc.moveCurExtent(row, col, pane);
		return true;
	}

	public boolean up()
	{
		// The auto scroll pane set in down is reset here and in cancel, so a gesture never leaves
		// it set.
		getSSView().resetAutoScrollPane();
		if (getButton() == 3)
			fireUIEvent(com.f1j.ui.UIEvent.eActionRBtnUp);
		else if (((Controller) controller).isFormatPaintMode())
		{
			// the format painter paints the cells just selected
			try
			{
				((Controller) controller).doFormatPaint(true);
			}
			catch (F1Exception e)
			{
				// a cancel (an overlap is reported where it is found) is not shown again
				if (!(e instanceof com.f1j.util.CanceledException))
					getSSView().showError(e);
			}
		}
		return true;
	}

	public void cancel()
	{
		View view = getSSView();
		if (view != null)
			view.resetAutoScrollPane();
	}

	/** A double click is reported; on a cell nobody claimed it for, an edit starts there. */
	public boolean dblClk()
	{
		// A listener that claims the double click stops the default edit.
		if (fireUIEvent(com.f1j.ui.UIEvent.eActionDblClick))
			return true;
		Controller cc = (Controller) controller;
		// An edit starts only on a cell, and not while one is already going on.
		if (m_eHit == 0 && !cc.isEditing())
			return cc.startEdit(false, true, false, 0, (String) null);
		return false;
	}

	protected boolean fireUIEvent(EAction action)
	{
		com.f1j.mvc.Adapter adapter = getAdapter();
		// Without an adapter the event counts as unclaimed, so dblClk goes on to its default.
		if (adapter == null)
			return false;
		View view = getSSView();
		int pane = m_helper.getPane();
		int row = m_helper.getRow();
		int col = m_helper.getCol();
		Rect bounds = new Rect();
		// Off every pane the bounds stay as constructed. Over a heading, row or column 0 is
		// measured, while the event still carries -1.
		if (pane >= 0)
			view.rangeToPixels(pane, Math.max(row, 0), Math.max(col, 0), Math.max(row, 0), Math.max(col, 0), bounds);
		return adapter.fireUIEvent(new UIEvent(view, action, eContext, row, col, bounds));
	}

	private static boolean isInSelection(Selection sel, int row, int col)
	{
		for (int i = 0; i < sel.getAreaCount(); i++)
		{
			TAreaConst a = sel.getAreaConst(i);
			// A row or column of -1 (a heading) matches any row or column of an area, so a press
			// on a column heading is inside when that column lies in some area.
			if ((row < 0 || a.getRow1() <= row && row <= a.getRow2())
				&& (col < 0 || a.getCol1() <= col && col <= a.getCol2()))
				return true;
		}
		return false;
	}

	/**
	 * Selects at the cell pressed: a heading (row or column -1) takes whole rows or columns. Shift
	 * extends the current area to it, Control adds an area, else the selection starts anew.
	 */
	private void select(View view, Controller cc, Selection sel, int row, int col, boolean bShift, boolean bCtrl)
	{
		SheetViewInfo svi = view.getSheetViewInfo();
		// A heading covers its whole span: row -1 selects rows 0 to the sheet's maximum row.
		int r1 = row < 0 ? 0 : row;
		int c1 = col < 0 ? 0 : col;
		int r2 = row < 0 ? svi.getMaxRow() : row;
		int c2 = col < 0 ? svi.getMaxCol() : col;
		// Shift with an empty selection falls through to a new selection.
		if (bShift && sel.getAreaCount() > 0)
		{
			cc.moveCurExtent(r2, c2, m_nPane);
			return;
		}
		// the active cell of a heading selection is the first visible cell of it
		int ar = row < 0 ? Math.max(svi.m_nTopRow, 0) : row;
		int ac = col < 0 ? Math.max(svi.m_nLeftCol, 0) : col;
		if (bCtrl && sel.getAreaCount() > 0)
		{
			// The area is added to sel directly, so the view is invalidated here to show it.
			sel.add(r1, c1, r2, c2, ar, ac, ar, ac);
			view.invalidateSelection();
		}
		else
			view.setSelection(r1, c1, r2, c2, ar, ac, ar, ac, true);
	}

	/**
	 * The cell under the pointer of a mouser, worked out afresh on each call: its pane, row and
	 * column (-1 over a heading), and the row and column with the fraction of the cell the
	 * pointer is down or across.
	 */
	public static final class Helper
	{
		private final com.f1j.mvc.Mouser m_mouser;
		private final Controller m_ssController;
		private final TCell m_cell = new TCell();
		private final Rect m_rect = new Rect();

		public Helper(com.f1j.mvc.Mouser mouser, Controller ssController)
		{
			m_mouser = mouser;
			m_ssController = ssController;
		}

		private View view()
		{
			return m_ssController.getSSView();
		}

		public int getPane()
		{
			return view().getPane(m_mouser.getX(), m_mouser.getY());
		}

		/**
		 * Off every pane the cell is set to -1, -1, so getRow and getCol return -1.
		 */
		private boolean locate()
		{
			int pane = getPane();
			if (pane < 0)
			{
				m_cell.set(-1, -1);
				return false;
			}
			view().pixelsToRC(pane, m_mouser.getX(), m_mouser.getY(), m_cell);
			return true;
		}

		public int getRow()
		{
			// Each call locates the pointer afresh; no row or column is cached between calls.
			locate();
			return m_cell.getRow();
		}

		public int getCol()
		{
			locate();
			return m_cell.getCol();
		}

		public double getRowEx()
		{
			// Off the panes or over a heading, the plain -1 is returned.
			if (!locate() || m_cell.getRow() < 0)
				return m_cell.getRow();
			int row = m_cell.getRow();
			// Over the row heading the column is -1, so column 0 is used to measure the row's
			// height.
			int col = Math.max(0, m_cell.getCol());
			view().rangeToPixels(getPane(), row, col, row, col, m_rect);
			int height = m_rect.bottom - m_rect.top;
			// For a row 4 that spans pixels 100..120, a pointer at 115 gives 4.75. A row of zero
			// height gives the whole row number.
			return height <= 0 ? row : row + (double) (m_mouser.getY() - m_rect.top) / height;
		}

		public double getColEx()
		{
			if (!locate() || m_cell.getCol() < 0)
				return m_cell.getCol();
			int col = m_cell.getCol();
			// Over the column heading the row is -1, so row 0 is used to measure the column's
			// width.
			int row = Math.max(0, m_cell.getRow());
			view().rangeToPixels(getPane(), row, col, row, col, m_rect);
			int width = m_rect.right - m_rect.left;
			// For a column 2 that spans pixels 60..100, a pointer at 70 gives 2.25. A column of
			// zero width gives the whole column number.
			return width <= 0 ? col : col + (double) (m_mouser.getX() - m_rect.left) / width;
		}
	}
}
