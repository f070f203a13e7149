package com.f1j.ss;

/**
 * Follows the hyperlink of the cell clicked: the pointer over a cell with a link shows the hand,
 * and a click (press and release without moving) follows the link the view found there.
 */
class HyperlinkMouser extends com.f1j.mvc.Mouser
{
	HyperlinkMouser(Controller c)
	{
		super(c, (short) 12, false);
	}

	public boolean hit()
	{
		// Button 3, popup triggers and Shift or Control presses are not taken here; only a link
		// under the pointer claims the press.
		return getButton() != 3 && !isPopupTrigger() && !isShiftDown() && !isControlDown()
			&& ((View) getView()).isHyperlink(getX(), getY());
	}

	public boolean up()
	{
		View view = (View) getView();
		// A drag, or a release off the link, follows nothing; the release is taken either way.
		if (isClick() && view.isHyperlink(getX(), getY()))
			view.followHyperlink();
		return true;
	}
}
