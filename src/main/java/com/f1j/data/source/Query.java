package com.f1j.data.source;

/**
 * A source of the older file format that holds its query text and connection parameters itself.
 */
public interface Query extends Source {
    /**
     * The query text is kept by the source itself, not by a query.
     */
    String getQuery();

    void setQuery(String query);

    String getConnectionParameters();

    void setConnectionParameters(String parameters);
}
