package com.f1j.calc;

/**
 * MIN: the smallest number; with no numbers the result is 0.
 */
final class MinListFunc extends NumberListArgsFunc
{
	boolean	m_bGotOne;
	double	m_nMin;

	void init()
	{
		m_bGotOne = false;
		m_nMin = 0;
	}

	void accumulate(double nNumber)
	{
		// The first number is always taken, so 5 alone gives 5, not the initial 0.
		if (!m_bGotOne || nNumber < m_nMin)
			m_nMin = nNumber;
		m_bGotOne = true;
	}

	void finish(Value v)
	{
		v.setValue(m_bGotOne ? m_nMin : 0.0);
	}
}
