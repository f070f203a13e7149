package com.f1j.ss;

/**
 * One laid-out row or column of a view's row or column list: which row or column it is, where
 * it starts and ends on the screen, and its outline and page break marks.
 */
class RCListEntry
{
	/**
	 * m_nStart and m_nEnd are screen positions of the row or column.
	 */
	int m_nRC;
	int m_nStart;
	int m_nEnd;
	int m_nOutlineLevel;
	int m_eOutlineType;
	boolean m_bIsPageBreak;

	/**
	 * copy takes every field; a new field has to be added here too.
	 */
	void copy(RCListEntry src) {
		m_nRC = src.m_nRC;
		m_nStart = src.m_nStart;
		m_nEnd = src.m_nEnd;
		m_nOutlineLevel = src.m_nOutlineLevel;
		m_eOutlineType = src.m_eOutlineType;
		m_bIsPageBreak = src.m_bIsPageBreak;
	}
}
