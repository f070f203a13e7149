package com.f1j.calc;

/**
 * SLOPE: the slope of the least-squares line through the pairs of known y and known x values.
 * finish also keeps the intercept (m_nA) and slope (m_nB) of the line for INTERCEPT and
 * FORECAST.
 */
class SlopeListArgsFunc extends PearsonListArgsFunc
{
	double m_nA;
	double m_nB;

	void finish(Value v) {
		if (v.isError())
			return;
		double n = m_cellsProcessed;
		double d = n * m_nSumX2 - m_nSumX * m_nSumX;
		// No pairs, or x values that are all equal, gives error 2.
		if (m_cellsProcessed == 0 || d == 0.0) {
			v.setError((short) 2);
			return;
		}
		// For (1, 2), (2, 4), (3, 6): d = 3 * 14 - 36 = 6, slope (84 - 72) / 6 = 2, intercept (12
		// - 12) / 3 = 0.
		m_nB = (n * m_nSumXY - m_nSumX * m_nSumY) / d;
		m_nA = (m_nSumY - m_nB * m_nSumX) / n;
		v.setValue(m_nB);
	}
}
