package com.f1j.chart;

/**
 * The pivot table a pivot graph shows.
 */
public interface PivotGraphSource
{
	/**
	 * @return whether the field buttons of the pivot table are hidden on the graph
	 */
	public boolean isHideFieldButtons();
}
