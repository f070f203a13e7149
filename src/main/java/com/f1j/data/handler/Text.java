package com.f1j.data.handler;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;

/**
 * A handler of text files: the first row to read, the number of rows to read and the names and
 * data formats of the columns.
 */
public class Text extends Handler {
    /**
     * Rows are counted from 1. -1 means there is no line limit.
     */
    private int m_startRow = 1;
    private int m_lineLimit = -1;
    private String[] m_columnNames = new String[0];
    private int[] m_columnFormats = new int[0];

    protected Text(int type) {
        super(type);
    }

    protected Text(Text src, CopyInfo info) {
        super(src, info);
    }

    public void copy(Const src, CopyInfo info) {
        super.copy(src, info);
        Text t = (Text) src;
        m_startRow = t.m_startRow;
        m_lineLimit = t.m_lineLimit;
        // The arrays are cloned so that a copy's column settings change independently of the
        // source's.
        m_columnNames = t.m_columnNames.clone();
        m_columnFormats = t.m_columnFormats.clone();
    }

    /** The first row read, counted from 1. */
    public int getStartRow() {
        return m_startRow;
    }

    public void setStartRow(int startRow) {
        // Any value below 1 becomes 1.
        m_startRow = startRow < 1 ? 1 : startRow;
    }

    /** The number of rows read; -1 reads all. */
    public int getLineLimit() {
        return m_lineLimit;
    }

    public void setLineLimit(int lineLimit) {
        // Any negative value becomes -1, which reads every row.
        m_lineLimit = lineLimit < 0 ? -1 : lineLimit;
    }

    public String[] getColumnNames() {
        return m_columnNames.clone();
    }

    public String getColumnName(int index) {
        // An index past the end gives null, while a negative index throws.
        return index < m_columnNames.length ? m_columnNames[index] : null;
    }

    public void setColumnName(int index, String name) {
        if (index >= m_columnNames.length) {
            // The array grows to index + 1, and any gap is filled with null. For example, with 2
            // names, setColumnName(4, ...) makes 5 entries, with entries 2 and 3 null.
            String[] names = new String[index + 1];
            System.arraycopy(m_columnNames, 0, names, 0, m_columnNames.length);
            m_columnNames = names;
        }
        m_columnNames[index] = name;
    }

    /** The internal data types of the columns. */
    public int[] getColumnDataFormats() {
        return m_columnFormats.clone();
    }

    public int getColumnDataFormat(int index) {
        // An index past the end gives 0.
        return index < m_columnFormats.length ? m_columnFormats[index] : 0;
    }

    public void setColumnDataFormat(int index, int format) {
        if (index >= m_columnFormats.length) {
            // The array grows to index + 1, and any gap is filled with 0.
            int[] formats = new int[index + 1];
            System.arraycopy(m_columnFormats, 0, formats, 0, m_columnFormats.length);
            m_columnFormats = formats;
        }
        m_columnFormats[index] = format;
    }
}
