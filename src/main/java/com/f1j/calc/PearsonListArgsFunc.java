package com.f1j.calc;

/**
 * PEARSON: the correlation coefficient of two lists. The sums are kept for the functions built
 * on it (COVAR, RSQ, STEYX, TTEST).
 */
class PearsonListArgsFunc extends PWNumberListArgsFunc
{
	double m_nSumX;
	double m_nSumY;
	double m_nSumXY;
	double m_nSumX2;
	double m_nSumY2;
	int m_cellsProcessed;

	void init() {
		m_nSumX = m_nSumY = m_nSumXY = m_nSumX2 = m_nSumY2 = 0.0;
		m_cellsProcessed = 0;
	}

	void accumulate(double y, double x) {
		m_nSumX += x;
		m_nSumY += y;
		m_nSumXY += x * y;
		m_nSumX2 += x * x;
		m_nSumY2 += y * y;
		// Counts only the pairs where both members were numbers.
		m_cellsProcessed++;
	}

	void finish(Value v) {
		if (v.isError())
			return;
		double n = m_cellsProcessed;
		// x of 1, 2, 3 with y of 2, 4, 6 give d = 6 * 24 = 144 and a numerator of 84 - 72 = 12, so
		// the result is 12 / 12 = 1.
		double d = (n * m_nSumX2 - m_nSumX * m_nSumX) * (n * m_nSumY2 - m_nSumY * m_nSumY);
		// No pairs, or a list whose values are all equal, divides by zero: error 2.
		if (m_cellsProcessed == 0 || d <= 0.0)
			v.setError((short) 2);
		else
			v.setValue((n * m_nSumXY - m_nSumX * m_nSumY) / Math.sqrt(d));
	}
}
