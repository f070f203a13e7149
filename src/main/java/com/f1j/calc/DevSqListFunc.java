package com.f1j.calc;

/**
 * Computes the sum of squared deviations in two passes over the same list arguments. The first
 * pass sums and counts to get the mean, and the second adds (x − mean)². For 1, 2 and 3 the mean
 * is 2 and the result is 1 + 0 + 1 = 2; an empty list gives error 2.
 */
class DevSqListFunc extends NumberListArgsFunc
{
	int    m_nCount;
	double m_nSum;
	boolean m_bPass2;
	double m_nMean;

	public void evaluate(Evaluator eval, Value[] argList, int nFirstArg, int nArgs)
	{
        m_bPass2 = false;
		eval.evaluateListArgsFunc(this, nArgs, nFirstArg);
        if (!argList[nFirstArg].isError())
        {
			eval.evaluateListArgsFunc(this, nArgs, nFirstArg);
        }
	}

	void init()
	{
		// On the second pass the count is kept, because finish still checks it.
		if(!m_bPass2)
        {
			m_nCount = 0;
			m_nSum = 0.0;
        }
	}

    void enum_(double nn)
    {
		if(m_bPass2)
        {
        	double nXi = nn - m_nMean;
			m_nSum += (nXi*nXi);
        }
        else
        {
			m_nSum += nn;
			m_nCount++;
        }
    }

    void finish(Value valRet)
    {
		if(!m_bPass2 && m_nCount != 0)
        {
			// Switches to pass two and resets the sum, so the second call to evaluateListArgsFunc
			// accumulates deviations instead.
			m_nMean = m_nSum/m_nCount;
			m_bPass2 = true;
			m_nSum = 0.0;
        }
        else if (m_nCount != 0)
        {
        	valRet.setValue(m_nSum);
		}
		else
			valRet.setError((short)2);
		}

}
