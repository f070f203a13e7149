package com.f1j.ss;

import com.f1j.util.F1Exception;

/**
 * A range of cells: one or more areas on one or more sheets.
 */
public interface Range
{
	int getRow1();
	int getCol1();
	/**
	 * getSheet and getArea take an index below getSheetCount and getAreaCount.
	 */
	Sheet getSheet( int index ) throws F1Exception;
	int getAreaCount();
	Range getArea( int index ) throws F1Exception;
	int getRow2();
	int getCol2();
	int getSheetCount();
	/** True when the cell lies in one of the areas. */
	boolean contains( int row, int col ) throws F1Exception;
}
