package com.f1j.calc;

/**
 * MINA: the smallest value under the rules of MAXA.
 */
class MinAListArgsFunc extends MaxAListArgsFunc
{
	void take(double nNumber)
	{
		// The first value is always taken, so 5 alone gives 5, not the initial 0.
		if (!m_bGotOne || nNumber < m_nResult)
			m_nResult = nNumber;
		m_bGotOne = true;
	}
}
