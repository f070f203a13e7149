package com.f1j.chart;

import com.f1j.paint.Rect;

/**
 * An action of the user on a chart; the source of the event is the chart's model.
 */
public class UIEvent extends com.f1j.ui.UIEvent
{
	/**
	 * Marks an event as taking place on a chart rather than elsewhere.
	 */
	public static final EContext eContextChart = new EContext((short) 4);

	public UIEvent(Object source, EAction action, EContext context, int row, int col, Rect bounds)
	{
		super(source, action, context, row, col, bounds);
	}
}
