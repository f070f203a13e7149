package com.f1j.ss;

/**
 * An entry of a list kept by row or column.
 */
public interface Entry
{
}
