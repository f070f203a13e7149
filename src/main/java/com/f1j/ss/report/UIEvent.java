package com.f1j.ss.report;

import com.f1j.paint.Rect;

/**
 * An action of the user on a report range or on its banding guide.
 */
public class UIEvent extends com.f1j.ss.UIEvent
{
	/**
	 * All arguments go unchanged to the sheet's event.
	 */
	public UIEvent(Object source, EAction type, EContext context, int row, int col, Rect bounds)
	{
		super(source, type, context, row, col, bounds);
	}
}
