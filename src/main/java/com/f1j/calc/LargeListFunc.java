package com.f1j.calc;

/**
 * LARGE: the k-th largest number of the first argument, with k from the second rounded up. A k
 * below 1 or beyond the count gives error 6.
 */
class LargeListFunc extends VectorBuilderListFunc
{
	boolean m_bDescending;

	LargeListFunc()
	{
		m_bDescending = true;
	}

	public void evaluate(Evaluator evaluator, Value[] vals, int base)
	{
		Value data = vals[base];
		Value kArg = vals[base + 1];
		// Gathers only the first argument, into a one-row array in data's slot.
		evaluate(evaluator, vals, base, 1);
		if (data.isError())
			return;
		if (!kArg.checkNumber(evaluator))
		{
			evaluator.pop(2, base);
			return;
		}
		int count = data.m_rwArray.getColCount();
		// A k of 2.1 becomes 3. Below 1 or beyond count, no such member exists.
		double k = Math.ceil(kArg.m_nNumber);
		if (k < 1.0 || k > count)
		{
			data.setError((short)6);
			return;
		}
		com.f1j.util.Value[] sorted = data.m_rwArray.getRow(0);
		// With m_bDescending set, index k - 1 after sorting is the k-th largest.
		Func.shellSort(sorted, count, m_bDescending);
		data.setValue(sorted[(int)k - 1].m_nNumber);
	}
}
