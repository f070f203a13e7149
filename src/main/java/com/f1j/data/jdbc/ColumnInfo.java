package com.f1j.data.jdbc;

/**
 * A column of a table as the database's metadata describes it.
 */
public class ColumnInfo {
    private final String m_name;
    /**
     * All fields are final, so a ColumnInfo never changes after it is built.
     */
    private final short m_sqlType;
    private final String m_label;
    private final String m_tableName;
    private final String m_schema;

    public ColumnInfo(String name, short sqlType, String label, String tableName, String schema) {
        m_name = name;
        m_sqlType = sqlType;
        m_label = label;
        m_tableName = tableName;
        m_schema = schema;
    }

    public String getName() {
        return m_name;
    }

    /** The java.sql.Types type of the column. */
    public short getSQLType() {
        return m_sqlType;
    }

    public String getLabel() {
        return m_label;
    }

    public String getTableName() {
        return m_tableName;
    }

    public String getSchema() {
        return m_schema;
    }
}
