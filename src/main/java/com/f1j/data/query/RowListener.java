package com.f1j.data.query;

import com.f1j.util.F1Exception;

/**
 * Receives the rows of a row source, one call per row, then onEnd.
 */
public interface RowListener extends ResultListener {
    /**
     * The row may not stay valid after the source moves on; keep row.getRow() to store it.
     */
    void onRow(Row row) throws F1Exception;

    void onEnd() throws F1Exception;
}
