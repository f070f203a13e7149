package com.f1j.data.query;

import com.f1j.util.Array;

/**
 * Sorts all rows by the new sorting model.
 */
public class FullSortAlgorithm extends BaseSortAlgorithm {
    FullSortAlgorithm(SortingModelComparison comparison) {
        super(comparison);
    }

    public void sort(Array array) {
        // Sorts every row from scratch with the model's comparator; any earlier order is not
        // reused.
        array.sort(getSortingModel().getComparator());
    }
}
