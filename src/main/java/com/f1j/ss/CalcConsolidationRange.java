package com.f1j.ss;



/**
 * A consolidation of source ranges into a destination sheet, as the calc engine keeps it.
 */
public interface CalcConsolidationRange extends ConsolidationProducer
{
	/**
	 * The consolidation as a formula for destBook, the book of the destination sheet.
	 */
	CalcFormula getFormula(BookImpl destBook);

	/**
	 * The copy of the range for a copy of its consumer, which the engine fixes up as the range.
	 */
	CalcConsolidationRange getCopy(com.f1j.util.CopyInfo info);

	/**
	 * After the sheets of that book copy: a copy takes the copy of its sheet.
	 */
	void copySheet(com.f1j.util.CopyInfo info);
}
