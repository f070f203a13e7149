package com.f1j.data.plugin;

import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.RowSource;

/**
 * A plug-in query that delivers rows.
 */
public interface PlugInRowQuery extends PlugInQuery {
    /**
     * The fields and groups of the rows that getRowSource delivers.
     */
    QueryMetaData getMetaData() throws F1PlugInException;

    RowSource getRowSource() throws F1PlugInException;
}
