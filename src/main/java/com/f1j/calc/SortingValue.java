package com.f1j.calc;

import com.f1j.ss.filter.DatabaseImpl;
import com.f1j.util.CharBuffer;
import com.f1j.util.Group;
import com.f1j.util.StringComparator;
import com.f1j.util.WeightTable;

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
			if (m_cellText == null)
				m_cellText = new CharBuffer();
			m_cellText.clear();
			cell.getText(m_cellText, group);
			chars = m_cellText.m_chars;
			nLength = m_cellText.m_nLength;
		}
		// compareToPreparsed orders the cell against the criterion text; the sign is turned so
		// that the criterion side leads.
		int nResult = -comparator.compareToPreparsed(chars, nLength, true);
		if (m_criteria.hasWildCard())
			return matches(WeightTable.getWeightTable(group), m_text.m_chars, 0, m_text.m_nLength, chars, 0, nLength,
				m_criteria.hasTrailingWildCard()) ? 0 : nResult != 0 ? nResult : 1;
		if (nResult != 0 && m_criteria.hasTrailingWildCard() && nLength > m_text.m_nLength)
		{
			// Without an operator, "ab" also matches "abc": the cell's start is compared.
			if (comparator.compareToPreparsed(chars, m_text.m_nLength, true) == 0)
				nResult = 0;
		}
		return nResult;
	}

	/**
	 * True when text (from t) matches pattern (from p): '?' stands for any one character, '*' for
	 * any run of them, '~' takes the next character as it is, the other characters match as the
	 * weight table compares them, case ignored. With bStart the pattern need only match the start
	 * of text.
	 */
	static boolean matches(WeightTable wt, char[] pattern, int p, int nPattern, char[] text, int t, int nText, boolean bStart)
	{
		int mask = WeightTable.getCompareMask(true, false);
		for (; p < nPattern; p++, t++)
		{
			short weight = wt.getParseWeight(pattern[p]);
			if (weight == '*')
			{
				for (int i = t; i <= nText; i++)
					if (matches(wt, pattern, p + 1, nPattern, text, i, nText, bStart))
						return true;
				return false;
			}
			if (t >= nText)
				return false;
			if (weight == '~' && p + 1 < nPattern)
				p++;
			else if (weight == '?')
				continue;
			if ((wt.getCompareWeight(pattern[p]) & mask) != (wt.getCompareWeight(text[t]) & mask))
				return false;
		}
		return bStart || t == nText;
	}
}
