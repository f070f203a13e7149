package com.f1j.ss;

/**
 * An object that owns formulas the calc engine must keep up to date.
 */
public interface CalcFormulaContainer
{
}
