package com.f1j.ss.pivot;

/**
 * Marks the classes that work on the areas of a pivot range (ranges, rule evaluation and area
 * iteration). The area codes themselves are those of AreaImpl.getType(): 1 row, 2 column,
 * 3 page and 4 data, as PivotRange.EArea gives them.
 */
public interface AreaConstants
{
}
