package com.f1j.swing.tools;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * A desktop in a scroll pane: it grows to hold all its frames, so frames moved past the edge can
 * be scrolled to, and maximized frames fill the visible part.
 */
public class ScrollableDesktopPane extends JDesktopPane
{
	private final DesktopScrollPane m_scrollPane;

	public ScrollableDesktopPane(DesktopScrollPane scrollPane)
	{
		m_scrollPane = scrollPane;
		setDesktopManager(new ScrollDesktopManager(this));
	}

	/** The visible part of the desktop. */
	public Rectangle getScrollPaneRectangle()
	{
		return m_scrollPane.getViewport().getViewRect();
	}

	/** Large enough to hold every frame, and at least the visible area. */
	public Dimension getPreferredSize()
	{
		// Starting at 0, frames only widen the size to the right and down; nothing is added left
		// of or above the origin.
		int width = 0;
		int height = 0;
		JInternalFrame[] frames = getAllFrames();
		for (int i = 0; i < frames.length; i++)
		{
			Rectangle r = frames[i].getBounds();
			width = Math.max(width, r.x + r.width);
			height = Math.max(height, r.y + r.height);
		}
		Dimension view = m_scrollPane.getViewport().getExtentSize();
		// A frame at (500, 300) sized 400 x 200, in an 800 x 600 view, gives 900 x 600.
		return new Dimension(Math.max(width, view.width), Math.max(height, view.height));
	}
}
