package com.f1j.data.query;

import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;

/**
 * A forward-only cursor over the rows of a query result.
 */
public interface RowSource extends Mutable {
    /** Moves to the next row; false when there are no more rows. */
    boolean next() throws F1Exception;

    /** Releases the resources of the source. */
    void close() throws F1Exception;

    /**
     * Describes the fields of every row of this source.
     */
    QueryMetaData getMetaData();

    /** The current row, null before the first next() and after the last. */
    Row getRow();

    /**
     * Reads a field of the current row; index is a metadata field index.
     */
    FieldValue getFieldValue(int index) throws F1Exception;
}
