package com.f1j.ss;

import com.f1j.paint.DC;

/**
 * A place on the sheet's grid that data dragged from elsewhere (a pivot field, for instance) can
 * be dropped on. While a drag is over it the drop target is the controller's forced mouser: it
 * gets the focus from the dragging mouser (beginFocus), follows the pointer (move) drawing its
 * feedback in XOR (invert), and loses the focus again (endFocus) or takes the drop (drop).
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

	/** The drag came over the target: it takes the events and shows its cursor. */
	public void beginFocus(com.f1j.mvc.Mouser hook)
	{
		m_hook = hook;
		setCursor(cursor);
		controller.beginForcedMouser(this);
	}

	/** The drag left the target (or dropped on it): the events go back to the dragging mouser. */
	public void endFocus(com.f1j.mvc.Mouser hook)
	{
		controller.endForcedMouser();
		getSSView().invalidateCheckScroll();
		m_hook = null;
	}

	public boolean hasFocus()
	{
		return m_hook != null;
	}

	/** Follows the pointer, scrolling the grid when it leaves the pane. */
	public boolean move()
	{
		getSSView().checkScroll(this, getX(), getY());
		return true;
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
