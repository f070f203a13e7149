package com.f1j.calc;

/**
 * SMALL: the k-th smallest number, under the rules of LARGE.
 */
class SmallListFunc extends LargeListFunc
{
	SmallListFunc()
	{
		// Ascending order turns LARGE's k-th pick into the k-th smallest.
		m_bDescending = false;
	}
}
