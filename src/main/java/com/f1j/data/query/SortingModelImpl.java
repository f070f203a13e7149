package com.f1j.data.query;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.Helpers;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;

import java.util.Comparator;

/**
 * SortingModel over a SortingModelInfo. Keys are looked up by field name in the metadata of the
 * rows compared; keys of type None and keys the rows do not have do not take part.
 */
public class SortingModelImpl extends SharedObj implements SortingModel {
    private Group m_group;
    private SortingModelInfoImpl m_info;

    public SortingModelImpl(Group group, SortingModelInfo info) {
        m_group = group;
        // The info is copied, so later changes to the caller's info do not reach this model.
        m_info = new SortingModelInfoImpl(info);
    }

    public SortingModelImpl(Group group, String[] columns, ESortType[] types) {
        m_group = group;
        m_info = new SortingModelInfoImpl();
        for (int i = 0; columns != null && i < columns.length; i++) {
            // Missing or short types default to Ascending. For example, columns {A, B} with types
            // {Descending} give (A desc, B asc).
            m_info.add(columns[i], types != null && i < types.length ? types[i] : ESortType.Ascending);
        }
    }

    protected SortingModelImpl(SortingModelImpl src, CopyInfo cp) {
        // The fields are filled by sharedCopy.
        super(src, cp);
    }

    /** A model with no keys: rows stay in the order they come in. */
    public static SortingModel getNonSortingSortingModel(Group group) {
        return new SortingModelImpl(group, (SortingModelInfo) null);
    }

    public Mutable sharedNewInstance(CopyInfo cp) {
        return new SortingModelImpl(this, cp);
    }

    public void sharedCopy(Const src, CopyInfo cp) {
        SortingModelImpl s = (SortingModelImpl) src;
        // The group is mapped through the copy info rather than taken as is.
        m_group = (Group) Helpers.getDstCopy(s.m_group, cp);
        // Each copy gets its own info, so changing one model's keys leaves the other alone.
        m_info = new SortingModelInfoImpl(s.m_info);
        super.sharedCopy(src, cp);
    }

    public Group getGroup() {
        return m_group;
    }

    public int getKeyCount() {
        return m_info.getSortCount();
    }

    public SortingModelInfo getSortingModelInfo() {
        return m_info;
    }

    public void setSortingModelInfo(SortingModelInfo info) {
        // The model keeps a copy, not the caller's object.
        m_info = new SortingModelInfoImpl(info);
    }

    public String[] getSortColumns() {
        String[] columns = new String[m_info.getSortCount()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = m_info.getSortInfo(i).getKey();
        }
        return columns;
    }

    public ESortType[] getSortTypes() {
        ESortType[] types = new ESortType[m_info.getSortCount()];
        for (int i = 0; i < types.length; i++) {
            types[i] = m_info.getSortInfo(i).getSortType();
        }
        return types;
    }

    /**
     * Two keys match when they name the same field in the same direction; the database's own
     * orders count as the same direction as the plain ones. A key of type None in the given model
     * asks for no order, so any key satisfies it.
     */
    public int getSupportedKeyCount(SortingModel model) {
        if (model == null) {
            return 0;
        }
        SortingModelInfo other = model.getSortingModelInfo();
        // Only the keys both models have are compared, so the result is never more than the
        // shorter key count.
        int n = Math.min(other.getSortCount(), m_info.getSortCount());
        int i = 0;
        for (; i < n; i++) {
            SortingModelInfo.SortInfo wanted = other.getSortInfo(i);
            SortingModelInfo.SortInfo have = m_info.getSortInfo(i);
            // A wanted key of type None counts as met whatever this model has in that place.
            if (wanted.getSortType().isNoSort()) {
                continue;
            }
            // The first mismatch ends the count. For example, having (A asc, B desc) and wanting
            // (A asc, B asc, C asc) gives 1, and wanting (A asc, B desc) gives 2.
            if (wanted.getKey() == null || !wanted.getKey().equals(have.getKey())
                    || wanted.getSortType().isAnyAscending() != have.getSortType().isAnyAscending()
                    || have.getSortType().isNoSort()) {
                break;
            }
        }
        return i;
    }

    public Comparator getComparator() {
        // Each call makes a new comparator with its own cache of field indexes.
        return new RowComparator();
    }

    /**
     * Compares two Rows by the keys of this model.
     */
    private class RowComparator implements Comparator {
        private QueryMetaData m_md;
        private int[] m_indexes;

        private int[] getIndexes(QueryMetaData md) {
            // The indexes are resolved again whenever the metadata object changes. Only the first
            // row's metadata is used, so both rows must share its field layout.
            if (m_indexes == null || md != m_md) {
                m_md = md;
                m_indexes = new int[m_info.getSortCount()];
                for (int i = 0; i < m_indexes.length; i++) {
                    // Without metadata every key resolves to -1 and is skipped.
                    m_indexes[i] = md == null ? -1 : md.findFieldName(m_info.getSortInfo(i).getKey());
                }
            }
            return m_indexes;
        }

        public int compare(Object o1, Object o2) {
            Row r1 = (Row) o1;
            Row r2 = (Row) o2;
            int[] indexes = getIndexes(r1.getMetaData());
            try {
                for (int i = 0; i < indexes.length; i++) {
                    ESortType type = m_info.getSortInfo(i).getSortType();
                    // Keys the rows do not have and keys of type None do not order the rows.
                    if (indexes[i] < 0 || type.isNoSort()) {
                        continue;
                    }
                    int c = r1.getFieldValue(indexes[i]).compare(r2.getFieldValue(indexes[i]), m_group);
                    if (c != 0) {
                        // Descending keys reverse the result. For example, c = 1 for (5, 3) under
                        // descending returns -1, so 5 sorts first.
                        return type.isAnyDescending() ? -c : c;
                    }
                }
            } catch (F1Exception e) {
                // a missing field does not order the rows
            }
            // Rows equal on every key that takes part compare as equal.
            return 0;
        }
    }
}
