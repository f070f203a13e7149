package com.f1j.ss.filter;

/**
 * Takes the result of a filter: the rows that meet the criteria.
 */
public interface FilterConsumer
{
	/**
	 * nCount rows met the criteria; their numbers are the first nCount entries of rows.
	 */
	void done(int nCount, int[] rows);
}
