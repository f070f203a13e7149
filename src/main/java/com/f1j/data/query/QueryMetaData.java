package com.f1j.data.query;

import com.f1j.util.Mutable;

/**
 * Describes the fields and groups of the rows a query delivers.
 */
public interface QueryMetaData extends Mutable {
    /** True when this metadata maps the names and types of other metadata. */
    boolean isMapper();

    /**
     * The field list; the index of a field in it is the colIndex the other methods take.
     */
    QueryField[] getFields();

    QueryGroup[] getGroups();

    int getFieldCount();

    /**
     * colIndex runs from 0 to getFieldCount() - 1.
     */
    String getFieldName(int colIndex);

    String getQualifiedFieldName(int colIndex);

    /** The internal data type of a field. */
    int getFieldType(int colIndex);

    /** The java.sql.Types type of a field. */
    int getSQLFieldType(int colIndex);

    /** The group index of a field, -1 when the field is in no group. */
    int getFieldGroup(int colIndex);

    /**
     * Group indexes run from 0 to getGroupCount() - 1.
     */
    int getGroupCount();

    String getGroupName(int index);

    /** The index of the field a group is keyed on. */
    int getGroupIndex(int index);

    /** Index of the field with the given name (or qualified name), -1 when there is none. */
    int findFieldName(String name);

    /** A text listing the fields and groups, for debugging. */
    String dumpDebugData();
}
