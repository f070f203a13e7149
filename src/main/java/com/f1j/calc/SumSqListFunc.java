/*
 * Sums the squares of the numbers given, so 3 and 4 give 25.
 */
package com.f1j.calc;

final class SumSqListFunc extends NumberListArgsFunc
{
	double m_nSumSq;

	SumSqListFunc()
	{
		super();
	}

	void init()
	{
		m_nSumSq = 0;
	}

	void accumulate(double nNumber)
	{
		m_nSumSq += nNumber * nNumber;
	}

	void finish(Value v)
	{
		v.setValue(m_nSumSq);
	}

}
