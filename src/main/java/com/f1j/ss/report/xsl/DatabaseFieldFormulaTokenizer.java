package com.f1j.ss.report.xsl;

import com.f1j.util.CharBuffer;

/**
 * Splits a formula unparsed with marked fields into its pieces. A field is written as
 * ESC "FLD:" name ESC "/" and comes back as the token "FLD:" name; the text between fields comes
 * back as it is. Empty pieces are skipped.
 */
final class DatabaseFieldFormulaTokenizer {
	private static final char ESC = '\033';

	private static final String FIELD_START = ESC + "FLD:";

	private static final String FIELD_END = ESC + "/";

	private final String m_text;

	private int m_pos;

	private String m_next;

	DatabaseFieldFormulaTokenizer(CharBuffer formula) {
		// A null formula gives no tokens.
		m_text = formula == null ? "" : formula.toString();
		m_pos = 0;
		advance();
	}

	public boolean hasMoreTokens() {
		return m_next != null;
	}

	public String nextToken() {
		if (m_next == null)
			throw new java.util.NoSuchElementException();
		String answer = m_next;
		advance();
		return answer;
	}

	private void advance() {
		m_next = null;
		// The loop runs until a non-empty piece is found or the text ends.
		while (m_next == null && m_pos < m_text.length()) {
			if (m_text.startsWith(FIELD_START, m_pos)) {
				int nameStart = m_pos + FIELD_START.length();
				int end = m_text.indexOf(FIELD_END, nameStart);
				if (end < 0) {
					// an unterminated field runs to the end of the formula
					end = m_text.length();
					m_next = "FLD:" + m_text.substring(nameStart, end);
					m_pos = end;
				} else {
					// For example, "A" ESC "FLD:x" ESC "/+1" gives "A", "FLD:x" and "+1".
					m_next = "FLD:" + m_text.substring(nameStart, end);
					m_pos = end + FIELD_END.length();
				}
			} else {
				int end = m_text.indexOf(FIELD_START, m_pos);
				if (end < 0)
					end = m_text.length();
				// Empty text before a field is skipped, but an empty field name still gives
				// "FLD:".
				if (end > m_pos)
					m_next = m_text.substring(m_pos, end);
				m_pos = end;
			}
		}
	}
}
