package com.f1j.ss;



/**
 * A range of cells: one or more areas on one or more sheets.
 */
public interface Range
{
	int getRow1();
	int getCol1();
	Sheet getSheet( int index );
	int getAreaCount();
	Range getArea( int index );
	int getRow2();
	int getCol2();
	int getSheetCount();
}
