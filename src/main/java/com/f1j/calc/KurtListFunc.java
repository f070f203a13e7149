package com.f1j.calc;

/**
 * KURT in DevSqListFunc's two passes: the first finds the mean, the second sums the squared
 * deviations and, here, their squares. The result is n(n + 1) / ((n - 1)(n - 2)(n - 3)) times the
 * sum of ((x - mean) / s)^4, less 3(n - 1)^2 / ((n - 2)(n - 3)), with s the sample standard
 * deviation. Fewer than four numbers or s of 0 give error 2.
 */
class KurtListFunc extends DevSqListFunc
{
	double	m_nSum4;

	void init()
	{
		super.init();
		m_nSum4 = 0.0;
	}

	void enum_(double nNumber)
	{
		super.enum_(nNumber);
		if (m_bPass2)
		{
			// The square of the squared deviation is the fourth power; only the second pass has
			// the mean.
			double nDev2 = (nNumber - m_nMean) * (nNumber - m_nMean);
			m_nSum4 += nDev2 * nDev2;
		}
	}

	void finish(Value valRet)
	{
		if (valRet.isError())
			return;
		// Four numbers keep n - 3 at 1 or more, so no divisor below is zero.
		if (m_nCount < 4)
			valRet.setError((short)2);
		else if (!m_bPass2)
			super.finish(valRet);
		else
		{
			double n = m_nCount;
			// m_nSum holds the squared deviations, so this is s squared; dividing m_nSum4 by it
			// twice sums ((x - mean) / s)^4.
			double nVar = m_nSum / (n - 1);
			if (nVar == 0.0)
				valRet.setError((short)2);
			else
				valRet.setValue(n * (n + 1) / ((n - 1) * (n - 2) * (n - 3)) * m_nSum4 / (nVar * nVar)
					- 3 * (n - 1) * (n - 1) / ((n - 2) * (n - 3)));
		}
	}
}
