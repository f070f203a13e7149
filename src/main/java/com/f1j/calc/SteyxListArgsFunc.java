/*
 * Computes the standard error of y predicted from x, using the inherited paired sums; at least
 * three pairs are needed, else error code 2.
 */
package com.f1j.calc;

class SteyxListArgsFunc extends PearsonListArgsFunc
{
	void finish(Value v)
	{
		if (!v.isError())
		{
			if (m_cellsProcessed <= 2)
				v.setError((short)2);
			else
			{
				double s = m_cellsProcessed * m_nSumXY - m_nSumX * m_nSumY;
				double t = s * s / (m_cellsProcessed * m_nSumX2 - m_nSumX * m_nSumX);
				v.setValue(Math.sqrt(1.0/(m_cellsProcessed * (m_cellsProcessed - 2)) * (m_cellsProcessed * m_nSumY2 - m_nSumY * m_nSumY - t)));
			}
		}
	}

}
