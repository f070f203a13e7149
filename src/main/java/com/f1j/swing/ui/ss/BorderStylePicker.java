package com.f1j.swing.ui.ss;

import com.f1j.paint.Palette;
import com.f1j.util.Group;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Picks the line style of cell borders (the styles of BorderFormat, 0 none to 13 slanted
 * dash-dot). Each entry shows the line drawn in the current border colour. Choosing an entry
 * fires the action event of the combo box.
 */
class BorderStylePicker extends JComboBox
{
	private static final long serialVersionUID = 1L;

	/** The number of border styles, eBorderNone (0) to eBorderSlantedDashDot (13). */
	static final int kStyleCount = 14;

	private final Group m_group;
	private final Palette m_palette;
	private int m_nColor;

	BorderStylePicker(Group group, Palette palette)
	{
		m_group = group;
		m_palette = palette;
		for (int i = 0; i < kStyleCount; i++)
			addItem(Integer.valueOf(i));
		setEditable(false);
		setMaximumRowCount(kStyleCount);
		setRenderer(new StyleRenderer());
		// Starts on style 1, which draws as thin.
		setSelectedIndex(1);
	}

	Group getGroup()
	{
		return m_group;
	}

	/** The chosen style, 0 (none) to 13. */
	int getStyleIndex()
	{
		int i = getSelectedIndex();
		// No selection counts as style 0, none.
		return i < 0 ? 0 : i;
	}

	void setStyleIndex(int nStyle)
	{
		// Styles out of range are ignored; the current style is not selected again, because
		// JComboBox fires an action event even when the selection does not change.
		if (nStyle >= 0 && nStyle < kStyleCount && nStyle != getSelectedIndex())
			setSelectedIndex(nStyle);
	}

	/** The palette index of the colour the lines are drawn in. */
	void setColorIndex(int nColor)
	{
		// A repaint happens only when the colour changes.
		if (m_nColor != nColor)
		{
			m_nColor = nColor;
			repaint();
		}
	}

	int getColorIndex()
	{
		return m_nColor;
	}

	private Color getLineColor()
	{
		if (m_palette == null)
			return Color.black;
		// Only the low 24 bits of the palette entry are used, so the colour is opaque.
		return new Color(m_palette.getRGB(m_nColor) & 0xFFFFFF);
	}

	/** Draws a horizontal border line of a style across the given width, centred on y. */
	static void drawStyle(Graphics g, int nStyle, int x1, int x2, int y)
	{
		Graphics2D g2 = (Graphics2D) g;
		// The caller's stroke is restored in finally, also after the early returns.
		Stroke old = g2.getStroke();
		try
		{
			switch (nStyle)
			{
			// Style 0, none, draws nothing.
			case 0:
				return;
			case 6: // double
				g2.setStroke(new BasicStroke(1));
				// Two 1 pixel lines, one above and one below y; e.g. y 7 draws rows 6 and 8.
				g2.drawLine(x1, y - 1, x2, y - 1);
				g2.drawLine(x1, y + 1, x2, y + 1);
				return;
			case 13: // slanted dash-dot
				g2.setStroke(new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10,
						new float[] { 5, 1, 2, 1 }, 0));
				g2.drawLine(x1, y, x2, y);
				return;
			default:
				g2.setStroke(getStroke(nStyle));
				g2.drawLine(x1, y, x2, y);
			}
		}
		finally
		{
			g2.setStroke(old);
		}
	}

	private static Stroke getStroke(int nStyle)
	{
		float width;
		float[] dash = null;
		switch (nStyle)
		{
		case 2: width = 2; break;                                  // medium
		case 3: width = 1; dash = new float[] { 3, 1 }; break;     // dashed
		case 4: width = 1; dash = new float[] { 1, 1 }; break;     // dotted
		case 5: width = 3; break;                                  // thick
		case 7: width = 1; dash = new float[] { 1, 2 }; break;     // hair
		case 8: width = 2; dash = new float[] { 6, 2 }; break;     // medium dashed
		case 9: width = 1; dash = new float[] { 6, 2, 2, 2 }; break;    // dash-dot
		case 10: width = 2; dash = new float[] { 6, 2, 2, 2 }; break;   // medium dash-dot
		case 11: width = 1; dash = new float[] { 6, 2, 2, 2, 2, 2 }; break;  // dash-dot-dot
		case 12: width = 2; dash = new float[] { 6, 2, 2, 2, 2, 2 }; break;  // medium dash-dot-dot
		default: width = 1;                                         // thin
		}
		if (dash == null)
			return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
		// Dash lengths alternate on and off, starting with on at phase 0; 10 is the miter limit.
		return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dash, 0);
	}

	/** Draws one style as a line sample. */
	private class StyleRenderer extends JComponent implements ListCellRenderer
	{
		private static final long serialVersionUID = 1L;
		private int m_nStyle;
		private boolean m_bSelected;
		private Color m_back;
		private Color m_fore;

		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus)
		{
			m_nStyle = value instanceof Integer ? ((Integer) value).intValue() : 0;
			// Index -1 is the closed combo's own display, which is never drawn as selected.
			m_bSelected = isSelected && index >= 0;
			m_back = m_bSelected ? list.getSelectionBackground() : list.getBackground();
			m_fore = list.getForeground();
			setEnabled(BorderStylePicker.this.isEnabled());
			return this;
		}

		public Dimension getPreferredSize()
		{
			return new Dimension(60, 14);
		}

		protected void paintComponent(Graphics g)
		{
			g.setColor(m_back != null ? m_back : getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
			if (m_nStyle == 0)
				return;
			// Selected rows use the list foreground so the line stays visible on the selection
			// background; a disabled picker draws grey.
			g.setColor(isEnabled() ? (m_bSelected ? m_fore : getLineColor()) : Color.gray);
			// The line is inset 4 pixels on each side and centred; e.g. a 60 by 14 cell draws from
			// x 4 to 56 at y 7.
			drawStyle(g, m_nStyle, 4, getWidth() - 4, getHeight() / 2);
		}
	}
}
