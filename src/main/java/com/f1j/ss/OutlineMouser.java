package com.f1j.ss;

/**
 * Collapses or expands an outline group by a click on its symbol in the outline band beside the
 * row headings (or above the column headings): a "+" (type 2, collapsed) expands the group, a
 * "-" (type 1) collapses it.
 */
class OutlineMouser extends com.f1j.mvc.Mouser
{
	private int m_nRC = -1;
	private boolean m_bRows;
	private boolean m_bCollapsed;

	OutlineMouser(Controller c)
	{
		super(c, (short) 12, false);
	}

	/** The pointer is on the outline symbol of a row or a column. */
	public boolean hit()
	{
		View view = (View) getView();
		int x = getX(), y = getY();
		int pane = view.getPane(x, y);
		if (pane < 0)
			return false;
		Painter p = view.getPainter(pane, 127);
		RCList rows = p.m_rowList, cols = p.m_colList;
		// An x within the column list's outline positions is the band beside the rows, so the row
		// under y is looked up, and the other way round.
		if (cols.m_nOutlinePos2 > cols.m_nOutlinePos1 && x >= cols.m_nOutlinePos1 && x <= cols.m_nOutlinePos2)
			return hit(rows, y, true);
		if (rows.m_nOutlinePos2 > rows.m_nOutlinePos1 && y >= rows.m_nOutlinePos1 && y <= rows.m_nOutlinePos2)
			return hit(cols, x, false);
		return false;
	}

	private boolean hit(RCList list, int pos, boolean bRows)
	{
		for (int i = 0; i < list.m_nRCs; i++)
		{
			RCListEntry e = list.m_cells[i];
			if (pos >= e.m_nStart && pos <= e.m_nEnd)
			{
				// Only types 1 and 2 are symbols; anything else in the band does nothing.
				if (e.m_eOutlineType != 1 && e.m_eOutlineType != 2)
					return false;
				m_nRC = e.m_nRC;
				m_bRows = bRows;
				m_bCollapsed = e.m_eOutlineType == 2;
				return true;
			}
		}
		return false;
	}

	public boolean up()
	{
		// A drag, or a press that found no symbol, changes nothing.
		if (!isClick() || m_nRC < 0)
			return true;
		View view = (View) getView();
		SheetImpl sheet = view.getSheetImpl();
		if (sheet == null)
			return true;
		if (m_bRows)
			sheet.setRowOutlineCollapsed(m_nRC, !m_bCollapsed);
		else
			sheet.setColOutlineCollapsed(m_nRC, !m_bCollapsed);
		// Rows or columns shown or hidden change the layout, not only the pixels.
		view.invalidateLayout();
		view.invalidate();
		return true;
	}
}
