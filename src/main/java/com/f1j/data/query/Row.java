package com.f1j.data.query;

import com.f1j.util.Const;
import com.f1j.util.F1Exception;

/**
 * One row of query results.
 */
public interface Row extends Const {
    /**
     * Describes the fields that getFieldValue indexes.
     */
    QueryMetaData getMetaData();

    /**
     * index runs from 0 to getMetaData().getFieldCount() - 1.
     */
    FieldValue getFieldValue(int index) throws F1Exception;

    /**
     * A row that stays valid after the source has moved on, so that it can be stored; a row that
     * already is such a row returns itself.
     */
    Row getRow();
}
