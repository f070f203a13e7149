package com.f1j.swing.common;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * A Java font of a given face, pixel height and style, with its metrics, as the font cache keeps
 * it.
 */
public class CachedFont
{
	/**
	 * One shared 1 by 1 image measures every font; it is locked because the Graphics2D is shared.
	 */
	private static final Graphics2D s_measure =
			new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();

	final String m_strName;
	final int m_iHeight;
	final boolean m_bBold;
	final boolean m_bItalic;

	public final Font m_font;
	public final FontMetrics m_fontMetrics;

	/**
	 * Whether text turned a quarter must be measured by drawing it: -1 not yet known, 0 no, 1 yes.
	 */
	public int m_iRotatedWidth = -1;

	public CachedFont(String strName, int iHeight, boolean bBold, boolean bItalic)
	{
		m_strName = strName;
		m_iHeight = iHeight;
		m_bBold = bBold;
		m_bItalic = bItalic;
		int style = (bBold ? Font.BOLD : 0) | (bItalic ? Font.ITALIC : 0);
		// A height of 0 or below makes a 1 point font, but the unclamped height stays the key.
		m_font = new Font(strName, style, Math.max(iHeight, 1));
		synchronized (s_measure)
		{
			m_fontMetrics = s_measure.getFontMetrics(m_font);
		}
	}

	boolean matches(String strName, int iHeight, boolean bBold, boolean bItalic)
	{
		// Heights compare unclamped, so heights 0 and 1 give separate entries that share a font
		// size.
		return m_iHeight == iHeight && m_bBold == bBold && m_bItalic == bItalic
				&& m_strName.equals(strName);
	}
}
