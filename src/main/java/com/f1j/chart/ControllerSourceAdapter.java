package com.f1j.chart;

/** The controller source of a chart on its own: selection is always allowed. */
public class ControllerSourceAdapter implements ControllerSource
{
	public boolean isAllowSelection()
	{
		// Also what a controller falls back to when it is given a null source.
		return true;
	}
}
