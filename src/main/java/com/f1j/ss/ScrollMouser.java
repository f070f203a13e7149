package com.f1j.ss;

/**
 * Scrolls the view by the mouse: a press of the middle button starts the scroll mode at the
 * pointer (the anchor), and the view scrolls toward the pointer, the faster the farther it is.
 * Dragging with the button held ends the mode at release; a click keeps it until the next press.
 */
class ScrollMouser extends com.f1j.mvc.Mouser
{
	ScrollMouser(Controller c)
	{
		super(c, (short) 19, false);
	}

	/** The middle button went down, or the view is in the scroll mode. */
	public boolean hit()
	{
		View view = (View) getView();
		// Once in the scroll mode, every press comes here whatever the button.
		return view.getInScrollMode() || getButton() == 2;
	}

	public boolean down()
	{
		View view = (View) getView();
		// a press in the scroll mode ends it
		if (view.getInScrollMode())
			view.endScrollMode();
		else
			view.setScrollMode(getX(), getY());
		return true;
	}

	public boolean wantMovesWithMouseUp()
	{
		// Moves with no button down are wanted only in the scroll mode, so the view keeps
		// scrolling after a click has started it.
		return ((View) getView()).getInScrollMode();
	}

	public boolean move()
	{
		View view = (View) getView();
		if (view.getInScrollMode())
			view.variableScroll(getX(), getY());
		return true;
	}

	public boolean up()
	{
		View view = (View) getView();
		// A click leaves the mode on, and a drag ends it at release.
		if (!isClick() && view.getInScrollMode())
			view.endScrollMode();
		return true;
	}

	public void cancel()
	{
		View view = (View) getView();
		// The view may be gone at cancel.
		if (view != null && view.getInScrollMode())
			view.endScrollMode();
	}
}
