package com.f1j.chart;

import com.f1j.util.F1Exception;

/**
 * A line element of a chart (series lines, drop lines, high-low lines, grid lines, axis lines,
 * data label lines and trend lines): whether it is shown and its format.
 *
 * @see LineImpl
 */
public interface Line
{
	public boolean isVisible();

	/**
	 * In LineImpl, showing a hidden line gives it the automatic format.
	 */
	public void setVisible(boolean bVisible);

	public Format getFormat();

	public void setFormat(Format format) throws F1Exception;
}
