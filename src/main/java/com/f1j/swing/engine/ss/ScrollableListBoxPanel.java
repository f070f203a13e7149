package com.f1j.swing.engine.ss;

import com.f1j.swing.common.Adapter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * A panel holding a list of items of equal height in a scroll pane: it scrolls by whole items.
 */
public class ScrollableListBoxPanel extends JPanel implements Scrollable
{
	private final Adapter m_adapter;
	private final int m_nItemHeight;

	public ScrollableListBoxPanel(Adapter adapter, int nItemHeight)
	{
		super(new BorderLayout());
		m_adapter = adapter;
		// Clamped to at least 1 so the modulo and divisions below never divide by zero.
		m_nItemHeight = Math.max(nItemHeight, 1);
	}

	public Adapter getAdapter()
	{
		return m_adapter;
	}

	public Dimension getPreferredScrollableViewportSize()
	{
		return getPreferredSize();
	}

	public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction)
	{
		if (orientation == SwingConstants.HORIZONTAL)
			return 1;
		// Steps to the next item edge.
		int offset = visible.y % m_nItemHeight;
		if (direction < 0)
			return offset == 0 ? m_nItemHeight : offset;
		return m_nItemHeight - offset;
	}

	public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction)
	{
		if (orientation == SwingConstants.HORIZONTAL)
			return visible.width;
		// A page is the whole items that fit: 100 pixels of 16-pixel items gives 96; never less
		// than one item.
		return Math.max(m_nItemHeight, (visible.height / m_nItemHeight) * m_nItemHeight);
	}

	public boolean getScrollableTracksViewportWidth()
	{
		return true;
	}

	public boolean getScrollableTracksViewportHeight()
	{
		return false;
	}
}
