package com.f1j.calc;

import com.f1j.util.Group;

/**
 * GCD (m_bGCD set) or LCM of the arguments, each truncated to an integer. A negative number gives
 * error 6 and text or a logical in a reference gives error 3; empty cells are skipped. For LCM a
 * zero argument makes the result 0.
 */
final class GCDListFunc extends ListArgsFunc
{
	boolean	m_bGCD;
	boolean	m_bGotOne;
	boolean	m_bZero;
	double	m_nResult;
	short	m_nError;

	GCDListFunc(boolean bGCD)
	{
		m_bGCD = bGCD;
	}

	void init()
	{
		m_bGotOne = false;
		m_bZero = false;
		// 0 is the identity of GCD, since gcd(a, 0) = a, and 1 is the identity of LCM.
		m_nResult = m_bGCD ? 0.0 : 1.0;
		m_nError = 0;
	}

	static double gcd(double a, double b)
	{
		while (b != 0.0)
		{
			// Euclid's algorithm with % on doubles: gcd(12, 18) goes (18, 12), (12, 6), (6, 0) and
			// gives 6.
			double r = a % b;
			a = b;
			b = r;
		}
		return a;
	}

	private void take(double nNumber)
	{
		if (m_nError != 0)
			return;
		// The number is floored first, so 7.9 counts as 7.
		nNumber = Math.floor(nNumber);
		// Beyond 2^53 a double no longer holds every integer.
		if (nNumber < 0.0 || nNumber > 9007199254740992.0)
		{
			m_nError = 6;
			return;
		}
		m_bGotOne = true;
		// For LCM, a zero sets the result to 0 but later arguments are still checked for errors.
		// Dividing before multiplying keeps the value small: lcm(4, 6) = 4 / 2 * 6 = 12.
		if (m_bGCD)
			m_nResult = gcd(nNumber, m_nResult);
		else if (nNumber == 0.0)
			m_bZero = true;
		else if (!m_bZero)
			m_nResult = m_nResult / gcd(m_nResult, nNumber) * nNumber;
	}

	void enum_(Group group, com.f1j.util.Value value)
	{
		if (value.isNumber())
			take(value.m_nNumber);
		else if (value.isError())
		{
			// Only the first error is kept.
			if (m_nError == 0)
				m_nError = value.getError();
		}
		else if (!value.isEmpty() && m_nError == 0)
			m_nError = 3;
	}

	void enum__2(Evaluator evaluator, Value value)
	{
		// A direct argument that checkNumber cannot make a number gives its own error or error 3.
		if (value.checkNumber(evaluator))
			take(value.m_nNumber);
		else if (m_nError == 0)
			m_nError = value.isError() ? value.getError() : (short)3;
	}

	void finish(Value value)
	{
		// With no numbers at all, the result is error 3.
		if (m_nError != 0)
			value.setError(m_nError);
		else if (!m_bGotOne)
			value.setError((short)3);
		else
			value.setValue(m_bZero ? 0.0 : m_nResult);
	}
}
