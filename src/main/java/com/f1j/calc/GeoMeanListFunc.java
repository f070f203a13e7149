package com.f1j.calc;

/**
 * GEOMEAN: the n-th root of the product of the numbers, summed as logarithms so a long list does
 * not overflow. A number that is not positive, or no numbers at all, gives error 6.
 */
class GeoMeanListFunc extends NumberListArgsFunc
{
	int		m_nCount;
	double	m_nSumLog;
	boolean	m_bNotPositive;

	void init()
	{
		m_nCount = 0;
		m_nSumLog = 0.0;
		m_bNotPositive = false;
	}

	void enum_(double nNumber)
	{
		// Non-positive numbers still count but end in error 6, so the log is never taken of them.
		if (nNumber <= 0.0)
			m_bNotPositive = true;
		else
			m_nSumLog += Math.log(nNumber);
		m_nCount++;
	}

	void finish(Value v)
	{
		// An error already in the slot, from the arguments, is kept.
		if (v.isError())
			return;
		// 2 and 8 give exp((ln 2 + ln 8) / 2) = 4.
		if (m_bNotPositive || m_nCount == 0)
			v.setError((short)6);
		else
			v.setValue(Math.exp(m_nSumLog / m_nCount));
	}
}
