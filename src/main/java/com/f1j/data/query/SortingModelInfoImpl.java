package com.f1j.data.query;

import com.f1j.util.CopyInfo;

import java.util.ArrayList;

/**
 * SortingModelInfo held as a list of SortInfoImpl.
 */
public class SortingModelInfoImpl implements SortingModelInfo {
    public static class SortInfoImpl implements SortInfo {
        private String m_key;
        private ESortType m_sortType;

        public SortInfoImpl() {
            this(null, ESortType.None);
        }

        public SortInfoImpl(String key, ESortType sortType) {
            m_key = key;
            m_sortType = sortType == null ? ESortType.None : sortType;
        }

        public SortInfoImpl(SortInfo src) {
            this(src.getKey(), src.getSortType());
        }

        public String getKey() {
            return m_key;
        }

        public void setKey(String key) {
            m_key = key;
        }

        public ESortType getSortType() {
            return m_sortType;
        }

        public void setSortType(ESortType sortType) {
            m_sortType = sortType == null ? ESortType.None : sortType;
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof SortInfo)) {
                return false;
            }
            SortInfo other = (SortInfo) obj;
            return (m_key == null ? other.getKey() == null : m_key.equals(other.getKey()))
                    && m_sortType == other.getSortType();
        }

        public int hashCode() {
            return (m_key == null ? 0 : m_key.hashCode()) * 31 + m_sortType.getValue();
        }
    }

    private final ArrayList m_sorts = new ArrayList();

    public SortingModelInfoImpl() {
    }

    /** Makes a copy of the given info; null gives an empty info. */
    public SortingModelInfoImpl(SortingModelInfo src) {
        if (src != null) {
            copyFrom(src);
        }
    }

    public int getSortCount() {
        return m_sorts.size();
    }

    public SortInfo getSortInfo(int index) {
        return (SortInfo) m_sorts.get(index);
    }

    public void add(String key, ESortType sortType) {
        m_sorts.add(new SortInfoImpl(key, sortType));
    }

    public void clear() {
        m_sorts.clear();
    }

    public void set(SortingModelInfo info) {
        if (info != this) {
            m_sorts.clear();
            if (info != null) {
                copyFrom(info);
            }
        }
    }

    public void copy(SortingModelInfo info, CopyInfo copyInfo) {
        set(info);
    }

    private void copyFrom(SortingModelInfo src) {
        int n = src.getSortCount();
        for (int i = 0; i < n; i++) {
            m_sorts.add(new SortInfoImpl(src.getSortInfo(i)));
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof SortingModelInfoImpl && m_sorts.equals(((SortingModelInfoImpl) obj).m_sorts);
    }

    public int hashCode() {
        return m_sorts.hashCode();
    }
}
