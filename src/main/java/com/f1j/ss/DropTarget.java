package com.f1j.ss;

import com.f1j.paint.DC;

/**
 * A place on the sheet's grid that data dragged from elsewhere (a pivot field, for instance) can
 * be dropped on. While a drag is over it the drop target takes the pointer's events as a mouser:
 * it gets the focus on the first move (beginFocus), follows the pointer (move) drawing its
 * feedback in XOR (invert), and at the release loses the focus (endFocus) and takes the drop.
 */
public abstract class DropTarget extends com.f1j.mvc.Mouser implements com.f1j.mvc.DropTarget
{
	/** The sheet's controller the grid belongs to. */
	protected final Controller m_ssController;
	/** The cell under the pointer. */
	protected final SelectMouser.Helper m_helper;
	/** The mouser that dragged onto the target while it has the focus, else null. */
	protected com.f1j.mvc.Mouser m_hook;

	protected DropTarget(com.f1j.mvc.Controller controller, Controller ssController, short cursor)
	{
		super(controller, cursor, true);
		m_ssController = ssController;
		m_helper = new SelectMouser.Helper(this, ssController);
	}

	public View getSSView()
	{
		return m_ssController.getSSView();
	}

	public Book getBook()
	{
		return getSSView().getBook();
	}

	/** The drag came over the target: it shows its cursor (and its feedback, in subclasses). */
	public void beginFocus(com.f1j.mvc.Mouser hook)
	{
		m_hook = hook == null ? this : hook;
		setCursor(cursor);
	}

	/** The drag left the target or dropped on it. */
	public void endFocus(com.f1j.mvc.Mouser hook)
	{
		getSSView().invalidateCheckScroll();
		m_hook = null;
	}

	public boolean hasFocus()
	{
		return m_hook != null;
	}

	/**
	 * Follows the pointer (the adapter scrolls the grid when it leaves the pane). The first move
	 * of a drag over the target gives it the focus.
	 */
	public boolean move()
	{
		if (!hasFocus())
			beginFocus(this);
		return true;
	}

	/** The button came up over the target: it loses the focus and takes the drop. */
	public boolean up()
	{
		if (hasFocus())
		{
			endFocus(m_hook);
			drop();
		}
		return true;
	}

	/** The drag was broken off: the target loses the focus without a drop. */
	public void cancel()
	{
		if (hasFocus())
			endFocus(m_hook);
	}

	/** Drops the dragged data on the target. */
	public abstract void drop();

	/** Draws or erases the target's feedback on the view. */
	public void invert()
	{
	}

	/** Draws or erases the target's feedback on the DC. */
	public void invert(DC dc)
	{
	}
}
