package com.f1j.calc;

/**
 * AVERAGEA: the mean where text counts as 0 and a logical as 1 or 0, under the rules of MAXA.
 * With no values the result is error 2.
 */
class AverageAListArgsFunc extends MaxAListArgsFunc
{
	int m_nCount;

	void init()
	{
		super.init();
		m_nCount = 0;
	}

	/**
	 * Each value is added to the sum and counted, so the mean can be taken in finish.
	 */
	void take(double nNumber)
	{
		m_nResult += nNumber;
		m_nCount++;
		m_bGotOne = true;
	}

	void finish(Value val)
	{
		if (val.isError())
			return;
		// An error recorded while enumerating is reported before the empty case.
		if (m_nError != 0)
			val.setError(m_nError);
		else if (m_nCount == 0)
			val.setError((short)2);
		else
			val.setValue(m_nResult / m_nCount);
	}
}
