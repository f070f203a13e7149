package com.f1j.data.query;

import com.f1j.util.Array;
import com.f1j.util.CollateInfo;
import com.f1j.util.Const;

import java.util.Comparator;

/**
 * Puts an array of rows into the order of a sorting model.
 */
public interface SortAlgorithm {
    /**
     * Collation of rows by a sorting model, for the sort methods of Array.
     */
    class CollateInfoImpl extends CollateInfo {
        private final Comparator m_comparator;

        public CollateInfoImpl(SortingModel model) {
            // The collation uses the model's group.
            super(model.getGroup());
            // The comparator is taken once, when the collation is built.
            m_comparator = model.getComparator();
        }

        /** The comparator of rows this collation uses. */
        public Comparator getComparator() {
            return m_comparator;
        }

        public int compare(Const elem1, Const elem2) {
            // Both elements must be Rows, because the model's comparator casts them.
            return m_comparator.compare(elem1, elem2);
        }
    }

    void sort(Array array);

    /** The model the rows are in after sort. */
    SortingModel getSortingModel();
}
