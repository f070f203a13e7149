package com.f1j.calc;

/**
 * Walks the MIRR cash flows. Negative values are discounted at m_nFinanceRate and summed with
 * their sign turned, positive values at m_nReinvestRate; both rates are stored as 1 + rate by
 * the caller, which builds the result from the two sums and m_nCount.
 */
final class MIRRListFunc extends NumberListArgsFunc
{
	double	m_nFinanceRate;
	double	m_nReinvestRate;
	double	m_nFinanceNPV;
	double	m_nReinvestNPV;
	double	m_nFinanceDiscount;
	double	m_nReinvestDiscount;
	int		m_nCount;

	void init()
	{
		m_nFinanceNPV = 0;
		m_nReinvestNPV = 0;
		m_nFinanceDiscount = 1.0;
		m_nReinvestDiscount = 1.0;
		m_nCount = 0;
	}

	void accumulate(double nNumber)
	{
		// Discounts grow before the value is used, so even the first value is discounted once.
		m_nFinanceDiscount *= m_nFinanceRate;
		m_nReinvestDiscount *= m_nReinvestRate;
		m_nCount++;
		// With m_nFinanceRate 1.1, a first value of -110 adds 100 to m_nFinanceNPV. Zero goes to
		// the reinvest side and adds nothing.
		if (nNumber < 0.0)
			m_nFinanceNPV -= nNumber / m_nFinanceDiscount;
		else
			m_nReinvestNPV += nNumber / m_nReinvestDiscount;
	}

	void finish(Value v)
	{
	}
}
