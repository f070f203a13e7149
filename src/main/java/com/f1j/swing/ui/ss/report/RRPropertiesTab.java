package com.f1j.swing.ui.ss.report;

import com.f1j.ss.report.ReportRange;

/**
 * Base of the tabs of the report range properties dialog, giving them the dialog and the report
 * range it edits (null while a new range is being created).
 */
abstract class RRPropertiesTab extends DataRangeTab
{
	RRPropertiesTab(ReportRangePropertiesDialog dlg, int nIDTab)
	{
		super(dlg, nIDTab);
	}

	protected ReportRangePropertiesDialog getPropertiesDlg()
	{
		// The cast holds only while the dialog passed to the constructor is a
		// ReportRangePropertiesDialog.
		return (ReportRangePropertiesDialog) getTabDlg();
	}

	protected ReportRange getReportRange()
	{
		return getPropertiesDlg().getReportRange();
	}
}
