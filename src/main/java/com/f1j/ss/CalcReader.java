package com.f1j.ss;

/**
 * Reads formulas from a file record into the calc engine.
 */
public interface CalcReader
{
}
