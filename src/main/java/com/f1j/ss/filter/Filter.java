package com.f1j.ss.filter;

import com.f1j.util.F1Exception;

/**
 * The filter of one column of an autofilter: the criteria rows of the column must meet, the
 * operator joining two criteria, or a top/bottom ten filter.
 */
public interface Filter
{
	/**
	 * How the criteria of a filter combine, or which top or bottom ten filter it is.
	 */
	public static final class EOperator extends com.f1j.util.Enum
	{
		/**
		 * Values 1 and 2 join two criteria; values 3 to 6 pick a top or bottom ten filter.
		 */
		public static final EOperator eAnd = new EOperator((short) 1);
		public static final EOperator eOr = new EOperator((short) 2);
		public static final EOperator eTop10Items = new EOperator((short) 3);
		public static final EOperator eBottom10Items = new EOperator((short) 4);
		public static final EOperator eTop10Percent = new EOperator((short) 5);
		public static final EOperator eBottom10Percent = new EOperator((short) 6);

		private EOperator(short sValue)
		{
			super(sValue);
		}
	}

	/**
	 * getLock and releaseLock are called in pairs around changes to this filter.
	 */
	void getLock();

	void releaseLock();

	/**
	 * Shows the num top (or bottom) rows, or num percent of the rows.
	 */
	void apply(boolean top, int num, boolean percent) throws F1Exception;

	short getFilterOp(String criteria);

	String getFilterStr(String criteria);

	/**
	 * eAnd needs both criteria to hold, eOr either one.
	 */
	void apply(String criteria1, EOperator operator, String criteria2) throws F1Exception;

	void apply(String criteria) throws F1Exception;

	String getCriteria1();

	String getCriteria2();

	EOperator getOperator();

	String getName();

	/**
	 * Indexes for getUniqueValue run from 0 to getNumUniqueValues() - 1.
	 */
	int getNumUniqueValues();

	int getTop10Criteria();

	String getUniqueValue(int index);

	/**
	 * False while the column shows all rows.
	 */
	boolean isOn();

	void showAll() throws F1Exception;
}
