package com.f1j.data.query;

import com.f1j.util.Mutable;

/**
 * One field (column) of a query's metadata.
 */
public interface QueryField extends Mutable {
    /** Index of the group this field belongs to, or -1 when it is in no group. */
    int getGroup();

    /** The internal data type of the field (see DatabaseQueryField.convertType). */
    int getType();

    String getName();

    String getQualifiedName();

    /** The java.sql.Types type of the field. */
    int getSQLType();
}
