package com.f1j.swing.tools;

/**
 * Where a dockable tool bar or panel is: its floating bounds, its docked width, the side it is
 * docked to, its position within that side, and whether it is docked.
 */
public class ToolbarPlacement
{
	public int m_x;
	public int m_y;
	public int m_cx;
	public int m_cy;
	public int m_cxDocked;

	/** 0 top, 1 bottom, 2 left, 3 right. */
	public short m_eDockedSide;

	public int m_nDockedPosition;
	public boolean m_bDocked;

	public ToolbarPlacement(int x, int y, int cx, int cy, int cxDocked, short eDockedSide,
			int nDockedPosition, boolean bDocked)
	{
		m_x = x;
		m_y = y;
		m_cx = cx;
		m_cy = cy;
		m_cxDocked = cxDocked;
		m_eDockedSide = eDockedSide;
		m_nDockedPosition = nDockedPosition;
		m_bDocked = bDocked;
	}

	/**
	 * Keeps a set floating position on the screen; an unset position (negative) stays unset.
	 */
	public void checkBounds(java.awt.Rectangle screen)
	{
		// A negative x or y means no floating position has been set yet, so it is left as is.
		if (m_x < 0 || m_y < 0)
			return;
		// Negative sizes count as 0 for the check. Only a size that was positive takes back the
		// checked value, so an unset size stays unset.
		java.awt.Rectangle r = new java.awt.Rectangle(m_x, m_y, Math.max(m_cx, 0), Math.max(m_cy, 0));
		Dialog.checkBounds(r, screen);
		m_x = r.x;
		m_y = r.y;
		if (m_cx > 0)
			m_cx = r.width;
		if (m_cy > 0)
			m_cy = r.height;
	}
}
