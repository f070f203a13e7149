package com.f1j.calc;

import com.f1j.util.Group;
import com.f1j.util.ValueArray;

/**
 * Collects the numbers of the MODE arguments into a one-row array held by the target value, as
 * VectorBuilderListFunc does; text, logicals and empty cells in references are skipped, and a
 * direct argument that is not a number gives error 3.
 */
class ModeVectorListFunc extends ListArgsFunc
{
	public void evaluate(
		Evaluator evaluator,
		Value vals[],
		int argList, int nArgs)
	{
		m_val = vals[argList];
		// An empty, text or logical first argument is converted to a number before its array is
		// built.
		if (m_val.isEmpty() || m_val.isText() || m_val.isLogical())
			m_val.checkNumber(evaluator);
		m_val.checkArrayRange();
		m_arrayRef = m_val.m_rwArray;
		// An array already in the slot is reused and filled from the start, since m_nCount starts
		// at 0.
		if (m_arrayRef == null)
			m_arrayRef = m_val.makeRWArrayWithoutSetting();
		// The allocated length, not the count, bounds how many values fit before the array grows.
		m_nVectorSize = m_arrayRef.getAllocedColLength(0);
		evaluator.evaluateListArgsFunc(this, nArgs, argList, false);
	}

	void init()
	{
		m_nCount = 0;
		m_nError = 0;
	}

	void enum_(Group group, com.f1j.util.Value value)
	{
		if (value.isNumber())
			add(value.m_nNumber);
	}

	void enum__2(Evaluator evaluator, Value value)
	{
		if (value.checkNumber(evaluator))
			add(value.m_nNumber);
		else if (m_nError == 0)
			m_nError = value.isError() ? value.getError() : (short)3;
	}

	void add(double nArg)
	{
		m_nCount++;
		if (m_nCount > m_nVectorSize)
		{
			// Grows as VectorBuilderListFunc does: about 9/8 of the count, at most 1024 spare.
			int nMax = 9 * ((m_nCount + 7) / 8);
			// Count 17 gives nMax 27 and size 44. Count 9000 gives nMax 10125, which is capped to
			// 10024, for size 19024.
			if (nMax - m_nCount > 1024)
				nMax = m_nCount + 1024;
			m_arrayRef.setSize(1, m_nCount + nMax);
			m_nVectorSize = m_arrayRef.getColCount();
			if (m_nCount > m_nVectorSize) // array could not grow; drop the value
			{
				m_nCount--;
				return;
			}
		}
		// The logical size grows by one, so the new member is the last.
		m_arrayRef.fastSetSize(1, m_nCount);
		m_arrayRef.getValue(0, m_nCount - 1).setValue(nArg);
	}

	void finish(Value val)
	{
		// A direct argument's error wins, and an error already in the slot is kept. The result
		// goes to m_val, the slot found in evaluate; val is not used.
		if (m_nError != 0)
			m_val.setError(m_nError);
		else if (!m_val.isError())
		{
			// With no numbers the array is left empty.
			m_arrayRef.fastSetSize(1, m_nCount);
			m_val.makeRWArray();
		}
	}

	// data
	Value m_val;
	ValueArray m_arrayRef;
	int m_nCount, m_nVectorSize;
	short m_nError;
}
