package com.f1j.data;

import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.SortingModelInfo;
import com.f1j.ss.BifBookWriter;

/**
 * Writes the data range records that BifReader reads: the grouping record written before each
 * range.
 */
public class BifWriter {
    private final BifBookWriter m_writer;

    public BifWriter(BifBookWriter writer) {
        m_writer = writer;
    }

    /**
     * The groups (key, name, label, sort type) and then the detail sorts (key, sort type).
     */
    public void writeGroupingModelInfo(GroupingModelInfo info) throws Exception {
        // The field order must match BifReader.readGroupingModelInfo.
        m_writer.start(BifReader.kGroupingRecord);
        // A null info still writes both counts, as zero groups and zero sorts, so the reader
        // always finds them.
        int groups = info == null ? 0 : info.getGroupCount();
        m_writer.putInt(groups);
        for (int i = 0; i < groups; i++) {
            GroupingModelInfo.GroupInfo group = info.getGroupInfo(i);
            m_writer.writeString(group.getKeyName());
            m_writer.writeString(group.getName());
            m_writer.writeString(group.getLabel());
            // The sort type is stored as its int value, and the reader maps it back with
            // ESortType.getSortType.
            m_writer.putInt(group.getSortInfo().getSortType().getValue());
        }
        SortingModelInfo detail = info == null ? null : info.getDetailSortingModelInfo();
        int sorts = detail == null ? 0 : detail.getSortCount();
        m_writer.putInt(sorts);
        for (int i = 0; i < sorts; i++) {
            m_writer.writeString(detail.getSortInfo(i).getKey());
            m_writer.putInt(detail.getSortInfo(i).getSortType().getValue());
        }
        m_writer.write();
    }
}
