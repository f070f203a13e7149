package com.f1j.ss.report;

import java.util.EventObject;

/**
 * The event a ReportRangeListener receives; its source is the report range.
 */
public class ReportRangeEvent extends EventObject
{
	/**
	 * The source is the report range. EventObject refuses a null source with
	 * IllegalArgumentException.
	 */
	public ReportRangeEvent(Object source)
	{
		super(source);
	}
}
