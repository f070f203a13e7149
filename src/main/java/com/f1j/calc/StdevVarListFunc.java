/*
 * Computes the variance or the standard deviation of numbers, for a sample (divisor n−1) or a
 * population (divisor n), as the constructor flags choose.
 */
package com.f1j.calc;

final class StdevVarListFunc extends NumberListArgsFunc
{
	int		m_nSample;
	boolean	m_bVariance;
	int		m_nCount;
	double	m_nSum;
	double	m_nSumSq;
	
	StdevVarListFunc(boolean nSample, boolean bVariance)
	{
		super();
		m_nSample = (nSample) ? 1 : 0;
		m_bVariance = bVariance;
	}

	void init()
	{
		m_nCount = 0;
		m_nSum   = 0;
		m_nSumSq = 0;
	}

	void accumulate(double nNumber)
	{
		m_nSum += nNumber;
		m_nSumSq += nNumber * nNumber;
		m_nCount++;
	}

	void finish(Value v)
	{
		// The count must exceed the divisor offset, else error code 2.
		if (m_nCount > m_nSample)
		{
			v.setValue((m_nCount * m_nSumSq - m_nSum * m_nSum) / (m_nCount * (double)(m_nCount - m_nSample)));

			if (!m_bVariance)
				v.m_nNumber = Math.sqrt(v.m_nNumber);
		}
		else
			v.setError((short)2);
	}

}
