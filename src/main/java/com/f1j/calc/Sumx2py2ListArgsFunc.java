/*
 * Adds the squares of both members of each pair, so (3, 2) adds 13.
 */
package com.f1j.calc;

class Sumx2py2ListArgsFunc extends PWNumberListArgsFunc
{
	double m_nSum;
	void init()
	{
		m_nSum = 0.0;
	}

	void accumulate(double y, double x)
	{
		m_nSum += y * y + x * x;
	}

	void finish(Value v)
	{
		if (!v.isError())
			v.setValue(m_nSum);
	}

}
