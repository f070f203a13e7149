package com.f1j.chart;

/**
 * The title of a chart or of an axis.
 *
 * @see TitleImpl
 */
public interface Title extends Label
{
	/**
	 * Removes the title (its text) from the chart.
	 */
	public void delete();
}
