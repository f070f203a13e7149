package com.f1j.ss;

/**
 * The book's own calls on a range of cells.
 */
public interface RangePvt
{
}
