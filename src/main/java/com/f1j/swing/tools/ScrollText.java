package com.f1j.swing.tools;

import java.awt.FontMetrics;
import java.util.EventListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentListener;

/**
 * Multi-line text of a dialog: a text area in a scroll pane.
 */
public class ScrollText extends JScrollPane
{
	/**
	 * The text area of a scroll text; it can mark column breaks of fixed width text with
	 * vertical lines.
	 */
	public static class ScrollTextArea extends JTextArea
	{
		private int[] m_columnBreaks;

		public ScrollTextArea(int nRows, int nColumns)
		{
			super(nRows, nColumns);
		}

		/** Marks the breaks before the given character columns. */
		public void setColumns(int[] columnBreaks)
		{
			// The array is held as given, so a later change to it shows at the next repaint.
			m_columnBreaks = columnBreaks;
			repaint();
		}

		protected void paintComponent(java.awt.Graphics g)
		{
			super.paintComponent(g);
			if (m_columnBreaks == null)
				return;
			java.awt.FontMetrics fm = g.getFontMetrics(getFont());
			// Every column is taken to be as wide as 'W', which holds for fixed width fonts.
			// Breaks {4, 10}, with 'W' 7 pixels wide and a left inset of 2, give lines at x = 30
			// and 72.
			int cw = fm.charWidth('W');
			java.awt.Insets in = getInsets();
			g.setColor(java.awt.Color.gray);
			for (int i = 0; i < m_columnBreaks.length; i++)
			{
				int x = in.left + m_columnBreaks[i] * cw;
				g.drawLine(x, 0, x, getHeight());
			}
		}
	}

	private final ScrollTextArea m_textArea;

	public ScrollText(int nRows, int nColumns)
	{
		m_textArea = new ScrollTextArea(nRows, nColumns);
		setViewportView(m_textArea);
	}

	public JTextArea getTextArea()
	{
		return m_textArea;
	}

	public ScrollTextArea getScrollTextArea()
	{
		return m_textArea;
	}

	public String getText()
	{
		return m_textArea.getText();
	}

	public void setText(String text)
	{
		m_textArea.setText(text);
		// Moving the caret to the start makes the view show the top of the new text.
		m_textArea.setCaretPosition(0);
	}

	public void selectAll()
	{
		m_textArea.selectAll();
	}

	public void requestFocus()
	{
		m_textArea.requestFocus();
	}

	public void setEditable(boolean editable)
	{
		m_textArea.setEditable(editable);
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		m_textArea.setEnabled(enabled);
	}

	public void setFont(java.awt.Font font)
	{
		super.setFont(font);
		// setFont can run from the JScrollPane constructor, before m_textArea is assigned.
		if (m_textArea != null)
			m_textArea.setFont(font);
	}

	/** Width of the widest character of the text font, for a ruler above the text. */
	public int getMaxCharacterAdvance()
	{
		FontMetrics fm = m_textArea.getFontMetrics(m_textArea.getFont());
		int n = fm.getMaxAdvance();
		// getMaxAdvance is -1 when the font does not know it.
		return n > 0 ? n : fm.charWidth('W');
	}

	/** Shows a ruler above the text. */
	public void setRuler(JComponent ruler)
	{
		setColumnHeaderView(ruler);
	}

	public void addDocumentListener(EventListener l)
	{
		// Other listener kinds are ignored. A listener stays on the document that was current when
		// it was added.
		if (l instanceof DocumentListener)
			m_textArea.getDocument().addDocumentListener((DocumentListener) l);
	}

	public void removeDocumentListener(EventListener l)
	{
		if (l instanceof DocumentListener)
			m_textArea.getDocument().removeDocumentListener((DocumentListener) l);
	}
}
