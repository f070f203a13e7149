/*
 * Holds query metadata whose fields and groups are database fields and groups, with typed access
 * to the field array and a way to rebuild grouping from column numbers. resetGrouping first clears
 * the group of every field, then builds a new group array in the order given. A column that
 * findGroupByFieldIndex already finds a group for keeps that group object; other columns get a
 * new, non-ascending DatabaseQueryGroup.
 */
package com.f1j.data.query;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Helpers;
import com.f1j.util.Mutable;

public class DatabaseQueryMetaData extends QueryMetaDataImpl {

    protected DatabaseQueryMetaData() {
        this((DatabaseQueryField[]) null, (DatabaseQueryGroup[]) null);
    }

    protected DatabaseQueryMetaData(DatabaseQueryMetaData srcMetaData, CopyInfo info) {
        super(srcMetaData, info);
    }

    public DatabaseQueryMetaData(DatabaseQueryField[] fields, DatabaseQueryGroup[] groups) {
        super(fields, groups);
    }

    public DatabaseQueryField[] getDBFields() {
        return (DatabaseQueryField[]) m_fields;
    }

    /**
     * newGroupings holds 1-based column numbers in group order, and each must lie in 1..field
     * count. For example, {3, 1} gives field 2 group 0 and field 0 group 1, and every other field
     * stays at -1.
     */
    public void resetGrouping(int[] newGroupings) {
        DatabaseQueryField[] dbFields = getDBFields();
        // Every field starts ungrouped; only the columns of the new groups get a group below.
        for (int i = 0; dbFields != null && i < dbFields.length; i++) {
            dbFields[i].setGroup(-1);
        }

        // Null or empty input, or having no fields, leaves a null group array rather than an empty
        // one.
        if (newGroupings == null || newGroupings.length <= 0 || dbFields == null || dbFields.length <= 0) {
            m_groups = null;
        } else {
            QueryGroup[] newGroups = new QueryGroup[newGroupings.length];
            for (int i = 0; i < newGroupings.length; i++) {
                int columnIdx = newGroupings[i] - 1;
                QueryGroup founded = findGroupByFieldIndex(columnIdx);
                newGroups[i] = (founded != null) ? founded : new DatabaseQueryGroup(dbFields[columnIdx].getName(), dbFields[columnIdx].getTableName(), dbFields[columnIdx].getColumnName(), dbFields[columnIdx].getColumnLabel(), false, columnIdx);
                dbFields[columnIdx].setGroup(i);
            }
            m_groups = newGroups;
        }
    }

    public Mutable sharedNewInstance(CopyInfo info) {
        return new DatabaseQueryMetaData(this, info);
    }

    /**
     * Fields and groups are cloned through the copy info before the superclass copy runs.
     */
    public void sharedCopy(Const src, CopyInfo info) {
        DatabaseQueryMetaData other = (DatabaseQueryMetaData) src;
        m_fields = Helpers.clone(other.m_fields, info);
        m_groups = Helpers.clone(other.m_groups, info);
        super.sharedCopy(src, info);
    }
}
