package com.f1j.ss;

/**
 * A set of cell areas, such as a region, a range or the selection.
 */
public interface AbstractRegion
{
	int getAreaCount();

	/**
	 * i runs from 0 to getAreaCount() - 1.
	 */
	TAreaConst getAreaConst(int i);
}
