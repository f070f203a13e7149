package com.f1j.ss;

/**
 * Text typed into a cell, parsed: a formula, or a constant value.
 */
public interface Entry
{
	boolean isFormula();

	/** The formula of the entry; null for a constant. */
	CalcFormula getFormula();

	/** The constant value of the entry (empty for a formula). */
	com.f1j.util.Value getValue();
}
