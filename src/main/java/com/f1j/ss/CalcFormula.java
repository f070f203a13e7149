package com.f1j.ss;

/**
 * A parsed formula as the book stores it. The calc engine makes, evaluates, copies and writes it; the book reads its array range, name and sheet.
 */
public interface CalcFormula
{
	SheetImpl get3dSheet();
	void setUsed();
	/**
	 * getArrayRow1 to getArrayCol2 give the corners of the array formula's range, which
	 * setArrayRange sets.
	 */
	int getArrayRow1();
	int getArrayCol1();
	boolean getRange(TArea tarea);
	boolean isArrayFormula();
	CalcFormula clone(CopyInfo copyinfo);
	int getArrayRow2();
	int getArrayCol2();
	boolean isNoSharedFormulas();
	void setArrayRange(com.f1j.ss.CalcEngine calcengine, int row1, int col1, int row2, int col2);
	DefinedName getName();
	int getLegacyNewIndex();
	boolean isHit();
}
