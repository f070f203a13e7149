package com.f1j.ss.pivot;

import com.f1j.util.SharedConst;

/**
 * What holds the fields that rules refer to: a pivot range (PivotRangeImpl) or a pivot cache
 * (CacheImpl). Rules are copied along with their container.
 */
public interface AbstractFieldContainer extends SharedConst
{
}
