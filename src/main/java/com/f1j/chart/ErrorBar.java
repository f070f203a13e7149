package com.f1j.chart;

import com.f1j.util.F1Exception;

/**
 * The error bars of one direction (x or y, plus or minus) of a series.
 *
 * @see ErrorBarImpl
 */
public interface ErrorBar
{
	public Series getSeries();

	public short getType();

	public short getSource();

	public double getValue();

	public boolean isTeeTop();

	public boolean isVisible();

	/**
	 * In ErrorBarImpl, a source that Helpers does not accept throws.
	 */
	public void setSource(short source) throws F1Exception;

	public void setTeeTop(boolean bTeeTop);

	/**
	 * In ErrorBarImpl, the value is a percentage, a fixed amount or a count of standard
	 * deviations, depending on the source.
	 */
	public void setValue(double value) throws F1Exception;

	public void setVisible(boolean bVisible);
}
