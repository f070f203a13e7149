package com.f1j.swing.tools;

import javax.swing.JPanel;

/**
 * Base of the windows that hold a dockable panel or tool bar in a docking area. It keeps the
 * position within the area the window was asked to take (Integer.MAX_VALUE for the end).
 */
public abstract class AbstractDockedWindow extends JPanel
{
	/**
	 * Final, so it keeps the requested position, not necessarily where the window sits now.
	 */
	private final int m_nPreferredPosition;

	protected AbstractDockedWindow(int nPreferredPosition)
	{
		m_nPreferredPosition = nPreferredPosition;
	}

	/** The position within the docking area the window was asked to take. */
	public int getPreferredPosition()
	{
		return m_nPreferredPosition;
	}
}
