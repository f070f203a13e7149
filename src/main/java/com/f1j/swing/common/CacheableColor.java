package com.f1j.swing.common;

import java.awt.Color;

/**
 * A colour kept in a colour cache, keyed by its red, green, blue and alpha. A key object is
 * refilled for each lookup, so its own colour value does not matter.
 */
public class CacheableColor extends Color
{
	private int m_iRed;
	private int m_iGreen;
	private int m_iBlue;
	private int m_iAlpha;
	/**
	 * Alpha, red, green and blue, each masked to one byte: (255, 1, 2, 3) with alpha 255 gives
	 * 0xFF010203.
	 */
	private int m_nHashCode;

	/** A key. */
	public CacheableColor()
	{
		// A key is drawn as transparent black; lookups use only the fields that makeKey sets.
		super(0, 0, 0, 0);
	}

	public CacheableColor(int red, int green, int blue, int alpha)
	{
		super(red, green, blue, alpha);
		makeKey(red, green, blue, alpha);
	}

	public void makeKey(int red, int green, int blue, int alpha)
	{
		m_iRed = red;
		m_iGreen = green;
		m_iBlue = blue;
		m_iAlpha = alpha;
		m_nHashCode = ((alpha & 0xFF) << 24) | ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF);
	}

	public void makeKey(CacheableColor source)
	{
		makeKey(source.m_iRed, source.m_iGreen, source.m_iBlue, source.m_iAlpha);
	}

	public int hashCode()
	{
		return m_nHashCode;
	}

	/**
	 * Only the key fields are compared, never the Color value, and a plain Color never equals one.
	 */
	public boolean equals(Object o)
	{
		if (!(o instanceof CacheableColor))
			return false;
		CacheableColor c = (CacheableColor) o;
		return c.m_iRed == m_iRed && c.m_iGreen == m_iGreen && c.m_iBlue == m_iBlue
				&& c.m_iAlpha == m_iAlpha;
	}
}
