package com.f1j.data.query;

import com.f1j.util.F1Exception;

/**
 * Gives a copy of an object's grouping model info and applies an edited one back.
 */
public interface GroupingModelInfoModifier {
    /**
     * Edits to the returned info change nothing until it is applied.
     */
    GroupingModelInfo getGroupingModelInfo();

    /**
     * An info that cannot be applied throws.
     */
    void applyGroupingModelInfo(GroupingModelInfo info) throws F1Exception;
}
