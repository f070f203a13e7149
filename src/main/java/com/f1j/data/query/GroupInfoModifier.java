package com.f1j.data.query;

import com.f1j.util.F1Exception;

/**
 * Gives the info of one group and applies an edited one back.
 */
public interface GroupInfoModifier {
    GroupingModelInfo.GroupInfo getGroupInfo();

    /**
     * The info is applied to the group; a change that cannot be applied throws.
     */
    void setGroupInfo(GroupingModelInfo.GroupInfo groupInfo) throws F1Exception;

    /** Whether the group's key can be bound to the data of the range. */
    boolean isDataBindingValid(GroupingModelInfo.GroupInfo groupInfo);
}
