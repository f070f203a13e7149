package com.f1j.ss;

/**
 * One of the book's number (value) formats, as the book model walks them with
 * getFirstNumberFormat and getNextNumberFormat: the index of the format in the book and its type.
 */
public class NumberFormat
{
	/**
	 * Fixed at construction: one NumberFormat walks the formats of one view only.
	 */
	final View m_view;
	/**
	 * The index of the format among the book's value formats; -1 before the first.
	 */
	int m_nIndex = -1;
	short m_eType;

	NumberFormat(View view) {
		m_view = view;
	}
}
