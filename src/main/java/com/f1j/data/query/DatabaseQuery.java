package com.f1j.data.query;

/**
 * A query of a database: SQL text or a stored procedure call, with parameters.
 */
public interface DatabaseQuery extends DataQuery {
    String getQuery();

    /** Sets the SQL text; bIsProcedure when the text calls a stored procedure. */
    void setQuery(String query, boolean bIsProcedure);

    boolean isQueryStoredProcedure();

    /**
     * Held as a short, so the largest fetch size is 32767.
     */
    short getFetchSize();

    void setFetchSize(short fetchSize);

    DatabaseQueryParamCollection getParameterCollection();
}
