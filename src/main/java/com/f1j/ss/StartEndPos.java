package com.f1j.ss;

/**
 * The laid-out part of a row or column list that a range falls in: the first and last entry
 * indexes, their rows or columns and their screen positions.
 */
class StartEndPos
{
	/**
	 * Each start field pairs with an end field: the first entry, row or column and position
	 * against the last.
	 */
	int m_nStartIndex;
	int m_nEndIndex;
	int m_nFirstRC;
	int m_nLastRC;
	int m_nStartPos;
	int m_nEndPos;
}
