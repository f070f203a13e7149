/*
 * A row source with no rows: it carries the given metadata, but next always returns false, getRow
 * returns null and getFieldValue returns a new value from CacheValue.createCacheValue whatever the
 * index. Both copy methods throw UnsupportedOperationException.
 */
package com.f1j.data.query;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;

public class NilRowSource extends SharedObj implements RowSource {

    private final QueryMetaData m_metadata;
    
    public NilRowSource(QueryMetaData metadata) {
        m_metadata = metadata;
    }
    
    /* ******************* Interface Mutable ************************ */
    public Mutable sharedNewInstance(CopyInfo info) {
        throw new UnsupportedOperationException();
    }

    /* ******************* Interface Mutable ************************ */
    public void sharedCopy(Const obj, CopyInfo info) {
        throw new UnsupportedOperationException();
    }
    
    public boolean next() throws F1Exception {
        return false;
    }
  
    /* ********************** Interface RowSource ************************ */
    public void close() {
    }

    public QueryMetaData getMetaData() {
        return m_metadata;
    }

    public Row getRow() {
        return null;
    }
    
    /**
     * The index is never checked, so any index gives the same kind of empty value.
     */
    public FieldValue getFieldValue(int index) throws F1Exception {
        return CacheValue.createCacheValue();        
    }
}
