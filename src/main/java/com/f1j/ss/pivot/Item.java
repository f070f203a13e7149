package com.f1j.ss.pivot;

import com.f1j.util.F1Exception;
import com.f1j.util.Lockable;

/**
 * Public interface of a pivot item: one value of a field (or a summary of the data field).
 * Formulas are those of calculated items; the Local forms use the book's locale.
 */
public interface Item extends Lockable
{
	/**
	 * This can differ from getSourceName once the item has been given another name through
	 * setName.
	 */
	String getName();

	/**
	 * InvalidPivotRangeException and InvalidNameException both extend F1Exception, so catching
	 * F1Exception covers them.
	 */
	void setName(String name) throws InvalidPivotRangeException, DuplicateNameException, InvalidNameException, F1Exception;

	String getSourceName();

	boolean isCalculated();

	String getFormula();

	String getFormulaLocal();

	void setFormula(String formula) throws InvalidPivotRangeException, F1Exception;

	void setFormulaLocal(String formula) throws InvalidPivotRangeException, F1Exception;

	boolean isVisible();

	void setVisible(boolean visible) throws InvalidPivotRangeException, F1Exception;

	boolean isShowingDetail();

	void setShowDetail(boolean showDetail) throws InvalidPivotRangeException, F1Exception;

	int getPosition();

	void setPosition(int position) throws InvalidPivotRangeException, F1Exception;
}
