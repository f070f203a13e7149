package com.f1j.ss.filter;

import com.f1j.util.F1Exception;

/**
 * Takes the records a filter selected: the sheet rows of the first nCount entries of rows.
 */
public interface FilterConsumer
{
	/**
	 * Entries of rows from nCount on are ignored.
	 */
	void done(int nCount, int[] rows) throws F1Exception;
}
