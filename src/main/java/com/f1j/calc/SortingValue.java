package com.f1j.calc;

import com.f1j.ss.filter.DatabaseImpl;
import com.f1j.util.CharBuffer;
import com.f1j.util.Group;
import com.f1j.util.StringComparator;
import com.f1j.util.ObjConst;
import com.f1j.util.StringParser;

/**
 * The value of a filter criterion. Text is matched through the comparator that its criterion
 * preparsed, a text with wildcards as a pattern; a criterion text without an operator prefix also
 * matches cells that begin with it. Other values compare as plain values.
 */
class SortingValue extends com.f1j.util.Value
{
	private final SortingValueCriteria m_criteria;
	/**
	 * Scratch text of a cell that is not text, when formatted text is compared.
	 */
	private CharBuffer m_cellText;

	SortingValue(SortingValueCriteria criteria)
	{
		m_criteria = criteria;
	}

	/**
	 * Compares this criterion value with cell; the result is above 0 when the criterion value is
	 * the greater one.
	 */
	int compare(com.f1j.util.Value cell, Group group)
	{
		int iComparator = m_criteria.getComparatorIndex();
		// A criterion that is not text, or text without a preparsed comparator (index below 0),
		// compares as a plain value.
		if (!isText() || iComparator < 0)
			return compare(group, cell);
		DatabaseImpl db = m_criteria.getDatabase();
		StringComparator comparator = db.getComparator(iComparator);
		char[] chars;
		int nLength;
		if (cell.isText())
		{
			chars = cell.m_text.m_chars;
			nLength = cell.m_text.m_nLength;
		}
		else
		{
			// The scratch buffer is made once and reused for later cells.
			if (m_cellText == null)
				m_cellText = new CharBuffer();
			m_cellText.clear();
			// A cell that is not text is compared by its formatted text.
			cell.getText(m_cellText, group);
			chars = m_cellText.m_chars;
			nLength = m_cellText.m_nLength;
		}
		// compareToPreparsed orders the cell against the criterion text; the sign is turned so
		// that the criterion side leads.
		int nResult = -comparator.compareToPreparsed(chars, nLength, true);
		if (m_criteria.hasWildCard())
			return matches(group, m_text, m_criteria.hasTrailingWildCard(), chars, nLength) ? 0 : nResult != 0 ? nResult : 1;
		// Only a cell longer than the criterion text can begin with it.
		if (nResult != 0 && m_criteria.hasTrailingWildCard() && nLength > m_text.m_nLength)
		{
			// Without an operator, "ab" also matches "abc": the cell's start is compared.
			if (comparator.compareToPreparsed(chars, m_text.m_nLength, true) == 0)
				nResult = 0;
		}
		return nResult;
	}

	/**
	 * True when the text matches the pattern ('?' any one character, '*' any run of them, case
	 * ignored, as MATCH takes them); with bStart the pattern need only match the text's start.
	 */
	static boolean matches(Group group, CharBuffer pattern, boolean bStart, char[] chars, int nLength)
	{
		// Appending '*' lets the pattern match any text that begins with it.
		StringParser spPattern = group.getStringParser(bStart ? pattern.toString() + '*' : pattern.toString());
		StringParser spText = group.getStringParser();
		spText.init(chars, 0, nLength);
		boolean bMatch = ObjConst.strMatch(spPattern, spText);
		// Both parsers are handed back to the group whatever the result.
		group.release(spPattern);
		group.release(spText);
		return bMatch;
	}
}
