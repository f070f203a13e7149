package com.f1j.chart;

/**
 * The setup a chart XML document asks for before the chart itself is read: the size and type of
 * the image to make, its resolution, and the locales and digit substitution to use.
 */
public class XMLSetupInfo
{
	/**
	 * The fields carry over from one document to the next, so init must run before each document
	 * is read.
	 */
	public int m_iWidth;
	public int m_iHeight;
	public int m_iType;
	public int m_iXDPI;
	public int m_iYDPI;
	public short m_sDigitSubstitution;
	public String m_strUILocale;
	public String m_strFormatLocale;

	/**
	 * No size, type 0, 96 dots an inch, no digit substitution and the default locales.
	 */
	public void init()
	{
		m_iWidth = 0;
		m_iHeight = 0;
		m_iType = 0;
		// 96 is used in both directions when the document gives no resolution.
		m_iXDPI = 96;
		m_iYDPI = 96;
		m_sDigitSubstitution = 0;
		m_strUILocale = null;
		m_strFormatLocale = null;
	}
}
