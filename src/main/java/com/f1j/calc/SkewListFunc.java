package com.f1j.calc;

/**
 * SKEW in DevSqListFunc's two passes: the first finds the mean, the second sums the squared
 * deviations and, here, their third powers. The result is n / ((n - 1)(n - 2)) times the sum of
 * ((x - mean) / s)^3, with s the sample standard deviation. Fewer than three numbers or s of 0 give
 * error 2.
 */
class SkewListFunc extends DevSqListFunc
{
	double	m_nSum3;

	void init()
	{
		super.init();
		m_nSum3 = 0.0;
	}

	void enum_(double nNumber)
	{
		super.enum_(nNumber);
		if (m_bPass2)
		{
			double nDev = nNumber - m_nMean;
			m_nSum3 += nDev * nDev * nDev;
		}
	}

	void finish(Value valRet)
	{
		if (valRet.isError())
			return;
		// Fewer than three numbers would make n - 2 zero or negative in the factor below, so error
		// 2 comes before either pass is finished.
		if (m_nCount < 3)
			valRet.setError((short)2);
		else if (!m_bPass2)
			super.finish(valRet);
		else
		{
			double n = m_nCount;
			// Here m_nSum holds the squared deviations of the second pass; for 1, 2, 3 it is 2, so
			// s is 1.
			double nStd = Math.sqrt(m_nSum / (n - 1));
			if (nStd == 0.0)
				valRet.setError((short)2);
			else
				valRet.setValue(n / ((n - 1) * (n - 2)) * m_nSum3 / (nStd * nStd * nStd));
		}
	}
}
