package com.f1j.swing.ui.chart;

import com.f1j.chart.Format;
import com.f1j.paint.Palette;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * The sample of the patterns tab: the fill, line and marker of the chart element as the tab's
 * panels set them. The panels repaint it after each change.
 */
class SampleFrame extends JComponent
{
	private static final long serialVersionUID = 1L;

	private final com.f1j.swing.tools.Dialog m_dialog;
	private final short m_sType;
	private final Format m_format;

	SampleFrame(com.f1j.swing.tools.Dialog dialog, short sType, String strTitle, Format format)
	{
		m_dialog = dialog;
		m_sType = sType;
		m_format = format;
		setBorder(BorderFactory.createTitledBorder(strTitle == null ? "" : strTitle));
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(120, 70);
	}

	private Color getColor(int index)
	{
		// Without a dialog or adapter palette, a new Palette supplies the colour.
		Palette pal = m_dialog == null || m_dialog.getAdapter() == null ? null : m_dialog.getAdapter().getPalette();
		if (pal == null)
			pal = new Palette();
		// Only the low 24 bits, the RGB part, are kept.
		return new Color(pal.getRGB(index) & 0xFFFFFF);
	}

	protected void paintComponent(Graphics g)
	{
		java.awt.Insets in = getInsets();
		int x = in.left + 8, y = in.top + 6;
		// 8-pixel margins left and right, 6 top and bottom: with no insets, 120×70 gives a 104×58
		// sample. Nothing is painted when too small.
		int w = getWidth() - in.left - in.right - 16, h = getHeight() - in.top - in.bottom - 12;
		if (w <= 0 || h <= 0)
			return;
		// Line types draw a line across the middle, and series lines add a 6-pixel marker at its
		// centre.
		boolean bLineOnly = m_sType == TabPatterns.eBasicLine || m_sType == TabPatterns.eSeriesLine;
		try
		{
			com.f1j.chart.LineFormat line = m_format.line();
			if (bLineOnly)
			{
				if (!line.isNone())
				{
					g.setColor(line.isAuto() ? Color.black : getColor(line.getColorIndex()));
					g.drawLine(x, y + h / 2, x + w, y + h / 2);
				}
				if (m_sType == TabPatterns.eSeriesLine && !m_format.marker().isNone())
				{
					com.f1j.chart.MarkerFormat marker = m_format.marker();
					g.setColor(marker.isAuto() || !marker.isForeColorIndex() ? Color.black
							: getColor(marker.getForeColorIndex()));
					int s = 6;
					g.fillRect(x + w / 2 - s / 2, y + h / 2 - s / 2, s, s);
				}
				return;
			}
			com.f1j.chart.FillFormat fill = m_format.fill();
			// The shadow, offset 3 pixels down and right, is painted first so the fill covers all
			// but its offset edge.
			if (m_format.isFillShadow())
			{
				g.setColor(Color.gray);
				g.fillRect(x + 3, y + 3, w, h);
			}
			if (fill.isVisible())
			{
				g.setColor(fill.isAuto() || !fill.isForeColorIndex() ? Color.lightGray : getColor(fill.getForeColorIndex()));
				g.fillRect(x, y, w, h);
			}
			// The border is drawn last, over the fill.
			if (!line.isNone())
			{
				g.setColor(line.isAuto() ? Color.black : getColor(line.getColorIndex()));
				g.drawRect(x, y, w, h);
			}
		}
		catch (RuntimeException e)
		{
			// a format without these parts shows no sample
		}
	}
}
