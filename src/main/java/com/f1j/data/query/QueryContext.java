package com.f1j.data.query;

/**
 * Handed to the query listeners before a query opens; they register the listeners that are to
 * receive the results.
 */
public interface QueryContext {
    /**
     * Registers a listener for the results, sorted as the given info asks (null: in the order
     * the query delivers them).
     */
    void addResultListener(ResultListener listener, SortingModelInfo sortingModelInfo)
            throws UnsupportedListenerException;

    /**
     * A listener can be checked before adding it, without catching UnsupportedListenerException.
     */
    boolean isResultListenerSupported(ResultListener listener);
}
