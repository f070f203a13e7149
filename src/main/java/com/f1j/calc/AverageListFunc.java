package com.f1j.calc;

/**
 * AVERAGE: the mean of the numbers; with no numbers the result is error 2.
 */
final class AverageListFunc extends NumberListArgsFunc
{
	int		m_nCount;
	double	m_nSum;

	void init()
	{
		m_nCount = 0;
		m_nSum = 0;
	}

	void accumulate(double nNumber)
	{
		m_nSum += nNumber;
		m_nCount++;
	}

	void finish(Value v)
	{
		// With no numbers the sum is not divided, since 0 / 0 would give NaN instead of error 2.
		if (m_nCount > 0)
			v.setValue(m_nSum / m_nCount);
		else
			v.setError((short)2);
	}
}
