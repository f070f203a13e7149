package com.f1j.ss;

/**
 * The rows (or columns) one printed page holds: m_nRC1 to m_nRC2, inclusive.
 */
class RCPageItem
{
	/**
	 * m_nRC2 is inclusive, so a one-row page has m_nRC1 == m_nRC2.
	 */
	int m_nRC1;
	int m_nRC2;

	RCPageItem(int nRC1, int nRC2)
	{
		m_nRC1 = nRC1;
		m_nRC2 = nRC2;
	}
}
