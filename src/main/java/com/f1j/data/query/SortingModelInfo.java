package com.f1j.data.query;

import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;

/**
 * An editable description of a sort: a list of keys (field names), each with a sort type.
 */
public interface SortingModelInfo {
    /**
     * One sort key.
     */
    interface SortInfo {
        String getKey();

        void setKey(String key);

        ESortType getSortType();

        void setSortType(ESortType sortType);
    }

    int getSortCount();

    SortInfo getSortInfo(int index);

    /** Appends a key. */
    void add(String key, ESortType sortType);

    void clear();

    /** Replaces the keys with copies of the keys of the given info. */
    void set(SortingModelInfo info);

    /** Replaces the keys with copies of the keys of the given info. */
    void copy(SortingModelInfo info, CopyInfo copyInfo);
}
