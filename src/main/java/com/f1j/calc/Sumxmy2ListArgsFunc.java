/*
 * Adds the squared difference of each pair, so (3, 5) adds 4.
 */
package com.f1j.calc;

class Sumxmy2ListArgsFunc extends PWNumberListArgsFunc
{
	double m_nSum;
	void init()
	{
		m_nSum = 0.0;
	}

	void accumulate(double y, double x)
	{
		m_nSum = m_nSum + (x - y) * (x - y);
	}

	void finish(Value v)
	{
		if (!v.isError())
			v.setValue(m_nSum);
	}

}
