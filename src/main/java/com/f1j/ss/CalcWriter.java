package com.f1j.ss;

/**
 * Writes the calc engine's formulas and names to a file.
 */
public interface CalcWriter
{
}
