package com.f1j.data.query;

import com.f1j.data.handler.DelimitedText;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;

import java.io.InputStream;

/**
 * The rows of a text file whose columns are separated by delimiters. A column's text may be put
 * between text qualifiers (a doubled qualifier inside stands for one), and then may hold
 * delimiters and line ends.
 */
public class DelimitedFileRowSource extends FileRowSource {
    private final String m_delimiters;
    private final char m_qualifier;
    private final boolean m_bConsecutiveAsOne;
    private final int m_lineLimit;
    private final int m_startRow;

    public DelimitedFileRowSource(QueryMetaData qmd, InputStream stream, short codepage, DelimitedText handler,
                                  int startRow, int lineLimit) {
        super(qmd, codepage, stream);
        m_delimiters = handler.getDelimiters();
        m_qualifier = handler.getTextQualifier();
        m_bConsecutiveAsOne = handler.isTreatConsecutiveDelimitersAsOne();
        // Rows count from 1; a start row below 1 starts at the first line.
        m_startRow = startRow < 1 ? 1 : startRow;
        m_lineLimit = lineLimit;
    }

    public Mutable sharedNewInstance(CopyInfo copyInfo) {
        throw new UnsupportedOperationException();
    }

    public void sharedCopy(Const otherObject, CopyInfo copyInfo) {
        throw new UnsupportedOperationException();
    }

    /** Reads the next line at or after the start row into the row's columns. */
    public boolean next() throws F1Exception {
        while (true) {
            // A limit of -1 means no limit. Otherwise, with start row 3 and limit 10, reading
            // stops once the row counter reaches 13.
            if (m_lineLimit != -1 && m_currentRow >= m_lineLimit + m_startRow) {
                return false;
            }
            char c = getFirstCharacter();
            // A zero character marks the end of the stream.
            if (c == 0) {
                return false;
            }
            // Lines before the start row are still read through, so their quoted line ends are
            // passed over, but they add no columns.
            boolean keep = m_currentRow >= m_startRow;
            if (keep) {
                startRow();
            }
            readLine(c, keep);
            m_currentRow++;
            if (keep) {
                return true;
            }
        }
    }

    private void readLine(char c, boolean keep) {
        m_chrBufData.clear();
        boolean quoted = false;
        boolean lastWasDelimiter = false;
        // Inside qualifiers a line end belongs to the text; outside it ends the line.
        while (c != 0 && (quoted || (c != '\r' && c != '\n'))) {
            if (m_qualifier != 0 && c == m_qualifier) {
                char next = m_stream.getNextChar();
                // A doubled qualifier inside quoted text gives one qualifier character: "a""b"
                // reads as a"b.
                if (quoted && next == m_qualifier) {
                    m_chrBufData.append(c);
                    c = m_stream.getNextChar();
                } else {
                    quoted = !quoted;
                    c = next;
                }
                lastWasDelimiter = false;
                continue;
            }
            if (!quoted && m_delimiters.indexOf(c) >= 0) {
                // With consecutive delimiters as one, a delimiter right after another adds no
                // empty column; a delimiter at the start of a line still adds one.
                if (!(m_bConsecutiveAsOne && lastWasDelimiter) && keep) {
                    addToRow(m_chrBufData.toString());
                }
                m_chrBufData.clear();
                lastWasDelimiter = true;
            } else {
                m_chrBufData.append(c);
                lastWasDelimiter = false;
            }
            c = m_stream.getNextChar();
        }
        if (keep) {
            // The last column has no delimiter after it, so it is added here; an empty line still
            // gives one empty column.
            addToRow(m_chrBufData.toString());
        }
        m_chrBufData.clear();
    }
}
