package com.f1j.data.query;

/**
 * One place a parameter is used in a query's SQL, with whether its value is to be matched with a
 * '%' before it (prepend) or after it (append), as in LIKE '%:name%'.
 */
public class ParameterWrapper {
    /**
     * There is one wrapper for each '?' of the resolved SQL, so a parameter used twice has two
     * wrappers.
     */
    private final DatabaseQueryParameter m_parameter;
    private final boolean m_bPrepend;
    private final boolean m_bAppend;

    public ParameterWrapper(DatabaseQueryParameter parameter, boolean bPrepend, boolean bAppend) {
        m_parameter = parameter;
        m_bPrepend = bPrepend;
        m_bAppend = bAppend;
    }

    public DatabaseQueryParameter getParameter() {
        return m_parameter;
    }

    public boolean isPrepend() {
        return m_bPrepend;
    }

    public boolean isAppend() {
        return m_bAppend;
    }
}
