package com.f1j.chart;

import java.util.Vector;

/**
 * A list of plot values (as of a series or of a trend line), each holding the same number of
 * values.
 */
public class PlotValues
{
	private int m_nValues;
	private Vector m_values = new Vector();

	/**
	 * @param nValues the number of values of each plot value
	 */
	public PlotValues(int nValues)
	{
		m_nValues = nValues;
	}

	public int getValueCount()
	{
		return m_values.size();
	}

	public PlotValue getValue(int i)
	{
		// An index outside 0 to getValueCount() - 1 makes Vector throw
		// ArrayIndexOutOfBoundsException.
		return (PlotValue) m_values.elementAt(i);
	}

	/**
	 * Appends a plot value of the given x and y.
	 */
	public void add(double x, double y)
	{
		// Every value holds m_nValues values, but never fewer than two.
		PlotValue value = new PlotValue(m_nValues);
		value.setXValue(x);
		value.setYValue(y);
		m_values.addElement(value);
	}

	/**
	 * Makes room for iSize plot values.
	 *
	 * @param iSize   the number of plot values wanted
	 * @param bExact  whether the list is cut down to iSize when it is longer
	 * @param bCreate whether the missing plot values are created (else the list only holds the
	 *                existing ones)
	 */
	public void assureSize(int iSize, boolean bExact, boolean bCreate)
	{
		// Values are cut from the end. Five values with iSize 3 and bExact leave the first three.
		if (bExact)
			while (m_values.size() > iSize)
				m_values.removeElementAt(m_values.size() - 1);
		// Without bCreate, a shorter list stays shorter than iSize, so callers must check
		// getValueCount.
		if (bCreate)
			while (m_values.size() < iSize)
				m_values.addElement(new PlotValue(m_nValues));
	}
}
