package com.f1j.ss;

import com.f1j.util.Array;

/**
 * The hyperlinks of a sheet that touch a range of cells (SheetImpl.getHyperlinks), in the order
 * of the sheet.
 */
public class HyperlinkList
{
	/**
	 * Kept in the order of add; getHyperlink index runs from 0 to getHyperlinkCount() - 1.
	 */
	private final Array m_hyperlinks = new Array(HyperlinkImpl.class);

	public HyperlinkList()
	{
	}

	public void add(HyperlinkImpl hyperlink)
	{
		m_hyperlinks.add(hyperlink);
	}

	public int getHyperlinkCount()
	{
		return m_hyperlinks.getSize();
	}

	public HyperlinkImpl getHyperlink(int index)
	{
		return (HyperlinkImpl) m_hyperlinks.getObject(index);
	}
}
