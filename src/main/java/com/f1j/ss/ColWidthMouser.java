package com.f1j.ss;

import com.f1j.util.F1Exception;

/**
 * Sizes a column by dragging the right edge of its heading. The new width is set when the button
 * comes up: on every whole column selected when the column is one of them, else on the column.
 * A double click on the edge fits the width to the contents.
 */
class ColWidthMouser extends com.f1j.mvc.Mouser
{
	/** The column whose edge was hit and the pixel position of its left edge. */
	private int m_nCol = -1;
	private int m_nStart;

	ColWidthMouser(Controller c)
	{
		// A click or an up with no edge hit leaves every width as it is.
		super(c, (short) 11, false);
	}

	/** The pointer is within 2 pixels of the right edge of a column heading. */
	public boolean hit()
	{
		View view = (View) getView();
		int x = getX(), y = getY();
		int pane = view.getPane(x, y);
		if (pane < 0 || !view.getSheetViewInfo().isShowColHeading(pane))
			return false;
		Painter p = view.getPainter(pane, 127);
		RCList rows = p.m_rowList, cols = p.m_colList;
		if (y < rows.m_nHdrPos1 || y > rows.m_nHdrPos2)
			return false;
		// the last edge within reach wins, so a column hidden behind the edge can be widened
		for (int i = cols.m_nRCs; --i >= 0; )
		{
			RCListEntry e = cols.m_cells[i];
			if (x >= e.m_nEnd - 2 && x <= e.m_nEnd + 2)
			{
				m_nCol = e.m_nRC;
				m_nStart = e.m_nStart;
				return true;
			}
		}
		return false;
	}

	public boolean up()
	{
		// A click without a drag, or an up after no edge was hit, changes nothing and still
		// returns true.
		if (isClick() || m_nCol < 0)
			return true;
		Controller cc = (Controller) controller;
		View view = cc.getSSView();
		// Dragging left of the column's left edge gives width 0, never a negative width.
		int width = toWidth(view, Math.max(0, getX() - m_nStart));
		if (cc.wantsUndoableEdit())
			cc.fireUndoableEdit(UndoableEdit.getSheetEdit(view, Resources.rscUndoColumnWidth));
		Action action = cc.getAction();
		Selection sel = view.getSelection();
		boolean bDone = false;
		for (int i = 0; i < sel.getAreaCount(); i++)
		{
			TAreaConst a = sel.getAreaConst(i);
			if (a.isWholeCols() && a.getCol1() <= m_nCol && m_nCol <= a.getCol2())
			{
				// Once the column lies in a whole-column area, every whole-column area of the
				// selection takes the width, not only that one. Areas of partial columns are left
				// alone.
				for (int j = 0; j < sel.getAreaCount(); j++)
				{
					TAreaConst b = sel.getAreaConst(j);
					if (b.isWholeCols())
						action.setColWidth(b.getCol1(), b.getCol2(), width, false);
				}
				bDone = true;
				break;
			}
		}
		if (!bDone)
			action.setColWidth(m_nCol, m_nCol, width, false);
		return true;
	}

	/** Fits the column to its contents. */
	public boolean dblClk()
	{
		// No edge was hit, so the double click is not taken.
		if (m_nCol < 0)
			return false;
		View view = (View) getView();
		try
		{
			// Rows 0 through the sheet's last row, of this one column only.
			view.setColWidthAuto(0, m_nCol, view.getSheetViewInfo().getMaxRow(), m_nCol, false);
		}
		catch (F1Exception e)
		{
			view.showError(e);
		}
		return true;
	}

	/** The pixels at the view's scale as a stored width: 1/256 of a character, or twips. */
	static int toWidth(View view, int pixels)
	{
		// The scale is a percentage. For example, 50 pixels at scale 200 are 25 pixels at 100.
		// max(1, ...) keeps a zero scale from dividing by zero.
		double d = pixels * 100.0 / Math.max(1, view.getSheetViewInfo().getScale());
		Painter p = view.getPainter(view.getActivePane(), 0);
		Sizer sizer = p.getColSizer();
		if (((BookImpl) view.getBook()).isColWidthInTwips())
			return (int) (d * 1440.0 / sizer.xpi + 0.5);
		// For example, 25 pixels with a charWidth of 7 give 25 * 256 / 7 = 914.3, stored as 914.
		return (int) (d * 256.0 / sizer.charWidth + 0.5);
	}
}
