package com.f1j.calc;

import com.f1j.util.Group;

/**
 * MAXA: the largest value where text counts as 0 and a logical as 1 or 0; empty cells are
 * skipped and the first error seen wins. With no values the result is 0.
 */
class MaxAListArgsFunc extends ListArgsFunc
{
	double m_nResult;
	boolean m_bGotOne;
	short m_nError;

	public void evaluate(Evaluator eval, Value[] args, int base, int nArgs)
	{
		eval.evaluateListArgsFunc(this, nArgs, base, true);
	}

	void init()
	{
		m_nResult = 0.0;
		m_bGotOne = false;
		m_nError = 0;
	}

	/**
	 * Takes one value into the result.
	 */
	void take(double nNumber)
	{
		// The first value is always taken, so -5 and -3 give -3 and not the initial 0.
		if (!m_bGotOne || nNumber > m_nResult)
			m_nResult = nNumber;
		m_bGotOne = true;
	}

	void enum_(Group group, com.f1j.util.Value val)
	{
		if (val.isNumber())
			take(val.m_nNumber);
		else if (val.isText())
			take(0.0);
		else if (val.isLogical())
			take(val.isTrue(group, true) ? 1.0 : 0.0);
		else if (val.isError())
		{
			// An error value keeps its code in m_nNumber; only the first one is recorded.
			if (m_nError == 0)
				m_nError = (short)val.m_nNumber;
		}
	}

	/**
	 * A direct argument: text or a logical that cannot become a number records its error, and an
	 * empty argument counts as 0.
	 */
	void enum__2(Evaluator eval, Value val)
	{
		if (val.isText() || val.isLogical())
		{
			// Text or a logical that reads as a number is taken. A failed conversion leaves its
			// error code in m_nNumber.
			if (!val.checkNumber(eval))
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
		else if (val.isEmpty())
			val.m_nNumber = 0.0;
		else if (!val.isNumber())
			return;
		// An empty argument reaches here with m_nNumber set to 0.
		take(val.m_nNumber);
	}

	void finish(Value val)
	{
		if (val.isError())
			return;
		// An error in the slot stays. Otherwise the first recorded error wins over any result.
		if (m_nError != 0)
			val.setError(m_nError);
		else
			val.setValue(m_bGotOne ? m_nResult : 0.0);
	}
}
