package com.f1j.data.query;

import com.f1j.ss.report.GroupingModel;
import com.f1j.util.F1Exception;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * GroupingModelInfo held as a list of GroupInfoImpl and a detail SortingModelInfoImpl.
 */
public class GroupingModelInfoImpl implements GroupingModelInfo {
    public static class GroupInfoImpl implements GroupInfo {
        private String m_name;
        private String m_label;
        /**
         * The group's key is kept only in its sort info, so the group key and the sort key cannot
         * differ.
         */
        private final SortingModelInfoImpl.SortInfoImpl m_sortInfo;

        /**
         * The key and the sort type are whatever a new SortInfoImpl holds until they are set.
         */
        public GroupInfoImpl() {
            m_sortInfo = new SortingModelInfoImpl.SortInfoImpl();
        }

        public GroupInfoImpl(String keyName, String name, String label, ESortType sortType) {
            m_sortInfo = new SortingModelInfoImpl.SortInfoImpl(keyName, sortType);
            m_name = name;
            m_label = label;
        }

        public GroupInfoImpl(GroupInfo src) {
            // Copies the values, not the sort info object, so the copy can be edited on its own.
            this(src.getKeyName(), src.getName(), src.getLabel(), src.getSortInfo().getSortType());
        }

        public String getName() {
            // The fallback is read on each call, so it follows later changes of the key.
            return m_name != null ? m_name : getKeyName();
        }

        public void setName(String name) {
            m_name = name;
        }

        public String getKeyName() {
            return m_sortInfo.getKey();
        }

        public void setKeyName(String keyName) {
            m_sortInfo.setKey(keyName);
        }

        public String getLabel() {
            return m_label != null ? m_label : getKeyName();
        }

        public void setLabel(String label) {
            m_label = label;
        }

        public SortingModelInfo.SortInfo getSortInfo() {
            return m_sortInfo;
        }
    }

    private final ArrayList m_groups = new ArrayList();
    private final SortingModelInfoImpl m_detailSorting = new SortingModelInfoImpl();

    public GroupingModelInfoImpl() {
    }

    /** A copy of the grouping of a report's grouping model; null gives an empty info. */
    public GroupingModelInfoImpl(GroupingModel model) {
        if (model != null) {
            try {
                set(model.getGroupingModelInfo());
            } catch (F1Exception e) {
                // a model never holds two groups on one key
            }
        }
    }

    public GroupingModelInfoImpl(GroupingModelInfo src) throws F1Exception {
        set(src);
    }

    public int getGroupCount() {
        return m_groups.size();
    }

    public GroupInfo getGroupInfo(int index) {
        return (GroupInfo) m_groups.get(index);
    }

    public Iterator iterator() {
        // The list cannot be changed through the iterator, but the GroupInfo objects it returns
        // can.
        return Collections.unmodifiableList(m_groups).iterator();
    }

    public void add(String keyName, String name, String label, ESortType sortType) throws F1Exception {
        for (int i = 0; i < m_groups.size(); i++) {
            String key = getGroupInfo(i).getKeyName();
            // Keys are compared with equals, so the match is case-sensitive. Groups with a null
            // key never clash with each other.
            if (key != null && key.equals(keyName)) {
                throw new F1Exception((short) 57);
            }
        }
        m_groups.add(new GroupInfoImpl(keyName, name, label, sortType));
    }

    public void clear() {
        m_groups.clear();
    }

    public SortingModelInfo getDetailSortingModelInfo() {
        // The live object, not a copy, so edits to it change this info.
        return m_detailSorting;
    }

    public void applyDetailSortingModelInfo(SortingModelInfo info) {
        m_detailSorting.set(info);
    }

    public SortingModelInfo getSortingModelInfo() {
        // A new object on each call: the group keys come first, then the detail keys. Groups on
        // Region and City with a detail sort on Sales give Region, City, Sales.
        SortingModelInfoImpl info = new SortingModelInfoImpl();
        for (int i = 0; i < m_groups.size(); i++) {
            SortingModelInfo.SortInfo sort = getGroupInfo(i).getSortInfo();
            info.add(sort.getKey(), sort.getSortType());
        }
        for (int i = 0; i < m_detailSorting.getSortCount(); i++) {
            SortingModelInfo.SortInfo sort = m_detailSorting.getSortInfo(i);
            info.add(sort.getKey(), sort.getSortType());
        }
        return info;
    }

    public void set(GroupingModelInfo info) throws F1Exception {
        // Setting an info from itself would clear both lists before reading them.
        if (info == this) {
            return;
        }
        m_groups.clear();
        m_detailSorting.clear();
        // A null info leaves this info empty.
        if (info != null) {
            for (int i = 0; i < info.getGroupCount(); i++) {
                m_groups.add(new GroupInfoImpl(info.getGroupInfo(i)));
            }
            m_detailSorting.set(info.getDetailSortingModelInfo());
        }
    }

    public void get(GroupingModelInfo info) throws F1Exception {
        // The target does the copying through its own set.
        info.set(this);
    }
}
