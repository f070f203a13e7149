package com.f1j.ss;

/**
 * A consolidation of source ranges into a destination.
 */
public interface CalcConsolidationRange
{
}
