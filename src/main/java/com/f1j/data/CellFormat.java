package com.f1j.data;

import com.f1j.ss.BookImpl;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

/**
 * A cell format of a data range's layers (range, row and cell formats). It remembers whether it
 * was changed since the range last applied it, so unchanged layers need not be combined again.
 */
public class CellFormat extends com.f1j.ss.CellFormat {
    private boolean m_bChanged;
    private String m_style;

    public CellFormat(BookImpl book) {
        super(book);
    }

    protected CellFormat(CellFormat src, CopyInfo info) {
        super(src, info);
        // A copy keeps the changed flag and the style name of its source.
        m_bChanged = src.m_bChanged;
        m_style = src.m_style;
    }

    protected Mutable sharedNewInstance(CopyInfo info) {
        return new CellFormat(this, info);
    }

    /** Whether the format was changed since setChanged(false). */
    public boolean isChanged() {
        return m_bChanged;
    }

    /**
     * Pass false to mark the format as having no changes since then.
     */
    public void setChanged(boolean bChanged) {
        m_bChanged = bChanged;
    }

    /** The name of the DRML style the format was built from, or null. */
    public String getStyle() {
        return m_style;
    }

    public void setStyle(String style) {
        m_style = style;
    }

    /** Whether the format defines a value (number) format. */
    public boolean isValueFormatDefined() {
        // A missing number format counts as not defined.
        return getNumberFormat() != null && getNumberFormat().isDefined();
    }
}
