package com.f1j.chart;

/**
 * What the owner of a chart view lets the chart controller do. A chart in a worksheet lets the
 * sheet decide whether its elements can be selected; a chart on its own always can.
 */
public interface ControllerSource
{
	/** Whether a press in the view may select the chart's elements. */
	public boolean isAllowSelection();
}
