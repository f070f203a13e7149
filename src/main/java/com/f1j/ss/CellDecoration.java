package com.f1j.ss;

/**
 * An object drawn on a cell.
 */
public interface CellDecoration
{
}
