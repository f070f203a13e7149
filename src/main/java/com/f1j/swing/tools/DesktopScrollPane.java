package com.f1j.swing.tools;

import javax.swing.JScrollPane;

/**
 * A scroll pane around a scrollable desktop, which it keeps in m_desktopPane.
 */
public class DesktopScrollPane extends JScrollPane
{
	/**
	 * Set by subclasses; the constructor leaves it null.
	 */
	protected ScrollableDesktopPane m_desktopPane;

	public DesktopScrollPane()
	{
	}

	/** The frames of the desktop; none before the desktop is set. */
	public javax.swing.JInternalFrame[] getAllFrames()
	{
		return m_desktopPane == null ? new javax.swing.JInternalFrame[0] : m_desktopPane.getAllFrames();
	}

	public ScrollableDesktopPane getDesktopPane()
	{
		return m_desktopPane;
	}
}
