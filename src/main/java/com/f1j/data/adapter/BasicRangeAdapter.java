package com.f1j.data.adapter;

import com.f1j.data.DataRangeImpl;
import com.f1j.data.query.FieldValue;
import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.Row;
import com.f1j.data.query.RowListener;
import com.f1j.util.F1Exception;

/**
 * Fills a data range with the rows of its query as they are: a header of field names (when the
 * range includes them), then one row of cells a result row.
 */
public class BasicRangeAdapter implements RowListener {
    private final DataRangeImpl m_range;
    /**
     * Set by the first row, or by onEnd when there were none. It is cleared on end, so the adapter
     * can fill the range again.
     */
    private boolean m_bStarted;

    public BasicRangeAdapter(DataRangeImpl range) {
        m_range = range;
    }

    private void start(QueryMetaData md) throws F1Exception {
        m_bStarted = true;
        m_range.startRange();
        m_range.startMetaData();
        // Null metadata gives a header without fields.
        int n = md == null ? 0 : md.getFieldCount();
        for (int i = 0; i < n; i++) {
            m_range.startFieldInfo();
            m_range.setFieldName(md.getFieldName(i));
            // The label is the field name too.
            m_range.setFieldLabel(md.getFieldName(i));
            m_range.endFieldInfo();
        }
        m_range.endMetaData();
    }

    public void onRow(Row row) throws F1Exception {
        QueryMetaData md = row.getMetaData();
        if (!m_bStarted) {
            // The header comes from the first row's metadata.
            start(md);
        }
        m_range.startRow();
        int n = md == null ? 0 : md.getFieldCount();
        for (int i = 0; i < n; i++) {
            m_range.startCell();
            setCell(row.getFieldValue(i));
            m_range.endCell();
        }
        m_range.endRow();
    }

    private void setCell(FieldValue value) throws F1Exception {
        // A null value leaves the cell empty. The cell is still started and ended, so later
        // columns stay in place.
        if (value == null || value.isNull()) {
            return;
        }
        if (value.isDate()) {
            // Dates are stored as the date number that getExcelDate gives for the book's group.
            m_range.setCell(value.getExcelDate(m_range.getBook().getGroup()));
        } else if (value.isNumber()) {
            m_range.setCell(value.getDouble());
        } else if (value.isBoolean()) {
            m_range.setCell(value.getBoolean());
        } else {
            m_range.setCellAsText(value.getString(m_range.getBook().getGroup()));
        }
    }

    /** A query without rows still writes its header. */
    public void onEnd() throws F1Exception {
        if (!m_bStarted) {
            QueryMetaData md = null;
            try {
                // If the metadata cannot be read, the range gets a header without fields and is
                // still started and ended.
                md = m_range.getQuery() == null ? null : m_range.getQuery().getMetaData(true);
            } catch (Exception e) {
                // no header without metadata
            }
            start(md);
        }
        m_range.endRange();
        m_bStarted = false;
    }
}
