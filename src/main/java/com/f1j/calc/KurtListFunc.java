package com.f1j.calc;

/**
 * KURT in two passes: the first finds the mean, the second sums the second and fourth powers of
 * the deviations. The result is n(n + 1) / ((n - 1)(n - 2)(n - 3)) times the sum of
 * ((x - mean) / s)^4, less 3(n - 1)^2 / ((n - 2)(n - 3)), with s the sample standard deviation.
 * Fewer than four numbers or s of 0 give error 2.
 */
class KurtListFunc extends NumberListArgsFunc
{
	int		m_nCount;
	double	m_nSum;
	double	m_nSum2;
	double	m_nSum4;
	boolean	m_bPass2;
	double	m_nMean;

	public void evaluate(Evaluator eval, Value[] argList, int nFirstArg, int nArgs)
	{
		m_bPass2 = false;
		eval.evaluateListArgsFunc(this, nArgs, nFirstArg);
		if (m_bPass2 && !argList[nFirstArg].isError())
			eval.evaluateListArgsFunc(this, nArgs, nFirstArg);
	}

	void init()
	{
		if (!m_bPass2)
		{
			m_nCount = 0;
			m_nSum = 0.0;
		}
		m_nSum2 = 0.0;
		m_nSum4 = 0.0;
	}

	void enum_(double nNumber)
	{
		if (m_bPass2)
		{
			double nDev = nNumber - m_nMean;
			double nDev2 = nDev * nDev;
			m_nSum2 += nDev2;
			m_nSum4 += nDev2 * nDev2;
		}
		else
		{
			m_nSum += nNumber;
			m_nCount++;
		}
	}

	void finish(Value valRet)
	{
		if (valRet.isError())
			return;
		if (m_nCount < 4)
			valRet.setError((short)2);
		else if (!m_bPass2)
		{
			m_nMean = m_nSum / m_nCount;
			m_bPass2 = true;
		}
		else
		{
			double n = m_nCount;
			double nVar = m_nSum2 / (n - 1);
			if (nVar == 0.0)
				valRet.setError((short)2);
			else
				valRet.setValue(n * (n + 1) / ((n - 1) * (n - 2) * (n - 3)) * m_nSum4 / (nVar * nVar)
					- 3 * (n - 1) * (n - 1) / ((n - 2) * (n - 3)));
		}
	}
}
