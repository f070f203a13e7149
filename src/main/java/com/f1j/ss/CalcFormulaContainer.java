package com.f1j.ss;

/**
 * An object other than a cell that owns a formula the calc engine must keep up to date (a
 * conditional format, chart data...).
 */
public interface CalcFormulaContainer
{
	CalcFormula getFormula();

	/**
	 * Puts formula in place of the container's formula and returns the one it had.
	 */
	CalcFormula swapFormula(CalcFormula formula);

	SheetImpl getSheet();

	/**
	 * True when the container counts changes like a cell; otherwise setLastChangeCount does
	 * nothing.
	 */
	boolean hasChangeCount();

	/**
	 * Only takes effect when hasChangeCount is true.
	 */
	void setLastChangeCount(int changeCount);
}
