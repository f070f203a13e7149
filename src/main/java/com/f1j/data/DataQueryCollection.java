package com.f1j.data;

import com.f1j.data.query.DataQuery;
import com.f1j.util.F1Exception;

/**
 * The queries of one data source.
 */
public interface DataQueryCollection {
    /** Makes a new query of the source's kind with the given name. */
    DataQuery factory(String name) throws F1Exception;

    /**
     * Returns the query with the name, or null.
     */
    DataQuery find(String name);

    DataQuery get(int index);

    DataQuery[] get();

    int getSize();

    /**
     * Removes the query from the source.
     */
    void delete(DataQuery query);

    /** Throws when the name is empty or another query of the source has it. */
    void checkIsNameValid(String name) throws F1Exception;
}
