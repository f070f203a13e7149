package com.f1j.calc;

/**
 * HARMEAN: the count divided by the sum of the reciprocals; 1, 2 and 4 give 3 / 1.75. A number
 * that is not positive, or no numbers at all, gives error 6.
 */
class HarMeanListFunc extends NumberListArgsFunc
{
	int		m_nCount;
	double	m_nSumInv;
	boolean	m_bNotPositive;

	void init()
	{
		m_nCount = 0;
		m_nSumInv = 0.0;
		m_bNotPositive = false;
	}

	void enum_(double nNumber)
	{
		// Zero would divide by zero; it and negatives only set the flag and end in error 6.
		if (nNumber <= 0.0)
			m_bNotPositive = true;
		else
			m_nSumInv += 1.0 / nNumber;
		m_nCount++;
	}

	void finish(Value v)
	{
		// An error already in the slot, from the arguments, is kept.
		if (v.isError())
			return;
		if (m_bNotPositive || m_nCount == 0)
			v.setError((short)6);
		else
			v.setValue(m_nCount / m_nSumInv);
	}
}
