package com.f1j.data.query;

import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

/**
 * A snapshot of the raw metadata of one result set, kept by a query so that it can answer
 * metadata questions without running the query again.
 */
public class CachedMetaData extends QueryMetaDataImpl {

    /**
     * Takes md's fields and groups; md itself is not kept, so the snapshot outlives it.
     */
    public CachedMetaData(QueryMetaData md) {
        super(md.getFields(), md.getGroups());
    }

    protected CachedMetaData(CachedMetaData src, CopyInfo info) {
        super(src, info);
    }

    public Mutable sharedNewInstance(CopyInfo info) {
        return new CachedMetaData(this, info);
    }

    /**
     * Already the metadata itself, so nothing is converted.
     */
    public QueryMetaDataImpl getQueryMetaData() {
        return this;
    }
}
