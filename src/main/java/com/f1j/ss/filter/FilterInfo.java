package com.f1j.ss.filter;

import com.f1j.ss.Region;
import com.f1j.util.Value;

/**
 * What a filter works on: the database, criteria and extract ranges, or fixed criteria values
 * for one column, and how the criteria combine.
 */
public interface FilterInfo
{
	DatabaseImpl getDB();

	Region getDBRegion();

	Region getCriteriaRegion();

	Region getExtractRegion();

	/**
	 * True when the criteria are the two values below instead of a criteria range.
	 */
	boolean isFixedValues();

	Value getValue1();

	Value getValue2();

	/**
	 * The database column the fixed values apply to.
	 */
	int getColumn();

	/**
	 * True when two fixed criteria must both be met, false when either is enough.
	 */
	boolean isJoin();

	/**
	 * True for the database functions (DSUM...), which use the criteria without extracting.
	 */
	boolean isFunction();

	boolean isUniqueRecords();
}
