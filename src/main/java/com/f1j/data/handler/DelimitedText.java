package com.f1j.data.handler;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;

/**
 * A handler of text whose columns are separated by delimiter characters.
 */
public class DelimitedText extends Text {
    /**
     * By default a tab separates columns and a double quote qualifies text.
     */
    private String m_delimiters = "\t";
    private char m_textQualifier = '"';
    private boolean m_bConsecutiveAsOne;

    public DelimitedText() {
        super(kDelimitedText);
    }

    protected DelimitedText(DelimitedText src, CopyInfo info) {
        // The fields keep their defaults here; copy() sets them afterwards.
        super(src, info);
    }

    public void copy(Const src, CopyInfo info) {
        super.copy(src, info);
        DelimitedText d = (DelimitedText) src;
        // Strings cannot change, so sharing them is enough.
        m_delimiters = d.m_delimiters;
        m_textQualifier = d.m_textQualifier;
        m_bConsecutiveAsOne = d.m_bConsecutiveAsOne;
    }

    /** The characters that separate columns. */
    public String getDelimiters() {
        return m_delimiters;
    }

    public void setDelimiters(String delimiters) {
        // Null gives no delimiters at all.
        m_delimiters = delimiters == null ? "" : delimiters;
    }

    /** Makes one character the only delimiter. */
    public void setDelimiter(char delimiter) {
        m_delimiters = String.valueOf(delimiter);
    }

    /** The quote around a column's text that may hold delimiters; '\0' for none. */
    public char getTextQualifier() {
        return m_textQualifier;
    }

    public void setTextQualifier(char textQualifier) {
        m_textQualifier = textQualifier;
    }

    public boolean isTreatConsecutiveDelimitersAsOne() {
        return m_bConsecutiveAsOne;
    }

    public void setTreatConsecutiveDelimitersAsOne(boolean bConsecutiveAsOne) {
        m_bConsecutiveAsOne = bConsecutiveAsOne;
    }
}
