package com.f1j.drawing;

import com.f1j.paint.Point;
import com.f1j.util.AccessDeniedException;

/**
 * A mouser that places shapes: from press to release it draws the outline of the placement in XOR
 * (invert), keeps the offset of the drag (m_ofs) within bounds (restrictMovement), and on release
 * applies it (finishPlacement). m_nPane is the pane the gesture started in.
 */
abstract class PlacementMouser extends com.f1j.mvc.Mouser
{
	protected Point m_ofs = new Point();
	protected int m_nPane;
	private final Point m_ptEnd = new Point();
	private boolean m_bInverted;

	protected PlacementMouser(Controller c, short cursor, boolean bFineGrain)
	{
		super(c, cursor, bFineGrain);
	}

	/** Applies the placement. */
	public abstract void finishPlacement() throws AccessDeniedException;

	/** Draws the outline from ptStart to ptEnd in XOR. */
	protected abstract void invert(DC dc, Point ptStart, Point ptEnd);

	/** Keeps m_ofs within what the placement allows; false refuses the move. */
	protected boolean restrictMovement()
	{
		return true;
	}

	private void toggleOutline()
	{
		View view = (View) getView();
		com.f1j.paint.DC dc = view.getDC();
		// A DC of another kind cannot be inverted. It is still released, and m_bInverted stays as
		// it was.
		if (!(dc instanceof DC))
		{
			view.release(dc);
			return;
		}
		try
		{
			m_ptEnd.set(m_startPos.x + m_ofs.x, m_startPos.y + m_ofs.y);
			invert((DC) dc, m_startPos, m_ptEnd);
		}
		finally
		{
			view.release(dc);
		}
		// The flag flips only after drawing succeeds; if invert throws, the flag is left
		// unchanged.
		m_bInverted = !m_bInverted;
	}

	public boolean down()
	{
		m_ofs.set(0, 0);
		m_bInverted = false;
		return true;
	}

	public boolean move()
	{
		// Drawing in XOR again erases the old outline, so it must go before m_ofs changes.
		if (m_bInverted)
			toggleOutline();
		m_ofs.set(m_lastPos.x - m_startPos.x, m_lastPos.y - m_startPos.y);
		if (restrictMovement())
		{
			// m_lastPos follows the restricted offset. A refused move leaves the outline off until
			// the next move.
			m_lastPos.set(m_startPos.x + m_ofs.x, m_startPos.y + m_ofs.y);
			toggleOutline();
		}
		return true;
	}

	public boolean up()
	{
		if (m_bInverted)
			toggleOutline();
		// A click, with no drag, only erases the outline and applies nothing.
		if (isClick())
			return true;
		try
		{
			finishPlacement();
		}
		catch (AccessDeniedException ex)
		{
			// A refused placement is shown to the user, and up still reports the gesture handled.
			getView().showError(ex);
		}
		return true;
	}

	public void cancel()
	{
		if (m_bInverted)
			toggleOutline();
	}

	public void offsetInvert(int dx, int dy)
	{
		super.offsetInvert(dx, dy);
	}
}
