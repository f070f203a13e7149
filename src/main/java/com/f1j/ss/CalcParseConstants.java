package com.f1j.ss;

/**
 * Flags for parsing formulas.
 */
public interface CalcParseConstants
{
}
