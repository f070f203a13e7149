package com.f1j.calc;

/**
 * A function over the pairs of numbers of two equally long lists, such as SUMXMY2 or PEARSON.
 * Pairs where either member is no number are skipped. The result replaces the first list's slot.
 */
abstract class PWNumberListArgsFunc
{
	/**
	 * The slot of the first list, which receives the result.
	 */
	Value m_value1;

	/**
	 * Pairs vals[base] (y) with vals[base + 1] (x).
	 */
	public void evaluate(Evaluator eval, Value[] vals, int base) {
		Value list1 = vals[base];
		Value list2 = vals[base + 1];
		// Set before any check, so it always names this call's slot.
		m_value1 = list1;
		if (list1.isError())
			return;
		if (list2.isError()) {
			// An error in the second list becomes the result.
			list1.setError(list2.getError());
			return;
		}
		int count = list1.getDataPointCount(false, false);
		// Lists of different length give eNA.
		if (count != list2.getDataPointCount(false, false)) {
			list1.setError((short) com.f1j.util.Value.eNA);
			return;
		}
		init();
		for (int i = 0; i < count; i++) {
			com.f1j.util.Value y = list1.getDataPoint(i, false, false);
			com.f1j.util.Value x = list2.getDataPoint(i, false, false);
			// A missing point skips the pair in both lists together, keeping the rest aligned.
			if (y == null || x == null)
				continue;
			if (y.isError() || x.isError()) {
				// The first error among the pairs becomes the result and ends the walk; finish is
				// not called.
				list1.setError(y.isError() ? y.getError() : x.getError());
				return;
			}
			// A pair with text or a logical on either side is dropped whole.
			if (y.isNumber() && x.isNumber())
				accumulate(y.m_nNumber, x.m_nNumber);
		}
		finish(list1);
	}

	abstract void init();

	abstract void accumulate(double y, double x);

	abstract void finish(Value value);
}
