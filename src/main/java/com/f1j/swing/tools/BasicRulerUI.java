package com.f1j.swing.tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Draws a column ruler: a tick for each character column, a longer one every five and ten, and
 * a marker at each break. Clicking a column adds or removes a break there. The ruler follows the
 * text's left margin when given the scroll text it stands above.
 */
public class BasicRulerUI extends RulerUI
{
	private ScrollText m_scrollText;
	private final MouseListener m_mouse = new MouseAdapter() {
		public void mouseClicked(MouseEvent e)
		{
			ColumnRuler ruler = (ColumnRuler) e.getComponent();
			// Rounds to the nearest tick after subtracting the text's left inset: with ticks 8
			// wide and no inset, x=11 gives (11+4)/8 = 1 and x=12 gives 2.
			int column = (e.getX() - getLeftMargin() + ruler.getTickWidth() / 2) / ruler.getTickWidth();
			ruler.toggleValue(column);
		}
	};

	public BasicRulerUI()
	{
	}

	public static ComponentUI createUI(JComponent c)
	{
		return new BasicRulerUI();
	}

	public void installUI(JComponent c)
	{
		// The same listener object is added and removed, so uninstall takes off exactly what
		// install added. Opaque because paint fills the whole area.
		c.addMouseListener(m_mouse);
		c.setOpaque(true);
	}

	public void uninstallUI(JComponent c)
	{
		c.removeMouseListener(m_mouse);
	}

	/** The scroll text the ruler stands above. */
	public void setScrollText(ScrollText scrollText)
	{
		m_scrollText = scrollText;
	}

	private int getLeftMargin()
	{
		// Without a scroll text the ruler starts at x=0.
		if (m_scrollText == null)
			return 0;
		return m_scrollText.getTextArea().getInsets().left;
	}

	public Dimension getPreferredSize(JComponent c)
	{
		FontMetrics fm = c.getFontMetrics(c.getFont());
		// Width follows the text area's preferred width, 0 without one; height is one text line
		// plus 8 pixels, the height of a break marker.
		int width = m_scrollText == null ? 0 : m_scrollText.getTextArea().getPreferredSize().width;
		return new Dimension(width, fm.getHeight() + 8);
	}

	public void paint(Graphics g, JComponent c)
	{
		ColumnRuler ruler = (ColumnRuler) c;
		g.setColor(c.getBackground());
		g.fillRect(0, 0, c.getWidth(), c.getHeight());
		g.setColor(c.isEnabled() ? Color.black : Color.gray);
		int h = c.getHeight();
		int tick = ruler.getTickWidth();
		int left = getLeftMargin();
		FontMetrics fm = g.getFontMetrics(c.getFont());
		for (int col = 0, x = left; x < c.getWidth(); col++, x += tick)
		{
			// Columns divisible by 10 get half the height, by 5 a third, others a fifth; with h=30
			// that is 15, 10 and 6.
			int len = col % 10 == 0 ? h / 2 : (col % 5 == 0 ? h / 3 : h / 5);
			g.drawLine(x, h - 1, x, h - 1 - len);
			// Every tenth column is labelled, but not column 0.
			if (col > 0 && col % 10 == 0)
				g.drawString(Integer.toString(col), x + 2, fm.getAscent());
		}
		int[] values = ruler.getValues();
		for (int i = 0; i < values.length; i++)
		{
			int x = left + values[i] * tick;
			// A downward triangle 8 wide centred on the break's column, tip on the bottom row.
			g.fillPolygon(new int[] {x - 4, x + 4, x}, new int[] {h - 8, h - 8, h - 1}, 3);
		}
	}
}
