package com.f1j.swing.tools;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;

/**
 * A panel headed by its title followed by a horizontal line, with the children indented below.
 */
public class TitlePanel extends JPanel
{
	private String m_strText;

	/** Set by the layout when the panel does not reach the right edge of its parent. */
	boolean m_bWantsRightMargin;

	public TitlePanel(String strText)
	{
		m_strText = strText == null ? "" : strText;
	}

	public String getText()
	{
		return m_strText;
	}

	public void setText(String strText)
	{
		m_strText = strText == null ? "" : strText;
		revalidate();
		repaint();
	}

	public Insets getInsets()
	{
		FontMetrics fm = getFontMetrics(getFont());
		int h = fm.getHeight();
		// The top inset leaves room for the title line (font height plus 2), and children are
		// indented by half the font height. For example, a height of 16 gives insets 18, 8, 0 and
		// 0, and the right inset is 8 only when m_bWantsRightMargin is set.
		return new Insets(h + 2, h / 2, 0, m_bWantsRightMargin ? h / 2 : 0);
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		FontMetrics fm = g.getFontMetrics(getFont());
		int y = fm.getAscent();
		int x = 0;
		g.setFont(getFont());
		g.setColor(isEnabled() ? getForeground() : UIManager.getColor("Label.disabledForeground"));
		if (m_strText.length() > 0)
		{
			g.drawString(m_strText, 0, y);
			// The line starts one space width after the title. With an empty title it starts at x
			// 0.
			x = fm.stringWidth(m_strText) + fm.charWidth(' ');
		}
		// The line sits half the ascent above the baseline, level with the middle of the text.
		int yLine = y - fm.getAscent() / 2;
		Color shadow = UIManager.getColor("Separator.foreground");
		Color highlight = UIManager.getColor("Separator.background");
		g.setColor(shadow == null ? Color.gray : shadow);
		g.drawLine(x, yLine, getWidth() - 1, yLine);
		g.setColor(highlight == null ? Color.white : highlight);
		g.drawLine(x, yLine + 1, getWidth() - 1, yLine + 1);
	}
}
