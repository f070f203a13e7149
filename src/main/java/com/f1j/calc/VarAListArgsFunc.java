/*
 * Computes the sample variance of its arguments, counting text as zero and logicals as one or
 * zero, and keeping only the first error met. init clears the sums, the enum methods add each
 * value's x and x², and finish turns the sums into the result.
 */
package com.f1j.calc;

import com.f1j.util.Group;

class VarAListArgsFunc extends ListArgsFunc     // VARA
{
	public void evaluate(
		Evaluator evaluator,
		Value vals[],
		int argList, int nArgs)
	{
		evaluator.evaluateListArgsFunc(this, nArgs, argList, true);
	}
	void init()
	{
		m_nSumX = 0.0;
		m_nSumX2 = 0.0;
		m_nCount = 0;
		m_nError = 0;
	}
	void enum_(Group group, com.f1j.util.Value val)
	{
		// Text adds nothing to the sums but still raises the count, so it acts as a zero.
		if (val.isNumber())
		{
			m_nSumX += val.m_nNumber;
			m_nSumX2 += val.m_nNumber * val.m_nNumber;
			m_nCount++;
		}
		else if (val.isText())
			m_nCount++;
		else if (val.isLogical())
		{
			if (val.isTrue(group, true))
			{
				m_nSumX += 1.0;
				m_nSumX2 += 1.0;
			}
			m_nCount++;
		}
		else if (val.isError())
		{
			if (m_nError == 0)
				m_nError = (short)val.m_nNumber;
		}
	}
	void finish(Value val)
	{
		if (val.isError())
			return;
		if (m_nError != 0)
		{
			val.setError(m_nError);
			return;
		}
		// Dividing by n(n−1) needs at least two values; otherwise error code 2 is set.
		if (m_nCount <= 1)
		{
			val.setError((short) 2);
			return;
		}
		// Example: for 1, 2, 3 the sums are n=3, Σx=6, Σx²=14, giving (42−36)/(3·2) = 1.
		double nVar = (m_nCount * m_nSumX2 - m_nSumX * m_nSumX)
			/ ((double)m_nCount * (m_nCount - 1));
		val.setValue(nVar);
	}
	void enum__2(	Evaluator evaluator, Value val)			
	{
		if (val.isNumber())
		{
			//nothing
		}
		else if (val.isText() || val.isLogical())
		{
			// Text or logicals are converted to numbers first; a failed conversion leaves an error
			// in m_nNumber, and it is recorded if it is the first one.
			if (!val.checkNumber(evaluator))
			{
				if (m_nError == 0)
					m_nError = (short)val.m_nNumber;
				return;
			}
		}
		else if (val.isError())
		{
			if (m_nError == 0)
				m_nError = (short)val.m_nNumber;
			return;
		}
		else if (!val.isEmpty())
			return;
		else
		{
			// An empty value is counted as zero.
			val.m_nNumber = 0.0;
		}
		m_nSumX += val.m_nNumber;
		m_nSumX2 += val.m_nNumber * val.m_nNumber;
		m_nCount++;
	}
	
	// data
	double m_nSumX, m_nSumX2; // for variance
	int m_nCount; // for variance
	short m_nError;
}
