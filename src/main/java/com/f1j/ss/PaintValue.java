package com.f1j.ss;

import com.f1j.paint.MFTextRuns;
import com.f1j.util.CharBuffer;
import com.f1j.util.Value;

/**
 * A cell value as a painter draws it: the value with the cell's format, its text runs, its
 * merged area and whether it is a formula or a followed hyperlink. m_bIsNull marks a position
 * without a cell.
 */
class PaintValue extends Value
{
	Format m_format;
	TArea m_mergedCell;
	MFTextRuns m_textRuns;
	boolean m_bIsFormula;
	boolean m_bIsFollowedHyperlink;
	/**
	 * A new value counts as no cell until copy fills it.
	 */
	boolean m_bIsNull = true;

	/**
	 * Takes the value, format and text runs of cell.
	 */
	void copy(Cell cell) {
		super.copy(cell);
		m_format = cell.m_format;
		m_textRuns = cell.getTextRuns();
		m_bIsFormula = cell.isFormula();
		// The object is reused, so the hyperlink flag from an earlier cell is cleared.
		m_bIsFollowedHyperlink = false;
		m_bIsNull = false;
	}

	/**
	 * Shows text in place of the value, such as a formula shown as its text.
	 */
	public void setValue(CharBuffer text) {
		makeEmptyText(text.m_nLength).append(text);
		// The runs belonged to the cell's own text and do not fit the replacement.
		m_textRuns = null;
	}

	boolean isFormula() {
		return m_bIsFormula;
	}
}
