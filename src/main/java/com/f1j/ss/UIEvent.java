package com.f1j.ss;

import com.f1j.paint.Rect;

/**
 * An action of the user on a part of a book's view: the cells, row or column headers, a chart,
 * a pivot range or a report range.
 */
public class UIEvent extends com.f1j.ui.UIEvent
{
	/**
	 * Codes run 1 to 8. Code 4 is not used here, and the chart context comes from the chart
	 * package.
	 */
	public static final EContext eContextCells = new EContext((short) 1);
	public static final EContext eContextRows = new EContext((short) 2);
	public static final EContext eContextCols = new EContext((short) 3);
	/** The chart context is the chart package's own, so a chart event compares equal to it. */
	public static final EContext eContextChart = com.f1j.chart.UIEvent.eContextChart;
	public static final EContext eContextPivotRange = new EContext((short) 5);
	public static final EContext eContextPivotRangeFilter = new EContext((short) 6);
	public static final EContext eContextReportRange = new EContext((short) 7);
	public static final EContext eContextBandingGuide = new EContext((short) 8);

	public UIEvent(Object source, EAction action, EContext context, int row, int col, Rect bounds)
	{
		super(source, action, context, row, col, bounds);
	}
}
