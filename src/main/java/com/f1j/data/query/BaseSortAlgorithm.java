package com.f1j.data.query;

/**
 * The part of the sort algorithms that keeps the comparison of the models.
 */
public abstract class BaseSortAlgorithm implements SortAlgorithm {
    private final SortingModelComparison m_comparison;

    protected BaseSortAlgorithm(SortingModelComparison comparison) {
        m_comparison = comparison;
    }

    public SortingModelComparison getSortingModelComparison() {
        return m_comparison;
    }

    /**
     * Asks the comparison on each call; no model is kept here.
     */
    public SortingModel getSortingModel() {
        return m_comparison.getNewSortingModel();
    }
}
