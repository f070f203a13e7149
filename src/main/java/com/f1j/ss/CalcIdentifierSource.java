package com.f1j.ss;

/**
 * A source of identifiers (data extension fields) for formulas.
 */
public interface CalcIdentifierSource
{
}
