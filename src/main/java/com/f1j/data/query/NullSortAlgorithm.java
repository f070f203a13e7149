package com.f1j.data.query;

import com.f1j.util.Array;

/**
 * A sorting algorithm that sorts nothing.
 */
public class NullSortAlgorithm extends BaseSortAlgorithm {
    
    /** 
     * Constructs a NullSortAlgorithm.
     */
    NullSortAlgorithm(SortingModelComparison comp) {
        // The comparison is handed to the base class; sort here never uses it.
        super(comp);
    }

    /** 
     * No-op.
     */
    public void sort(Array array) {        
    }
}
