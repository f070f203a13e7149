package com.f1j.data.jdbc;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

import java.sql.Types;

/**
 * A column of a database table. The column named "*" stands for all columns.
 */
public class Column extends DatabaseObject {
    private int m_sqlType;
    private boolean m_bUnique;

    /**
     * Fields are left at their defaults here and filled by sharedCopy.
     */
    protected Column(Column src, CopyInfo copyInfo) {
        super(src, copyInfo);
    }

    Column(QueryState state, Table table, String name, int sqlType, boolean bUnique) {
        // The column's identifier extends its table's identifier, so getName reads the column
        // part.
        super(state, table, new Identifier(table.getIdentifier(), name));
        m_sqlType = sqlType;
        m_bUnique = bUnique;
    }

    public Mutable sharedNewInstance(CopyInfo copyInfo) {
        return new Column(this, copyInfo);
    }

    public void sharedCopy(Const src, CopyInfo copyInfo) {
        Column s = (Column) src;
        m_sqlType = s.m_sqlType;
        m_bUnique = s.m_bUnique;
        super.sharedCopy(src, copyInfo);
    }

    public String getName() {
        return m_identifier.getColumn();
    }

    public Table getTable() {
        return (Table) m_parent;
    }

    /** The java.sql.Types type of the column. */
    public int getType() {
        return m_sqlType;
    }

    /** Whether the column alone is a unique key of its table. */
    public boolean isUnique() {
        return m_bUnique;
    }

    public boolean isAll() {
        // Only the exact name "*" counts as all columns.
        return "*".equals(getName());
    }

    /**
     * National character types and CLOB count as strings here, as well as the plain character
     * types.
     */
    public boolean isStringType() {
        switch (m_sqlType) {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
        case Types.NCHAR:
        case Types.NVARCHAR:
        case Types.LONGNVARCHAR:
        case Types.CLOB:
            return true;
        default:
            return false;
        }
    }

    /** The column's full name: catalog, schema, table and column joined by dots. */
    public String getAbsoluteName() {
        return m_identifier.toString();
    }

    /** Columns hold nothing. */
    protected void refreshChildren() {
    }
}
