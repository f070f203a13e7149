package com.f1j.ss;

/**
 * A range of cells.
 */
public interface Range
{
}
