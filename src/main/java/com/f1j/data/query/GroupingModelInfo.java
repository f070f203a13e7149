package com.f1j.data.query;

import com.f1j.util.F1Exception;

import java.util.Iterator;

/**
 * An editable description of a grouping: a list of groups, outermost first, each keyed on a field
 * and sorted by it, followed by the sorting of the detail rows.
 */
public interface GroupingModelInfo {
    /**
     * One group.
     */
    interface GroupInfo {
        /** The name of the group. */
        String getName();

        /**
         * A null name makes getName return the key name.
         */
        void setName(String name);

        /** The field the group is keyed on. */
        String getKeyName();

        void setKeyName(String keyName);

        String getLabel();

        /**
         * A null label makes getLabel return the key name.
         */
        void setLabel(String label);

        /** The sort of the group's key; its key is the group's key name. */
        SortingModelInfo.SortInfo getSortInfo();
    }

    int getGroupCount();

    /**
     * Index 0 is the outermost group.
     */
    GroupInfo getGroupInfo(int index);

    /** Iterates over the GroupInfo of the groups, outermost first. */
    Iterator iterator();

    /**
     * Appends a group keyed on a field. A null name or label is taken from the key name.
     * @throws F1Exception when a group is already keyed on that field
     */
    void add(String keyName, String name, String label, ESortType sortType) throws F1Exception;

    /** Removes every group; the detail sorting stays. */
    void clear();

    /** The detail sorting; changes made to it change this info. */
    SortingModelInfo getDetailSortingModelInfo();

    /**
     * Replaces the detail sorting with the contents of the given info.
     */
    void applyDetailSortingModelInfo(SortingModelInfo info);

    /** The whole sort: the group keys in group order, then the detail sorting. */
    SortingModelInfo getSortingModelInfo();

    /** Replaces this info by a copy of the given one. */
    void set(GroupingModelInfo info) throws F1Exception;

    /** Copies this info into the given one. */
    void get(GroupingModelInfo info) throws F1Exception;
}
