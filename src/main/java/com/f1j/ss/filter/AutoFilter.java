package com.f1j.ss.filter;

import com.f1j.ss.RangeRef;
import com.f1j.util.F1Exception;
import com.f1j.util.InvalidIndexException;

/**
 * The autofilter of a sheet: a filter for each column of its range.
 */
public interface AutoFilter
{
	/**
	 * getLock and releaseLock are called in pairs around work on the filters.
	 */
	void getLock();

	void releaseLock();

	int getNumFilters();

	/**
	 * i runs from 0 to getNumFilters() - 1.
	 */
	Filter getFilter(int i) throws InvalidIndexException;

	/**
	 * The range the autofilter works on, its header row first.
	 */
	RangeRef getRange();

	/**
	 * Ends the autofilter and shows all rows.
	 */
	void stop() throws F1Exception;
}
