package com.f1j.swing.tools;

import com.f1j.util.Group;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * Static text of a dialog. A label given more than one line wraps its text at word breaks
 * within its width.
 */
public class Label extends JLabel
{
	private final Group m_group;
	private int m_nLines = 1;

	public Label(Group group, String text, int alignment)
	{
		// A null text shows as empty.
		super(text == null ? "" : text, alignment);
		m_group = group;
	}

	public Label(Group group, String text)
	{
		this(group, text, LEFT);
	}

	public Group getGroup()
	{
		return m_group;
	}

	public int getLines()
	{
		return m_nLines;
	}

	public void setLines(int nLines)
	{
		// Counts below 1 become 1, and one line paints as a plain JLabel.
		m_nLines = Math.max(nLines, 1);
		revalidate();
	}

	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();
		if (m_nLines > 1)
		{
			FontMetrics fm = getFontMetrics(getFont());
			Insets in = getInsets();
			// The height fits every line. For the width, a 300-pixel text over 3 lines with 'W' 10
			// pixels wide gives 100 + 10 = 110, and never less than 4 'W's.
			d.height = Math.max(d.height, m_nLines * fm.getHeight() + in.top + in.bottom);
			// The width is spread over the lines.
			d.width = Math.max(d.width / m_nLines + fm.charWidth('W'), fm.charWidth('W') * 4);
		}
		return d;
	}

	protected void paintComponent(Graphics g)
	{
		// JLabel painting does not wrap, so it is used only for one line or a label with an icon.
		if (m_nLines <= 1 || getIcon() != null)
		{
			super.paintComponent(g);
			return;
		}
		// super.paintComponent is skipped here, so an opaque background is filled by hand.
		if (isOpaque())
		{
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		g.setFont(getFont());
		g.setColor(isEnabled() ? getForeground() : UIManager.getColor("Label.disabledForeground"));
		FontMetrics fm = g.getFontMetrics();
		Insets in = getInsets();
		int width = getWidth() - in.left - in.right;
		Vector lines = wrap(getText(), fm, width);
		int y = in.top + fm.getAscent();
		// Wrapped lines past the line count are not drawn.
		for (int i = 0; i < lines.size() && i < m_nLines; i++)
		{
			String line = (String) lines.elementAt(i);
			int x = in.left;
			// TRAILING aligns right whatever the component orientation; any other alignment but
			// CENTER draws from the left.
			if (getHorizontalAlignment() == CENTER)
				x += (width - fm.stringWidth(line)) / 2;
			else if (getHorizontalAlignment() == RIGHT || getHorizontalAlignment() == TRAILING)
				x += width - fm.stringWidth(line);
			g.drawString(line, x, y);
			y += fm.getHeight();
		}
	}

	/**
	 * Breaks the text into lines no wider than the width, at blanks where possible.
	 */
	static Vector wrap(String text, FontMetrics fm, int width)
	{
		Vector lines = new Vector();
		if (text == null)
			return lines;
		// The limit -1 keeps trailing empty strings, so every newline starts a line, a blank last
		// one included.
		String[] paras = text.split("\n", -1);
		for (int p = 0; p < paras.length; p++)
		{
			String rest = paras[p];
			// A single character wider than the width stays on its own line; the length check ends
			// the loop.
			while (fm.stringWidth(rest) > width && rest.length() > 1)
			{
				int end = rest.length();
				// end shrinks to the longest prefix that fits, but never below 1 character.
				while (end > 1 && fm.stringWidth(rest.substring(0, end)) > width)
					end--;
				// No blank, or only a blank at index 0, means a hard break inside the word.
				int brk = rest.lastIndexOf(' ', end);
				if (brk <= 0)
					brk = end;
				lines.addElement(rest.substring(0, brk));
				// The trim drops the blanks at the break, so the next line starts with a word.
				rest = rest.substring(brk).trim();
			}
			lines.addElement(rest);
		}
		return lines;
	}
}
