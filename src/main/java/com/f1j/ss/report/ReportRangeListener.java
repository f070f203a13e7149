package com.f1j.ss.report;

import java.util.EventListener;

/**
 * Told of the changes of a report range: switching between design and run mode, the end of a
 * run (after the range is filled), a change of its layout, and its deletion.
 */
public interface ReportRangeListener extends EventListener
{
	/**
	 * Each before call is matched by its after call, even when the switch fails. Neither is sent
	 * when the range is already in the mode asked for.
	 */
	void beforeDesignModeInvoked(ReportRangeEvent event);

	void afterDesignModeInvoked(ReportRangeEvent event);

	void beforeRunModeInvoked(ReportRangeEvent event);

	void afterRunModeInvoked(ReportRangeEvent event);

	void afterEndRange(ReportRangeEvent event);

	void reportRangeChanged(ReportRangeEvent event);

	void reportRangeDeleted(ReportRangeEvent event);
}
