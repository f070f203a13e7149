package com.f1j.data;

import com.f1j.util.Const;
import com.f1j.util.ObjConst;
import com.f1j.util.CopyInfo;

/**
 * A field the range wizard sorts a data range by, with its order (as the wizard's fields give it).
 */
public class DataRangeSortedField extends ObjConst {
    private final String m_name;
    private final int m_sortOrder;

    public DataRangeSortedField(String name, int sortOrder) {
        m_name = name;
        m_sortOrder = sortOrder;
    }

    public Const clone(CopyInfo info) {
        return new DataRangeSortedField(m_name, m_sortOrder);
    }

    public int compare(Const obj, CopyInfo info) {
        if (!(obj instanceof DataRangeSortedField)) {
            return 1;
        }
        DataRangeSortedField f = (DataRangeSortedField) obj;
        // Returns 0 only when the name (null matching null) and the sort order both match;
        // otherwise 1, including for another type. It gives no ordering.
        return (m_name == null ? f.m_name == null : m_name.equals(f.m_name)) && m_sortOrder == f.m_sortOrder ? 0 : 1;
    }

    public String getName() {
        return m_name;
    }

    public int getSortOrder() {
        return m_sortOrder;
    }
}
