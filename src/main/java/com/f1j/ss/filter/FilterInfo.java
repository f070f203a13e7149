package com.f1j.ss.filter;

import com.f1j.ss.Region;
import com.f1j.util.Value;

/**
 * What a filter works on: the database (its heading row first), and either a criteria region or
 * the one or two fixed values of an autofilter column (joined by AND when isJoin, else by OR),
 * whether each record is wanted once only, and where an extract goes.
 */
public interface FilterInfo
{
	DatabaseImpl getDB();

	Region getDBRegion();

	Region getCriteriaRegion();

	Region getExtractRegion();

	/**
	 * When true, the criteria region is not read; the two values, the column and isJoin apply
	 * instead. Null values select every record.
	 */
	boolean isFixedValues();

	Value getValue1();

	Value getValue2();

	/**
	 * The sheet column of the fixed values.
	 */
	int getColumn();

	boolean isJoin();

	boolean isFunction();

	boolean isUniqueRecords();
}
