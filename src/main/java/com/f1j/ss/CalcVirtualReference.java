package com.f1j.ss;

/**
 * A reference that is resolved when formulas are evaluated.
 */
public interface CalcVirtualReference
{
}
