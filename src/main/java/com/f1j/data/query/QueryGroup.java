package com.f1j.data.query;

import com.f1j.util.Mutable;

/**
 * A group of a query's metadata: a named grouping on one field.
 */
public interface QueryGroup extends Mutable {
    /** Index of the field the group is keyed on. */
    int getFieldIndex();

    /**
     * This is the value QueryMetaData.getGroupName reports for the group.
     */
    String getName();
}
