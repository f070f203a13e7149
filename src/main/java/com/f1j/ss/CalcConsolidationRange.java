package com.f1j.ss;



/**
 * A consolidation of source ranges into a destination sheet, as the calc engine keeps it.
 */
public interface CalcConsolidationRange extends ConsolidationProducer
{
	CalcFormula getFormula(BookImpl destBook);
}
