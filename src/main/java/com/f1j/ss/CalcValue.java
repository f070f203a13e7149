package com.f1j.ss;

import com.f1j.util.CharBuffer;
import com.f1j.util.StringParser;
import com.f1j.util.ValueArray;

/**
 * The result of evaluating a formula: a number, text, logical, error, array, area or region.
 */
public interface CalcValue
{
	double getNumber();
	SheetImpl getSheet();
	int getRow1();
	int getCol1();
	/**
	 * Fills the given region; the boolean result, like getRange's, tells whether the value had
	 * one.
	 */
	boolean getRegion(Region region);
	boolean isCell();
	void getText(CharBuffer cb);
	void getText(StringBuffer sb);
	boolean isArea();
	boolean isRegion();
	/**
	 * The three copy overloads take a value from the calc engine, from another CalcValue or from
	 * an add-in.
	 */
	void copy(com.f1j.calc.Value v);
	void copy(CalcValue v);
	void copy(com.f1j.addin.Value v);
	boolean isEitherArray();
	void setEmpty();
	boolean getArea(TArea ra);
	int getRow2();
	int getCol2();
	Region getRegion();
	boolean isTrue();
	boolean isEmpty();
	int getRowCount();
	int getColCount();
	RangeRef getRangeRef();
	void setValue(com.f1j.calc.Func f);
	void setValue(int nNumber);
	void setValue(StringParser stringparser);
	void setValue(boolean nLogical);
	void setValue(double nNumber);
	void setValue(char c);
	void setValue(CharBuffer charbuffer);
	/**
	 * The data point at nOffset along a row (bRow) or else a column, optionally skipping hidden
	 * rows or columns, as getDataPointCount counts them.
	 */
	com.f1j.util.Value getDataPoint(int nOffset, boolean bSkipHiddenRC, boolean bRow);
	boolean isDataPointVisible(int nOffset);
	boolean isText();
	ValueArray getEitherArray();
	void setText(String stValue);
	ValueArray getROArray();
	/** The count of data points (cells, optionally without hidden rows or columns). */
	int getDataPointCount(boolean bSkipHiddenRC, boolean bRow);
	/** True when the value has more than one level of category labels. */
	boolean isMultipleLevels(boolean bSkipHiddenRC);
	/** Fills adps with the nNumDataPoints multi-level category data points. */
	void getMultiLevelDataPoints(com.f1j.util.Array adps, int nNumDataPoints, boolean bRow, boolean bSkipHiddenRC);
	/** Sets ri to the reference of the value; false when it is not a reference. */
	boolean getRange(RangeImpl ri);
}
