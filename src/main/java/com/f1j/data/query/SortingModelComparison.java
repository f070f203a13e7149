package com.f1j.data.query;

import com.f1j.util.Group;

/**
 * Compares the sort order rows are in (the current model) with the order wanted (the new model),
 * to find how much of the wanted order the rows already have.
 */
public class SortingModelComparison {
    private final Group m_group;
    private final SortingModel m_newModel;
    private final SortingModel m_currentModel;
    private final int m_supportedKeyCount;

    public SortingModelComparison(Group group, SortingModel newModel, SortingModel currentModel) {
        m_group = group;
        m_newModel = newModel;
        m_currentModel = currentModel;
        // If either model is null, no key is shared, which means a full sort.
        m_supportedKeyCount = currentModel == null || newModel == null
                ? 0 : currentModel.getSupportedKeyCount(newModel);
    }

    public Group getGroup() {
        return m_group;
    }

    /** The number of leading keys of the new model the rows are already sorted by. */
    public int getSupportedKeyCount() {
        return m_supportedKeyCount;
    }

    public SortingModel getNewSortingModel() {
        return m_newModel;
    }

    /**
     * The order the rows are in, cut to the keys the new model shares with it; rows equal under
     * it form the runs a partial sort orders.
     */
    public SortingModel getCurrentSortingModel() {
        // The keys come from the new model; its first m_supportedKeyCount keys are the ones the
        // rows already satisfy. For example, rows in (A asc, B asc) with new (A asc, C desc) give
        // 1 key, so the model is (A asc).
        SortingModelInfo info = m_newModel.getSortingModelInfo();
        SortingModelInfoImpl shared = new SortingModelInfoImpl();
        for (int i = 0; i < m_supportedKeyCount; i++) {
            shared.add(info.getSortInfo(i).getKey(), info.getSortInfo(i).getSortType());
        }
        return new SortingModelImpl(m_group, shared);
    }

    /** The order each run of rows is sorted by: the new model. */
    public SortingModel getPartialSortingModel() {
        // Each run of rows equal on the shared keys is sorted by the whole new model.
        return m_newModel;
    }
}
