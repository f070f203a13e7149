package com.f1j.data.query;

import com.f1j.util.Group;

import java.util.Comparator;

/**
 * A sort order of rows: a list of keys (field names) with their sort types.
 */
public interface SortingModel {
    Group getGroup();

    /**
     * The number of entries in getSortColumns and in getSortTypes.
     */
    int getKeyCount();

    SortingModelInfo getSortingModelInfo();

    void setSortingModelInfo(SortingModelInfo info);

    /**
     * Parallel to getSortTypes: entry i of each belongs to key i.
     */
    String[] getSortColumns();

    ESortType[] getSortTypes();

    /** A comparator of Rows in this order. */
    Comparator getComparator();

    /**
     * The number of leading keys of the given model that rows in this order are already sorted
     * by.
     */
    int getSupportedKeyCount(SortingModel model);
}
