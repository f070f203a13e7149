package com.f1j.calc;

/**
 * NPV: the sum of the values discounted by m_nRate, which the caller stores as 1 + rate. The
 * first value is discounted one period, so 1.1 with 110 and 121 gives 100 + 100 = 200.
 */
final class NPVListFunc extends NumberListArgsFunc
{
	double	m_nRate;
	double	m_nDiscount;
	double	m_nSum;

	void init()
	{
		m_nDiscount = 1.0;
		m_nSum = 0;
	}

	void accumulate(double nNumber)
	{
		// Multiplying first discounts even the first value one period.
		m_nDiscount *= m_nRate;
		m_nSum += nNumber / m_nDiscount;
	}

	void finish(Value v)
	{
		// A rate of -1 makes every discount zero: error 2.
		if (m_nRate == 0.0)
			v.setError((short)2);
		else
			v.setValue(m_nSum);
	}
}
