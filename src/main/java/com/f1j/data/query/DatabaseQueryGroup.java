package com.f1j.data.query;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;

/**
 * A group keyed on one database column. A unique group's column is a unique key of its table, so
 * the group also determines the other fields of that table.
 */
public class DatabaseQueryGroup extends SharedObj implements QueryGroup {
    private String m_name;
    private String m_tableName;
    private String m_columnName;
    private String m_columnLabel;
    private boolean m_bUnique;
    private int m_columnIndex;

    public DatabaseQueryGroup(String name, String tableName, String columnName, String columnLabel,
                              boolean bUnique, int columnIndex) {
        m_name = name;
        m_tableName = tableName;
        m_columnName = columnName;
        m_columnLabel = columnLabel;
        m_bUnique = bUnique;
        m_columnIndex = columnIndex;
    }

    protected DatabaseQueryGroup(DatabaseQueryGroup src, CopyInfo info) {
        super(src, info);
    }

    public Mutable sharedNewInstance(CopyInfo info) {
        return new DatabaseQueryGroup(this, info);
    }

    /**
     * Copies every field from src; src must be a DatabaseQueryGroup or the cast fails.
     */
    public void sharedCopy(Const src, CopyInfo info) {
        DatabaseQueryGroup other = (DatabaseQueryGroup) src;
        m_name = other.m_name;
        m_tableName = other.m_tableName;
        m_columnName = other.m_columnName;
        m_columnLabel = other.m_columnLabel;
        m_bUnique = other.m_bUnique;
        m_columnIndex = other.m_columnIndex;
        super.sharedCopy(src, info);
    }

    /**
     * The field index is the group's column index; getFieldIndex and getColumnIndex always return
     * the same value.
     */
    public int getFieldIndex() {
        return m_columnIndex;
    }

    public int getColumnIndex() {
        return m_columnIndex;
    }

    public String getName() {
        return m_name;
    }

    public String getTableName() {
        return m_tableName;
    }

    public String getColumnName() {
        return m_columnName;
    }

    public String getColumnLabel() {
        return m_columnLabel;
    }

    public boolean isUnique() {
        return m_bUnique;
    }
}
