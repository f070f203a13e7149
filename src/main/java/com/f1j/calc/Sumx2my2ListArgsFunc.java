/*
 * Adds x² − y² for each pair, so the pair (3, 2) adds 5.
 */
package com.f1j.calc;

class Sumx2my2ListArgsFunc extends PWNumberListArgsFunc
{
	double m_nSum;
	void init()
	{
		m_nSum = 0.0;
	}

	void accumulate(double x, double y)
	{
		m_nSum += x * x - y * y;
	}

	void finish(Value v)
	{
		if (!v.isError())
			v.setValue(m_nSum);
	}

}
