/*
 * Builds a fragment of column elements for the columns of a range, recording hidden state,
 * non-default width, outline state and page breaks. A column with nothing to record is not emitted
 * but counted, and the next emitted column carries that count as skip.
 */
package com.f1j.ss.report.xsl;

import com.f1j.ss.Sheet;
import com.f1j.ss.TArea;
import com.f1j.ss.report.Band;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public final class ColumnInfoFragment extends Fragment {
	private final Sheet m_sheet;

	private final TArea m_range;

	private final boolean m_bAutoAdjustRangeColumns;

	ColumnInfoFragment(Sheet sheet, TArea range, boolean bAutoAdjustRangeColumns) {
		m_sheet = sheet;
		m_range = range;
		m_bAutoAdjustRangeColumns = bAutoAdjustRangeColumns;
	}

	/**
	 * An invalid range yields the inherited fragment with no columns.
	 */
	public DocumentFragment build(Document doc, Band band) {
		super.build(doc, band);
		int nSkipColumns = 0;
		if (!m_range.isInvalid()) {
			for (int nC = m_range.getCol1(); nC <= m_range.getCol2(); nC++) {
				Element column = doc.createElement("column");

				if (m_sheet.isColHidden(nC)) {
					column.setAttribute("hidden", "true");
				} else if (!m_bAutoAdjustRangeColumns) {
					int width = m_sheet.getColWidth(nC);
					final int defaultColWidth = m_sheet.getDefaultColWidth();
					if (width != defaultColWidth) {
						if (!m_sheet.getBook().isColWidthInTwips()) {
							width = m_sheet.getBook().convertColWidth(width,
									true);
						}
						column.setAttribute("width", String.valueOf(width));
					}
				}

				final boolean bCollapsed = m_sheet.getColOutlineType(nC) == 2;
				if (bCollapsed)
					column.setAttribute("collapsed", "true");

				final int nOutlineLevel = m_sheet.getColOutlineLevel(nC);
				// A collapsed column records its outline level even when that level is 0.
				if (bCollapsed || nOutlineLevel > 0)
					column.setAttribute("outline", String
							.valueOf(nOutlineLevel));

				if (m_sheet.getPrintInfo().getColBreaks().getNextBreak(nC - 1) == nC)
					column.setAttribute("page-break", "true");

				// Example: plain, plain, hidden gives a single hidden column with skip="2";
				// attribute-less columns at the end produce no element.
				if (column.getAttributes().getLength() == 0) {
					nSkipColumns++;
				} else {
					if (nSkipColumns > 0) {
						column.setAttribute("skip", String
								.valueOf(nSkipColumns));
						nSkipColumns = 0;
					}
					m_docFragment.appendChild(column);
				}
			}
		}
		return m_docFragment;
	}
}
