package com.f1j.data.query;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

/**
 * Metadata held as an array of fields and an array of groups.
 */
public class QueryMetaDataImpl extends QueryMetaDataBaseImpl {
    protected QueryField[] m_fields;
    protected QueryGroup[] m_groups;

    /**
     * Both arrays stay null, so the field count and group count are 0 until they are set.
     */
    protected QueryMetaDataImpl() {
    }

    /**
     * The arrays are left null here so that sharedCopy can take them from the source.
     */
    protected QueryMetaDataImpl(QueryMetaDataImpl src, CopyInfo info) {
        super(src, info);
    }

    public QueryMetaDataImpl(QueryField[] fields, QueryGroup[] groups) {
        m_fields = fields;
        m_groups = groups;
    }

    public Mutable sharedNewInstance(CopyInfo info) {
        return new QueryMetaDataImpl(this, info);
    }

    public void sharedCopy(Const src, CopyInfo info) {
        QueryMetaDataImpl other = (QueryMetaDataImpl) src;
        // the fields and groups never change once the query ran: the copy shares them
        if (m_fields == null) {
            m_fields = other.m_fields;
        }
        if (m_groups == null) {
            m_groups = other.m_groups;
        }
        super.sharedCopy(src, info);
    }

    public QueryField[] getFields() {
        return m_fields;
    }

    public QueryGroup[] getGroups() {
        return m_groups;
    }

    public int getFieldCount() {
        // A null array counts as no fields.
        return m_fields == null ? 0 : m_fields.length;
    }

    public String getFieldName(int colIndex) {
        // The index is not checked; an index outside 0..getFieldCount()-1 throws
        // ArrayIndexOutOfBoundsException.
        return m_fields[colIndex].getName();
    }

    public String getQualifiedFieldName(int colIndex) {
        String name = m_fields[colIndex].getQualifiedName();
        // A field without a qualified name reports its plain name. The second pass of
        // findFieldName can then match plain names as well.
        return name != null ? name : m_fields[colIndex].getName();
    }

    public int getFieldType(int colIndex) {
        return m_fields[colIndex].getType();
    }

    public int getSQLFieldType(int colIndex) {
        return m_fields[colIndex].getSQLType();
    }

    public int getFieldGroup(int colIndex) {
        return m_fields[colIndex].getGroup();
    }

    public int getGroupCount() {
        // A null array counts as no groups.
        return m_groups == null ? 0 : m_groups.length;
    }

    public String getGroupName(int index) {
        return m_groups[index].getName();
    }

    public int getGroupIndex(int index) {
        return m_groups[index].getFieldIndex();
    }

    /**
     * Returns the group keyed on the given field, or null.
     */
    public QueryGroup findGroupByFieldIndex(int fieldIndex) {
        // Null entries are skipped, and the first group keyed on the field is returned.
        for (int i = 0; m_groups != null && i < m_groups.length; i++) {
            if (m_groups[i] != null && m_groups[i].getFieldIndex() == fieldIndex) {
                return m_groups[i];
            }
        }
        return null;
    }
}
