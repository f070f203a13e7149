package com.f1j.ss;

import com.f1j.util.StringParser;

/**
 * Reads a reference given as text (as INDIRECT takes it): a cell or area, optionally after a
 * sheet name and '!', or a defined name. After getReference the parts found are in the fields:
 * the sheets (null when the text names none), the area, or the defined name and its book.
 */
public class ReferenceParser
{
	public SheetImpl m_sheet1;
	public SheetImpl m_sheet2;
	public BookImpl m_book;
	public DefinedName m_definedName;
	public final TArea m_range = new TArea();
	public final AreaParser m_rangeParser = new AreaParser();

	public void clear() {
		m_sheet1 = m_sheet2 = null;
		m_book = null;
		m_definedName = null;
		m_range.set(0, 0, 0, 0);
	}

	/**
	 * Reads a reference from parser, relative to sheet; false when the text is none. bR1C1 is
	 * for R1C1 style references, which this reader does not take.
	 */
	public boolean getReference(StringParser parser, SheetImpl sheet, boolean bR1C1) {
		// Clearing first means a failed read leaves no parts of an earlier read in the fields.
		clear();
		if (bR1C1)
			return false;
		parser.clipWhiteSpace();
		int start = parser.m_nNext;
		BookImpl book = sheet.m_book;
		// A sheet name ends at the first '!' outside quotes.
		int bang = -1;
		boolean bQuoted = false;
		for (int i = start; i < parser.m_nLength; i++) {
			char c = parser.m_chars[i];
			// In 'Q1''s'!A1 the doubled quote toggles twice, so only the '!' after the closing
			// quote ends the sheet name.
			if (c == '\'')
				bQuoted = !bQuoted;
			else if (c == '!' && !bQuoted) {
				bang = i;
				break;
			}
		}
		// No '!' at all, or a '!' as the first char, means the text has no sheet part.
		if (bang > start) {
			String name = new String(parser.m_chars, start, bang - start);
			if (name.length() >= 2 && name.charAt(0) == '\'' && name.charAt(name.length() - 1) == '\'')
				name = name.substring(1, name.length() - 1).replace("''", "'");
			SheetImpl named = book.findSheet(name);
			if (named == null)
				return false;
			m_sheet1 = m_sheet2 = named;
			parser.m_nNext = bang + 1;
		}
		if (m_rangeParser.cvtArea(parser, m_range, false))
			return true;
		// After a sheet name only an area may follow. The position is rewound and the sheets
		// cleared, so the failure leaves the parser and the fields as found.
		if (m_sheet1 != null) {
			parser.m_nNext = start;
			m_sheet1 = m_sheet2 = null;
			return false;
		}
		// Otherwise the text may be a defined name.
		int end = parser.m_nNext;
		while (end < parser.m_nLength) {
			char c = parser.m_chars[end];
			// A defined name runs over letters, digits, '_', '.' and '\'; the first other char
			// ends it.
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '.' && c != '\\')
				break;
			end++;
		}
		if (end == parser.m_nNext)
			return false;
		DefinedName name = book.findBestDefinedName(new String(parser.m_chars, parser.m_nNext, end - parser.m_nNext), sheet);
		if (name == null)
			return false;
		m_definedName = name;
		m_book = book;
		// The parser is moved past the name only on success.
		parser.m_nNext = end;
		return true;
	}
}
