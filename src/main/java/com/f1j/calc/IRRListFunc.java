package com.f1j.calc;

/**
 * Net present value of the IRR cash flows at a trial rate. The result is kept in m_nNPV and the
 * values argument is left as it is, so the secant search can walk it again for the next rate.
 */
final class IRRListFunc extends NumberListArgsFunc
{
	double	m_nRate;
	double	m_nDiscount;
	double	m_nNPV;
	int		m_nCount;

	/**
	 * Computes the NPV of the values in eval's slot iIndex at nRate. Returns false when the values
	 * give an error, there are none, or the rate gives no finite result.
	 */
	boolean npv(Evaluator eval, double nRate, int iIndex)
	{
		// m_nRate holds 1 + rate, the factor each later cash flow is divided by once more.
		m_nRate = 1.0 + nRate;
		// Walks the one argument in slot iIndex; init, accumulate and finish leave the sums in
		// this object.
		eval.evaluateListArgsFunc(this, 1, iIndex);
		return !eval.m_vals[iIndex].isError() && m_nCount > 0 && !Double.isNaN(m_nNPV) && !Double.isInfinite(m_nNPV);
	}

	void init()
	{
		m_nDiscount = 1.0;
		m_nNPV = 0;
		m_nCount = 0;
	}

	void accumulate(double nNumber)
	{
		// The first cash flow is not discounted.
		if (m_nCount++ > 0)
			m_nDiscount *= m_nRate;
		// At rate 0.1, -100 and 110 give -100 + 110 / 1.1 = 0.
		m_nNPV += nNumber / m_nDiscount;
	}

	void finish(Value v)
	{
	}
}
