package com.f1j.calc;

/**
 * MAX: the largest number; with no numbers the result is 0.
 */
final class MaxListFunc extends NumberListArgsFunc
{
	boolean	m_bGotOne;
	double	m_nMax;

	void init()
	{
		m_bGotOne = false;
		m_nMax = 0;
	}

	void accumulate(double nNumber)
	{
		// The first number is always taken, so -5 alone gives -5, not the initial 0.
		if (!m_bGotOne || nNumber > m_nMax)
			m_nMax = nNumber;
		m_bGotOne = true;
	}

	void finish(Value v)
	{
		v.setValue(m_bGotOne ? m_nMax : 0.0);
	}
}
