package com.f1j.data.query;

import com.f1j.data.handler.Handler;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;
import com.f1j.util.SharedObj;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The rows of a text file, read a character at a time; subclasses split the lines into columns
 * (startRow, then addToRow once a column). Column values are kept as text, or as numbers for the
 * columns the metadata gives a numeric type.
 */
public abstract class FileRowSource extends SharedObj implements RowSource {
    /**
     * The characters of the file, decoded with its code page; getNextChar gives 0 at the end.
     */
    protected static class CharStream {
        private final BufferedReader m_reader;
        private char m_current;
        private boolean m_bStarted;

        CharStream(InputStream stream, short codePage) {
            // The code page picks the charset used to decode the file's bytes.
            m_reader = new BufferedReader(new InputStreamReader(stream, Handler.getCharset(codePage)));
        }

        public char getNextChar() {
            m_bStarted = true;
            int c;
            try {
                c = m_reader.read();
            } catch (IOException e) {
                // A failed read is treated as the end of the file, so the rows stop without an
                // error.
                c = -1;
            }
            m_current = c < 0 ? '\0' : (char) c;
            return m_current;
        }

        public char getCurrentChar() {
            return m_current;
        }

        boolean isStarted() {
            return m_bStarted;
        }

        void close() throws IOException {
            m_reader.close();
        }
    }

    protected final QueryMetaData m_metaData;
    protected final CharStream m_stream;
    /** The number of lines read so far, counted from 1 like the start row. */
    protected int m_currentRow = 1;
    /** The text of the column being read. */
    protected final CharBuffer m_chrBufData = new CharBuffer();
    private final CachedRow.Factory m_factory;
    private int m_column;
    private Row m_row;

    protected FileRowSource(QueryMetaData qmd, short codePage, InputStream stream) {
        m_metaData = qmd;
        m_stream = new CharStream(stream, codePage);
        m_factory = CachedRow.createFactory(qmd);
    }

    /** The first character of the next line, after the line ends of the previous one. */
    protected char getFirstCharacter() {
        // Before the first read there is no current character, so one is read. After that, the
        // current character is the one that ended the previous line. Runs of CR and LF are
        // skipped, so blank lines give no rows.
        char c = m_stream.isStarted() ? m_stream.getCurrentChar() : m_stream.getNextChar();
        while (c == '\r' || c == '\n') {
            c = m_stream.getNextChar();
        }
        return c;
    }

    /** Starts the columns of a new row. */
    protected void startRow() {
        m_column = 0;
        // Dropping the built row makes getRow build it again from the new columns.
        m_row = null;
    }

    /** Sets the next column of the row. */
    protected void addToRow(String value) {
        // Columns beyond the metadata's fields, or all columns when there is no metadata, are
        // taken as type 1024 and kept as strings.
        int type = m_metaData != null && m_column < m_metaData.getFieldCount() ? m_metaData.getFieldType(m_column) : 1024;
        // Numeric columns parse the trimmed text: " 12 " gives 12.0 and a blank value gives null.
        // Text that does not parse, such as "n/a", is kept as the original string. Other columns
        // keep the value untrimmed.
        String v = value.trim();
        boolean numeric = type == 1 || type == 2 || type == 3 || type == 16 || type == 32 || type == 255;
        if (numeric && v.length() > 0) {
            try {
                m_factory.setDouble(m_column, Double.parseDouble(v));
            } catch (NumberFormatException e) {
                m_factory.setString(m_column, value);
            }
        } else if (numeric) {
            m_factory.setNull(m_column);
        } else {
            m_factory.setString(m_column, value);
        }
        m_column++;
        m_row = null;
    }

    public QueryMetaData getMetaData() {
        return m_metaData;
    }

    public Row getRow() {
        // The row is built once per set of columns; later calls return the same Row.
        if (m_row == null) {
            m_row = m_factory.getRow();
        }
        return m_row;
    }

    public FieldValue getFieldValue(int index) throws F1Exception {
        return getRow().getFieldValue(index);
    }

    public void close() throws F1Exception {
        try {
            m_stream.close();
        } catch (IOException e) {
            throw new F1Exception(e);
        }
    }
}
