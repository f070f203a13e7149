package com.f1j.data.query;

import com.f1j.util.F1Exception;

/**
 * Gives a copy of an object's sorting model info and applies an edited one back.
 */
public interface SortingModelInfoModifier {
    SortingModelInfo getSortingModelInfo();

    void applySortingModelInfo(SortingModelInfo info) throws F1Exception;
}
