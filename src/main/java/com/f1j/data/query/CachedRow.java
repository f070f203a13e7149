package com.f1j.data.query;

import com.f1j.util.Const;
import com.f1j.util.ObjConst;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;

import java.util.Date;

/**
 * A row held in memory as one CacheValue per column. Rows are built with a Factory: the values
 * of the columns are set one by one and getRow makes a row of them.
 */
public class CachedRow extends ObjConst implements Row {
    private final QueryMetaData m_metaData;
    private final CacheValue[] m_values;

    /**
     * Collects the values of one row; getRow may be called again after setting the values of the
     * next row, each call giving a new row.
     */
    public static class Factory {
        private final QueryMetaData m_metaData;
        private CacheValue[] m_values;

        Factory(QueryMetaData metaData) {
            m_metaData = metaData;
            // With no metadata the factory starts with no columns; set grows the array as columns
            // are set.
            int n = metaData == null ? 0 : metaData.getFieldCount();
            m_values = new CacheValue[n];
            for (int i = 0; i < n; i++) {
                // Every column starts as the null value, so a column never set reads as null.
                m_values[i] = CacheValue.createCacheValue();
            }
        }

        private void set(int index, CacheValue value) {
            // An index past the end grows the array to index + 1, filling the gap with null
            // values: setting index 5 on 3 columns gives 6 columns, with 3 and 4 null. A negative
            // index throws.
            if (index >= m_values.length) {
                CacheValue[] values = new CacheValue[index + 1];
                System.arraycopy(m_values, 0, values, 0, m_values.length);
                for (int i = m_values.length; i < values.length; i++) {
                    values[i] = CacheValue.createCacheValue();
                }
                m_values = values;
            }
            // Values stay after getRow, so a column not set for the next row keeps the previous
            // row's value.
            m_values[index] = value;
        }

        public void setNull(int index) {
            set(index, CacheValue.createCacheValue());
        }

        public void setByte(int index, byte value) {
            set(index, CacheValue.createCacheValue(value));
        }

        public void setShort(int index, short value) {
            set(index, CacheValue.createCacheValue(value));
        }

        public void setInt(int index, int value) {
            set(index, CacheValue.createCacheValue(value));
        }

        /**
         * When wasNull is true the value is ignored and the column is null.
         */
        public void setInt(int index, int value, boolean wasNull) {
            set(index, wasNull ? CacheValue.createCacheValue() : CacheValue.createCacheValue(value));
        }

        public void setLong(int index, long value) {
            set(index, CacheValue.createCacheValue(value));
        }

        public void setLong(int index, long value, boolean wasNull) {
            set(index, wasNull ? CacheValue.createCacheValue() : CacheValue.createCacheValue(value));
        }

        public void setFloat(int index, float value) {
            set(index, CacheValue.createCacheValue(value));
        }

        public void setDouble(int index, double value) {
            set(index, CacheValue.createCacheValue(value));
        }

        public void setDouble(int index, double value, boolean wasNull) {
            set(index, wasNull ? CacheValue.createCacheValue() : CacheValue.createCacheValue(value));
        }

        public void setBoolean(int index, boolean value) {
            set(index, CacheValue.createCacheValue(value));
        }

        public void setBoolean(int index, boolean value, boolean wasNull) {
            set(index, wasNull ? CacheValue.createCacheValue() : CacheValue.createCacheValue(value));
        }

        public void setString(int index, String value) {
            set(index, value == null ? CacheValue.createCacheValue() : CacheValue.createCacheValue(value));
        }

        public void setString(int index, String value, boolean wasNull) {
            // wasNull wins over the value; a null value is stored as null too.
            setString(index, wasNull ? null : value);
        }

        /** The date is copied, so the caller may reuse its Date object. */
        public void setDate(int index, Date value) {
            set(index, value == null ? CacheValue.createCacheValue() : CacheValue.createCacheValue(value));
        }

        public void setDate(int index, Date value, boolean wasNull) {
            setDate(index, wasNull ? null : value);
        }

        public Row getRow() {
            // The array is cloned so later set calls do not change rows already made; the
            // CacheValue objects themselves are shared.
            return new CachedRow(m_metaData, m_values.clone());
        }
    }

    public static Factory createFactory(QueryMetaData metaData) {
        return new Factory(metaData);
    }

    CachedRow(QueryMetaData metaData, CacheValue[] values) {
        m_metaData = metaData;
        m_values = values;
    }

    public Const clone(CopyInfo info) {
        // The clone has its own array but shares the CacheValue objects and the metadata.
        return new CachedRow(m_metaData, m_values.clone());
    }

    /**
     * Rows compare column by column; a row with fewer columns sorts first when all its columns are
     * equal.
     */
    public int compare(Const obj, CopyInfo info) {
        CachedRow other = (CachedRow) obj;
        int n = Math.min(m_values.length, other.m_values.length);
        for (int i = 0; i < n; i++) {
            int c = m_values[i].compare((FieldValue) other.m_values[i]);
            if (c != 0) {
                return c;
            }
        }
        // All shared columns equal: 3 columns against 5 gives -2, so the shorter row sorts first.
        return m_values.length - other.m_values.length;
    }

    public QueryMetaData getMetaData() {
        return m_metaData;
    }

    public int getNumColumns() {
        return m_values.length;
    }

    public CacheValue getCacheValue(int index) {
        return m_values[index];
    }

    public void setCacheValue(int index, CacheValue value) {
        // Changes only this row's array; rows cloned from it keep their values.
        m_values[index] = value;
    }

    public FieldValue getFieldValue(int index) throws F1Exception {
        if (index < 0 || index >= m_values.length) {
            // An index out of range gives an F1Exception rather than an array exception;
            // getCacheValue does no such check.
            throw new F1Exception((short) 39);
        }
        return m_values[index];
    }

    public Row getRow() {
        return this;
    }
}
