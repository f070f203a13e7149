package com.f1j.ss.report;

import com.f1j.data.query.DataQuery;
import com.f1j.data.query.QueryMetaData;
import com.f1j.ss.Book;

public class TemplateGenerator {

	private final Book m_book;
	private final ReportRange m_range;

	public TemplateGenerator(Book p_book, ReportRange p_range) {
		m_book = p_book;
		m_range = p_range;
	}

	/**
	 * Builds a data range editor template from the query metadata, using the second layout name.
	 */
	public void generateDataRangeEditorTemplate() throws Exception {
		DataQuery query = m_range.getQuery();

		ReportRangeBuilder rrb = new ReportRangeBuilder(m_book.getGroup(), m_range);
		rrb.getManager().setSelectedLayout(rrb.getManager().getLayoutNames()[1]);

		QueryMetaData qmd = query.getMetaData(true);
		rrb.getFieldCollection().add(qmd, getValueFormats());
		rrb.updateCollection(m_range, getGroupedFieldsFromQuery(qmd));
		rrb.build();
	}

	private String[] getValueFormats() {
		// The book lock is held while the value formats are read, and released even when the read
		// throws.
		m_book.getLock();
		try {
			return m_book.getValueFormats(0, 536870912);
		} finally {
			m_book.releaseLock();
		}
	}

	/**
	 * Returns the names of the grouped fields in group order, or null when there is no metadata or
	 * the read fails.
	 */
	private String[] getGroupedFieldsFromQuery(QueryMetaData p_qmd) {
		try {
			if (p_qmd != null) {
				int size = p_qmd.getGroupCount();
				String[] result = new String[size];
				for (int i = 0; i < size; i++) {
					result[i] = p_qmd.getFieldName(p_qmd.getGroupIndex(i));
				}
				return result;
			}
		} catch (Exception e) {
		}

		return null;
	}

}
