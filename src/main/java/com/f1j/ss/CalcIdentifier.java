package com.f1j.ss;

/**
 * An identifier that formulas can refer to, found in a CalcIdentifierSource.
 */
public interface CalcIdentifier
{
}
