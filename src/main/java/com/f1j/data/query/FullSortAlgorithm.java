package com.f1j.data.query;

import com.f1j.util.Array;

/**
 * Sorts all rows by the new sorting model.
 */
public class FullSortAlgorithm extends BaseSortAlgorithm {
    private final SortAlgorithm.CollateInfoImpl m_collateInfo;

    FullSortAlgorithm(SortingModelComparison comparison) {
        super(comparison);
        m_collateInfo = new SortAlgorithm.CollateInfoImpl(comparison.getNewSortingModel());
    }

    public void sort(Array array) {
        array.sort(m_collateInfo, 0, array.getSize());
    }
}
