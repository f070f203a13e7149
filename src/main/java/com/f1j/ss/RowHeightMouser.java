package com.f1j.ss;

import com.f1j.util.F1Exception;

/**
 * Sizes a row by dragging the bottom edge of its heading. The new height (in twips) is set when
 * the button comes up: on every whole row selected when the row is one of them, else on the row.
 * A double click on the edge fits the height to the contents.
 */
class RowHeightMouser extends com.f1j.mvc.Mouser
{
	/** The row whose edge was hit and the pixel position of its top edge. */
	private int m_nRow = -1;
	private int m_nStart;

	RowHeightMouser(Controller c)
	{
		super(c, (short) 10, false);
	}

	/** The pointer is within 2 pixels of the bottom edge of a row heading. */
	public boolean hit()
	{
		View view = (View) getView();
		int x = getX(), y = getY();
		int pane = view.getPane(x, y);
		if (pane < 0 || !view.getSheetViewInfo().isShowRowHeading(pane))
			return false;
		Painter p = view.getPainter(pane, 127);
		RCList rows = p.m_rowList, cols = p.m_colList;
		// Only the heading strip counts, not the cells beside it.
		if (x < cols.m_nHdrPos1 || x > cols.m_nHdrPos2)
			return false;
		// the last edge within reach wins, so a row hidden behind the edge can be heightened
		for (int i = rows.m_nRCs; --i >= 0; )
		{
			RCListEntry e = rows.m_cells[i];
			// The edge is hit within a band of 2 pixels on either side of the row's bottom.
			if (y >= e.m_nEnd - 2 && y <= e.m_nEnd + 2)
			{
				m_nRow = e.m_nRC;
				m_nStart = e.m_nStart;
				return true;
			}
		}
		return false;
	}

	public boolean up()
	{
		// A click without a drag leaves the height as it was.
		if (isClick() || m_nRow < 0)
			return true;
		Controller cc = (Controller) controller;
		View view = cc.getSSView();
		// The drag is brought back to 100% scale: at a scale of 200, a 40 pixel drag counts as 20.
		// A drag above the row's top gives 0, and a scale of 0 is taken as 1.
		double d = Math.max(0, getY() - m_nStart) * 100.0 / Math.max(1, view.getSheetViewInfo().getScale());
		Sizer sizer = view.getPainter(view.getActivePane(), 0).getRowSizer();
		// Pixels become twips, rounded: at 96 ypi, 20 pixels give 20 * 1440 / 96 = 300.
		int height = (int) (d * 1440.0 / sizer.ypi + 0.5);
		if (cc.wantsUndoableEdit())
			cc.fireUndoableEdit(UndoableEdit.getSheetEdit(view, Resources.rscUndoRowHeight));
		Action action = cc.getAction();
		Selection sel = view.getSelection();
		boolean bDone = false;
		for (int i = 0; i < sel.getAreaCount(); i++)
		{
			TAreaConst a = sel.getAreaConst(i);
			// When the dragged row lies in a whole-row area of the selection, every whole-row area
			// gets the height, not just that one.
			if (a.isWholeRows() && a.getRow1() <= m_nRow && m_nRow <= a.getRow2())
			{
				for (int j = 0; j < sel.getAreaCount(); j++)
				{
					TAreaConst b = sel.getAreaConst(j);
					if (b.isWholeRows())
						action.setRowHeight(b.getRow1(), b.getRow2(), height, false, false);
				}
				bDone = true;
				break;
			}
		}
		if (!bDone)
			action.setRowHeight(m_nRow, m_nRow, height, false, false);
		return true;
	}

	/** Fits the row to its contents. */
	public boolean dblClk()
	{
		if (m_nRow < 0)
			return false;
		View view = (View) getView();
		try
		{
			// The fit measures the row across column 0 to the last column.
			view.setRowHeightAuto(m_nRow, 0, m_nRow, view.getSheetViewInfo().getMaxCol(), false, false);
		}
		catch (F1Exception e)
		{
			// An error is shown, not thrown, and the double click counts as handled either way.
			view.showError(e);
		}
		return true;
	}
}
