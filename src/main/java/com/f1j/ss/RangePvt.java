package com.f1j.ss;

import com.f1j.paint.MFTextRuns;
import com.f1j.ss.filter.AutoFilter;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;

/**
 * The book's own calls on a range, which a range's API object, its default implementation and its hooks all implement.
 */
public interface RangePvt extends Range, com.f1j.util.Lockable, com.f1j.util.SharedConst
{
	String getEntry() throws F1Exception;
	/**
	 * The entry may come as a CharBuffer with format runs, as a String or as a bare CharBuffer;
	 * all three forms may fail with a SelectionException.
	 */
	int setEntry( CharBuffer cb, MFTextRuns format) throws SelectionException, F1Exception;
	int setEntry( String text ) throws SelectionException, F1Exception;
	int setEntry( CharBuffer cb ) throws SelectionException, F1Exception;
	void advancedFilter( Range listRange, boolean unique, boolean keepHeader, Range criteria ) throws F1Exception;
	/**
	 * This is the same filter with the list and the criteria given as formulas. Unlike the Range
	 * form, it may also fail with a SelectionException.
	 */
	void advancedFilter( CalcFormula listRange, boolean unique, boolean keepHeader, CalcFormula criteria ) throws SelectionException, F1Exception;
	AutoFilter autoFilter() throws F1Exception;
	CellFormat getCellFormat() throws F1Exception;
	/**
	 * This returns the format of one cell, where the form above returns the format of the range.
	 */
	CellFormat getCellFormat( int row, int col ) throws F1Exception;
	void setCellFormat( CellFormat object ) throws AccessDeniedException, DataConflictException, SelectionException, F1Exception;
	int addArea( int row1, int col1, int row2, int col2 ) throws F1Exception;
	void addSheet( Sheet sheet ) throws F1Exception;
	boolean contains( int row, int col ) throws F1Exception;
	/**
	 * Unlike the other contains, this declares no checked exception.
	 */
	boolean contains( Sheet sheet );
	Range getArea( Range target, int index ) throws F1Exception;
	com.f1j.ss.pivot.Range getPivotRangeRange();
	int getContainingArea( int row, int col ) throws F1Exception;
	boolean isColHeaderSelected();
	boolean isRowHeaderSelected();
	boolean isTopLeftHeaderSelected();
	void removeArea( int index ) throws F1Exception;
	void removeSheet( int index ) throws F1Exception;
	void setArea( int row1, int col1, int row2, int col2 ) throws F1Exception;
	void setColHeaderSelected( boolean sel );
	void setRowHeaderSelected( boolean sel );
	void setSheet( Sheet sheet );
	void setTopLeftHeaderSelected( boolean sel );
}
