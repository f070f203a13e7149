package com.f1j.ss.pivot;

import com.f1j.paint.Rect;
import com.f1j.ss.TCell;
import com.f1j.ui.UIEvent.EAction;
import com.f1j.ui.UIEvent.EContext;

/**
 * The base of the mousers of the pivot layer. It knows the pivot controller, the cell under the
 * pointer (through its helper, with the fraction of the cell the pointer is across), and on a
 * press it brings the sheet selection up to date with the pivot selection and reports the press.
 */
abstract class Mouser extends com.f1j.mvc.Mouser
{
	protected final Controller m_controller;
	protected final Helper m_helper = new Helper();
	private final EContext m_context;

	protected Mouser(Controller controller, short cursor, EContext context)
	{
		super(controller, cursor, false);
		m_controller = controller;
		m_context = context;
	}

	protected com.f1j.ss.View getSSView()
	{
		return m_controller.getPivotView().getSSView();
	}

	/**
	 * The pivot ranges can be selected when the sheet is shown and lets its pivots be used, and
	 * the pivot preferences enable selections.
	 */
	protected boolean isSelectionEnabled()
	{
		com.f1j.ss.View view = getSSView();
		// Each test guards the next: no view or no sheet gives false before the sheet permission
		// and preferences are read.
		return view != null && view.getSheetImpl() != null && view.getSheetImpl().isAllowed(8192)
			&& PreferencesImpl.getPreferences(view.getSheetImpl().getGroup()).isSelectionEnabled();
	}

	/**
	 * Puts the pivot selection on the sheet and reports a right-button press in the mouser's
	 * context.
	 */
	public boolean down()
	{
		// The sheet selection is brought up to date before it is invalidated, so the repaint shows
		// the pivot selection.
		m_controller.getPivotView().getSelection().updateSSRange();
		getSSView().invalidateSelection();
		// Button 3 is the right button; other buttons report nothing.
		if (getButton() == 3)
			fireUIEvent(com.f1j.ui.UIEvent.eActionRBtnDown);
		return true;
	}

	protected boolean fireUIEvent(EAction action)
	{
		com.f1j.mvc.Adapter adapter = getAdapter();
		// With no adapter nothing is fired and false is returned.
		if (adapter == null)
			return false;
		Rect bounds = new Rect();
		// The bounds are those of the single cell under the pointer.
		getSSView().rangeToPixels(m_helper.getPane(), m_helper.getRow(), m_helper.getCol(), m_helper.getRow(), m_helper.getCol(), bounds);
		return adapter.fireUIEvent(new UIEvent(getSSView(), action, m_context, m_helper.getRow(), m_helper.getCol(), bounds));
	}

	/**
	 * The cell under the pointer, worked out afresh on each call from the pointer's position: its
	 * pane, row and column, and the row and column with the fraction of the cell the pointer is
	 * down or across.
	 */
	final class Helper
	{
		private final TCell m_cell = new TCell();
		private final Rect m_rect = new Rect();

		int getPane()
		{
			// The pane is worked out from the pointer's current position on every call.
			return getSSView().getPane(getX(), getY());
		}

		/** A point in no pane (-1) is in no cell. */
		private void locate()
		{
			int pane = getPane();
			if (pane < 0)
				m_cell.set(-1, -1);
			else
				getSSView().pixelsToRC(pane, getX(), getY(), m_cell);
		}

		int getRow()
		{
			locate();
			return m_cell.getRow();
		}

		int getCol()
		{
			locate();
			return m_cell.getCol();
		}

		double getRowEx()
		{
			locate();
			int row = m_cell.getRow();
			if (row < 0)
				return row;
			// A negative column is taken as 0 so the row's height can still be measured.
			getSSView().rangeToPixels(getPane(), row, Math.max(0, m_cell.getCol()), row, Math.max(0, m_cell.getCol()), m_rect);
			int height = m_rect.bottom - m_rect.top;
			// A zero or negative height gives the whole row number, with no division. Row 5 with
			// top 100, height 20 and the pointer at 110 gives 5.5.
			return height <= 0 ? row : row + (double) (getY() - m_rect.top) / height;
		}

		double getColEx()
		{
			locate();
			int col = m_cell.getCol();
			if (col < 0)
				return col;
			// A negative row is taken as 0 so the column's width can still be measured.
			getSSView().rangeToPixels(getPane(), Math.max(0, m_cell.getRow()), col, Math.max(0, m_cell.getRow()), col, m_rect);
			int width = m_rect.right - m_rect.left;
			// A zero or negative width gives the whole column number. Column 3 with left 40, width
			// 80 and the pointer at 60 gives 3.25.
			return width <= 0 ? col : col + (double) (getX() - m_rect.left) / width;
		}
	}
}
