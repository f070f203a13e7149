package com.f1j.data.query;

/**
 * A cache of the results of a query.
 */
public interface ResultCache {
    /**
     * Whether the cached results are rows or text.
     */
    ResultTypeInfo getResultTypeInfo();

    /** Releases the cached results; with closeSource also the source they came from. */
    void releaseContents(boolean closeSource);
}
