package com.f1j.swing.tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JButton;
import javax.swing.JInternalFrame;

/**
 * Lays out the title pane of an internal frame without a system menu: the title takes the left,
 * the iconify, maximize and close buttons sit at the right in that order.
 */
public class LocalTitlePaneLayout implements LayoutManager
{
	private static final int kGap = 2;

	private final InternalFrameTitlePaneNoSysMenu m_pane;

	public LocalTitlePaneLayout(InternalFrameTitlePaneNoSysMenu pane)
	{
		m_pane = pane;
	}

	/**
	 * The buttons are found through the title pane, not through added components.
	 */
	public void addLayoutComponent(String name, Component c)
	{
	}

	public void removeLayoutComponent(Component c)
	{
	}

	private int getButtonSize()
	{
		JButton close = m_pane.getCloseButton();
		// Without a close icon the size defaults to 16 by 14. The height, at least 14, is used for
		// square buttons.
		Dimension d = close == null || close.getIcon() == null ? new Dimension(16, 14)
				: new Dimension(close.getIcon().getIconWidth(), close.getIcon().getIconHeight());
		return Math.max(d.height, 14);
	}

	public Dimension preferredLayoutSize(Container c)
	{
		return minimumLayoutSize(c);
	}

	public Dimension minimumLayoutSize(Container c)
	{
		JInternalFrame frame = m_pane.getFrame();
		FontMetrics fm = c.getFontMetrics(c.getFont());
		int buttons = 0;
		if (frame.isClosable())
			buttons++;
		if (frame.isMaximizable())
			buttons++;
		if (frame.isIconifiable())
			buttons++;
		int size = getButtonSize();
		Insets in = c.getInsets();
		// The title keeps room for "...". For example, three 14-pixel buttons add 3 * 16 + 4 = 52
		// pixels.
		int width = in.left + in.right + fm.stringWidth("...") + buttons * (size + kGap) + 2 * kGap;
		int height = in.top + in.bottom + Math.max(fm.getHeight(), size) + 2;
		return new Dimension(width, height);
	}

	public void layoutContainer(Container c)
	{
		JInternalFrame frame = m_pane.getFrame();
		int size = getButtonSize();
		int w = c.getWidth();
		int h = c.getHeight();
		// Buttons are centred vertically in the pane.
		int y = (h - size) / 2;
		// Buttons are placed right to left: close, maximize, iconify. A button that is missing or
		// not allowed leaves no gap.
		int x = w - kGap - size;
		JButton close = m_pane.getCloseButton();
		if (close != null && frame.isClosable())
		{
			close.setBounds(x, y, size, size);
			x -= size + kGap;
		}
		JButton max = m_pane.getMaxButton();
		if (max != null && frame.isMaximizable())
		{
			max.setBounds(x, y, size, size);
			x -= size + kGap;
		}
		JButton icon = m_pane.getIconButton();
		if (icon != null && frame.isIconifiable())
			icon.setBounds(x, y, size, size);
	}
}
