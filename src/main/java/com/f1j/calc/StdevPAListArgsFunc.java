/*
 * Computes a population standard deviation over list arguments in which text, logical and empty
 * values also count. Both accumulate methods feed shared running sums, a count and the first error
 * code; init must reset them before each new list, and finish turns them into the result.
 */
package com.f1j.calc;

import com.f1j.util.Group;

class StdevPAListArgsFunc extends ListArgsFunc
{
	double m_nSumX;
	double m_nSumX2;
	int m_nCount;
	short m_nError;
	
	public void evaluate(Evaluator eval, Value[] args, int row, int col)
	{
		eval.evaluateListArgsFunc(this, col, row, true);
	}

	void init()
	{
		m_nSumX = 0.0;
		m_nSumX2  = 0.0;
		m_nCount = 0;
		m_nError = 0;
	}

	void accumulate(Evaluator eval, Value v)
	{
		if (!v.isNumber())
		{
			if (v.isText() || v.isLogical())
			{
				if (!v.checkNumber(eval))
				{
					// Only the first error met is kept, and the value is left out of the sums.
					if (m_nError == 0)
						m_nError = (short)v.m_nNumber;

					return;
				}
			}
			else if (v.isError())
			{
				if (m_nError == 0)
					m_nError = (short)v.m_nNumber;

				return;
			}
			else
			{
				if (!v.isEmpty())
					return;

				// an empty value counts as 0
				v.m_nNumber = 0;
			}
		}

		m_nSumX += v.m_nNumber;
		m_nSumX2 += v.m_nNumber * v.m_nNumber;
		m_nCount++;
	}

	void accumulate(Group group, com.f1j.util.Value nVal)
	{
		if (nVal.isNumber())
		{
			m_nSumX += nVal.m_nNumber;
	        m_nSumX2 += nVal.m_nNumber * nVal.m_nNumber;

	       	m_nCount ++;
		}
        else if (nVal.isText())
        {
            // text counts as a 0
            m_nCount++;
        }
        else if (nVal.isLogical())
        {
        	// True adds 1 to both sums and false adds nothing, but either one raises the count.
        	if (nVal.isTrue(group, true))
			{
            	m_nSumX += 1.0;
                m_nSumX2 += 1.0;
			}
			m_nCount++;
        }
        else if (nVal.isError())
        {
   			if (m_nError == 0)
				m_nError = (short)nVal.m_nNumber;
        }
	}

	void finish(Value v)
	{
		if (!v.isError())
		{
			// A result that is already an error is left alone. With no values the result is error
			// code 2; for 2 and 4, (2·20−36)/(2·2)=1, giving 1.
			if (m_nError != 0)
				v.setError(m_nError);
			else if (m_nCount <= 0)
				v.setError((short)2);
			else
				v.setValue(Math.sqrt((m_nCount * m_nSumX2 - m_nSumX * m_nSumX) / (m_nCount * (double)m_nCount)));
		}
	}
}
