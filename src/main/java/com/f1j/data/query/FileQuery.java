package com.f1j.data.query;

/**
 * A query of a text file.
 */
public interface FileQuery extends DataQuery {
    /** Whether the first row read holds the column names. */
    boolean isFirstRowMetaData();

    /**
     * Changing it changes which line is read as data and where the field names come from.
     */
    void setFirstRowMetaData(boolean bFirstRowMetaData);

    /** Makes the query's field mapping match the column names and formats of its data handler. */
    void syncMapperWithHandler();
}
