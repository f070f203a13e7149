package com.f1j.calc;

import com.f1j.util.Group;

/**
 * AND (m_bAnd set) or OR over the logical values of the arguments. Numbers count as logicals,
 * text and empty cells in references are skipped, and a direct argument that is not a logical
 * is converted first. With no logical value at all the result is error 3.
 */
final class LogicalListFunc extends ListArgsFunc
{
	boolean	m_bAnd;
	boolean	m_bResult;
	boolean	m_bGotOne;
	short	m_nError;

	LogicalListFunc(boolean bAnd)
	{
		m_bAnd = bAnd;
	}

	void init()
	{
		// True for AND and false for OR leave the first value unchanged.
		m_bResult = m_bAnd;
		m_bGotOne = false;
		m_nError = 0;
	}

	void enum_(Group group, com.f1j.util.Value value)
	{
		// Numbers other than 0 count as true, so AND of 1 and 0 gives false.
		if (value.isNumber() || value.isLogical())
			take(value.m_nNumber != 0.0);
	}

	void enum__2(Evaluator evaluator, Value value)
	{
		if (value.isEmpty())
			return;
		// checkLogical converts the value in place. On failure the first error is kept, and a
		// failure that is no error gives error 3.
		if (value.checkLogical(evaluator))
			take(value.m_nNumber != 0.0);
		else if (m_nError == 0)
			m_nError = value.isError() ? value.getError() : (short)3;
	}

	private void take(boolean b)
	{
		if (m_bAnd)
			m_bResult &= b;
		else
			m_bResult |= b;
		m_bGotOne = true;
	}

	void finish(Value value)
	{
		// An error from a direct argument wins over any result.
		if (m_nError != 0)
			value.setError(m_nError);
		else if (!m_bGotOne)
			value.setError((short)3);
		else
			value.setValue(m_bResult);
	}
}
