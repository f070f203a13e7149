package com.f1j.data.query;

import com.f1j.data.handler.Handler;

/**
 * The kind of results a query delivers: rows (to RowListeners) or text (to TextListeners).
 */
public final class ResultTypeInfo {
    /**
     * These are the only two instances, because the constructor is private, so they can be
     * compared by identity.
     */
    private static final ResultTypeInfo s_rowSource = new ResultTypeInfo(true);
    private static final ResultTypeInfo s_textSource = new ResultTypeInfo(false);

    private final boolean m_bRowSource;

    private ResultTypeInfo(boolean bRowSource) {
        m_bRowSource = bRowSource;
    }

    public static ResultTypeInfo getRowSourceTypeInfo() {
        return s_rowSource;
    }

    public static ResultTypeInfo getTextSourceTypeInfo() {
        return s_textSource;
    }

    /**
     * The XML (3) data handler delivers text; the others deliver rows (RSML text is read as its
     * rows, so a range without a stylesheet takes them as it takes database rows).
     */
    public static ResultTypeInfo getResultTypeInfoFromHandlerType(int handlerType) {
        return handlerType == Handler.kXML ? s_textSource : s_rowSource;
    }

    public boolean isRowSourceType() {
        return m_bRowSource;
    }

    public boolean isTextSourceType() {
        return !m_bRowSource;
    }

    /** Whether a listener can consume results of this kind. */
    public boolean isListenerSupported(ResultListener listener) {
        // Row results need a RowListener and text results a TextListener. A null listener is never
        // supported.
        return m_bRowSource ? listener instanceof RowListener : listener instanceof TextListener;
    }
}
