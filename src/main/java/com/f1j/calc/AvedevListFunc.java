package com.f1j.calc;

/**
 * AVEDEV in two passes over the arguments: the first finds the mean, the second averages the
 * absolute deviations from it; 1, 2, 6 gives mean 3 and result (2 + 1 + 3) / 3 = 2.
 */
class AvedevListFunc extends NumberListArgsFunc
{
	int		m_nCount;
	double	m_nSum;
	boolean	m_bPass2;
	double	m_nMean;

	public void evaluate(Evaluator eval, Value[] argList, int nFirstArg, int nArgs)
	{
		m_bPass2 = false;
		eval.evaluateListArgsFunc(this, nArgs, nFirstArg);
		// The second pass runs only when the first found numbers and left no error.
		if (m_bPass2 && !argList[nFirstArg].isError())
			eval.evaluateListArgsFunc(this, nArgs, nFirstArg);
	}

	void init()
	{
		// The count is kept from the first pass, since the second pass sees the same numbers; only
		// the sum starts again.
		if (!m_bPass2)
			m_nCount = 0;
		m_nSum = 0.0;
	}

	void enum_(double nNumber)
	{
		if (m_bPass2)
			m_nSum += Math.abs(nNumber - m_nMean);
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
		if (m_nCount == 0)
			valRet.setError((short)6);
		else if (!m_bPass2)
		{
			// Setting m_bPass2 is what makes evaluate run the second pass; with no numbers it
			// stays false and the result is error 6.
			m_nMean = m_nSum / m_nCount;
			m_bPass2 = true;
		}
		else
			valRet.setValue(m_nSum / m_nCount);
	}
}
