package com.f1j.swing.tools;

import javax.swing.JScrollPane;

/**
 * A scroll pane around a scrollable desktop, which it keeps in m_desktopPane.
 */
public class DesktopScrollPane extends JScrollPane
{
	protected ScrollableDesktopPane m_desktopPane;

	public DesktopScrollPane()
	{
	}

	public ScrollableDesktopPane getDesktopPane()
	{
		return m_desktopPane;
	}
}
