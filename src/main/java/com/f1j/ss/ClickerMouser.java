package com.f1j.ss;

import com.f1j.ui.UIEvent.EAction;

/**
 * Takes the clicks on the grid when no selecting mouser applies (the sheet allows no selection,
 * or the view shows none): a right-button press or a double click is reported to the adapter's UI
 * listeners in the cells' context, and a popup trigger not claimed goes to the adapter.
 */
class ClickerMouser extends com.f1j.mvc.Mouser
{
	private final SelectMouser.Helper m_helper;

	ClickerMouser(Controller c, boolean bFineGrain)
	{
		super(c, (short) 0, bFineGrain);
		m_helper = new SelectMouser.Helper(this, c);
	}

	/** The pointer is in the cells or headings of a pane. */
	public boolean hit()
	{
		View view = (View) getView();
		int pane = view.getPane(getX(), getY());
		// The point must also lie in the rectangle of that painter, not just in the pane.
		return pane >= 0 && view.getPainter(pane, 127).m_rect.ptInRect(getX(), getY());
	}

	public boolean down()
	{
		if (isPopupTrigger() || getButton() == 3)
		{
			// userClick runs only when no UI listener handled the event.
			if (!fireUIEvent(com.f1j.ui.UIEvent.eActionRBtnDown))
				return controller.getAdapter().userClick();
		}
		return true;
	}

	public boolean dblClk()
	{
		return fireUIEvent(com.f1j.ui.UIEvent.eActionDblClick);
	}

	private boolean fireUIEvent(EAction action)
	{
		com.f1j.mvc.Adapter adapter = getAdapter();
		if (adapter == null)
			return false;
		View view = (View) getView();
		int pane = m_helper.getPane();
		int row = m_helper.getRow(), col = m_helper.getCol();
		com.f1j.paint.Rect bounds = new com.f1j.paint.Rect();
		if (pane >= 0)
			view.rangeToPixels(pane, Math.max(row, 0), Math.max(col, 0), Math.max(row, 0), Math.max(col, 0), bounds);
		return adapter.fireUIEvent(new UIEvent(view, action, UIEvent.eContextCells, row, col, bounds));
	}
}
