package com.f1j.ss.report;

/**
 * What is selected in the banding guide: a group of the banding model of a report range.
 */
public interface BandingGuideSelection
{
	BandingModel getBandingModel();

	/**
	 * The painter compares this with equals() to decide which band to highlight.
	 */
	BandingModel.Group getBandingModelGroup();

	ReportRange getReportRange();
}
