package com.f1j.calc;

/**
 * Computes a one-tailed z-test probability over the numbers it is given. It uses m_nStd when
 * m_haveStd is set and otherwise takes the sample standard deviation of the data.
 */
class ZTestListFunc extends NumberListArgsFunc            
{
	// data
	boolean m_bPass2, m_haveStd;                      // state info
	DistributionFuncs m_dFunc;                        // shared
	double m_nSumX, m_nSumX2, m_nStd, m_x;            // data
	int m_nCount;                                     // count of numbers
	void init()              
	{
		m_nCount = 0;
		m_nSumX = m_nSumX2 = 0.0;
	}
	void enum_(double nArg) 
	{
		m_nSumX += nArg;
		m_nSumX2 += nArg * nArg;
		m_nCount++;
	}
	void finish(Value val)          
	{
		// Error if !m_haveStd and nCount <= 1 or nCount <= 0
		if (!val.isError() && m_nCount > 0 && (m_haveStd || m_nCount > 1))
		{
			// Example: for 1, 2, 3 with m_x=1 and no given deviation, the mean is 2 and the
			// deviation 1. That gives z = 1/(1/√3) ≈ 1.732 and a result of about 0.042.
			double nTot = m_nSumX / m_nCount;
			if (!m_haveStd)
			{
				// sample standard deviation
				double nVar = (m_nCount * m_nSumX2 - m_nSumX * m_nSumX)
					/ ((double)m_nCount * (m_nCount - 1));
				m_nStd = Math.sqrt(nVar);
			}
			// Store result
			double zNumber;
			// The standard error is the deviation divided by √n.
			zNumber = (nTot - m_x) / (m_nStd / Math.sqrt(m_nCount));
			val.setValue(1.0 - DistributionFuncs.normsdist(zNumber));
		}
		else if (!val.isError())
			val.setError((short) 2);
	}
}
