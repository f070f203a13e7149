package com.f1j.chart;

/**
 * The walk over the major or minor positions of a value scale. The scale sets the number of
 * positions; while the major positions are walked their values are kept, so that a minor
 * position falling on a major one can be told apart (it is overlapped, the major tick is drawn
 * there).
 */
class Walk
{
	/**
	 * The tolerance is relative for majors larger than 1 in size and absolute below that: a major
	 * of 1000 matches within 1e-6, a major of 0.5 within 1e-9.
	 */
	private static final double kTolerance = 1.0E-9;

	int m_iMajorPositions;
	int m_iMinorPositions;
	int m_iCurPosition;
	boolean m_bMajor;
	double m_dCurValue;
	double m_dTempValue;
	/**
	 * The array doubles when it is full.
	 */
	private double[] m_majorValues = new double[16];
	private int m_nMajorValues;

	/**
	 * Starts a walk over the major or the minor positions.
	 */
	void init(boolean bMajor)
	{
		m_bMajor = bMajor;
		m_iCurPosition = 0;
		// Major values are cleared only when a major walk starts, so a major walk must come before
		// the minor walk that checks against it.
		if (bMajor)
			m_nMajorValues = 0;
	}

	int getNumPositions()
	{
		return m_bMajor ? m_iMajorPositions : m_iMinorPositions;
	}

	void setCurValue(double dValue)
	{
		m_dCurValue = dValue;
		if (m_bMajor)
		{
			if (m_nMajorValues == m_majorValues.length)
			{
				double[] values = new double[m_majorValues.length * 2];
				System.arraycopy(m_majorValues, 0, values, 0, m_nMajorValues);
				m_majorValues = values;
			}
			m_majorValues[m_nMajorValues++] = dValue;
		}
	}

	/**
	 * @return whether the current minor position has the value of a major position
	 */
	boolean isOverlapped()
	{
		// A major position is never counted as overlapped.
		if (m_bMajor)
			return false;
		for (int i = 0; i < m_nMajorValues; i++)
		{
			double dMajor = m_majorValues[i];
			if (Math.abs(m_dCurValue - dMajor) <= kTolerance * Math.max(1.0, Math.abs(dMajor)))
				return true;
		}
		return false;
	}
}
