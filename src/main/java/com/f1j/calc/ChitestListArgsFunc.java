package com.f1j.calc;

/**
 * The chi-squared statistic of an actual and an expected range for CHITEST: the sum of
 * (actual - expected)^2 / expected, with the size of the actual range for the degrees of
 * freedom.
 */
class ChitestListArgsFunc extends PWNumberListArgsFunc
{
	double m_nSum;
	int m_cellsProcessed;
	short m_nError;
	long m_rowCount1;
	long m_colCount1;

	public void evaluate(Evaluator eval, Value[] vals, int base) {
		// The size of the actual range is read from the value at base before the pairwise pass,
		// for the degrees of freedom.
		m_rowCount1 = vals[base].getRowCount();
		m_colCount1 = vals[base].getColCount();
		super.evaluate(eval, vals, base);
	}

	void init() {
		m_nSum = 0.0;
		m_cellsProcessed = 0;
		m_nError = 0;
	}

	void accumulate(double actual, double expected) {
		// An expected value of 0 cannot be divided by: error 2.
		if (expected == 0.0) {
			// Only the first error is kept, and the pair is left out of both the sum and the
			// count.
			if (m_nError == 0)
				m_nError = 2;
			return;
		}
		double diff = actual - expected;
		m_nSum += diff * diff / expected;
		m_cellsProcessed++;
	}

	void finish(Value v) {
	}
}
