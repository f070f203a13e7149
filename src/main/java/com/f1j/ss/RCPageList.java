package com.f1j.ss;

import java.util.Vector;

/**
 * The pages a print range is split into along its rows (or its columns), in order.
 */
class RCPageList
{
	/**
	 * Pages are kept in the order added.
	 */
	private final Vector m_items = new Vector();

	void addItem(int nRC1, int nRC2)
	{
		m_items.addElement(new RCPageItem(nRC1, nRC2));
	}

	int getSize()
	{
		return m_items.size();
	}

	RCPageItem getPageItem(int nPage)
	{
		// An nPage outside 0..getSize()-1 throws ArrayIndexOutOfBoundsException.
		return (RCPageItem) m_items.elementAt(nPage);
	}

	void clear()
	{
		m_items.removeAllElements();
	}
}
