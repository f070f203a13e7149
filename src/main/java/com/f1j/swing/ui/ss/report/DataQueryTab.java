package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.DataQuery;

/**
 * Base for query dialog tabs. It gives typed access to the owning DataQueryDlg and its query.
 */
public class DataQueryTab extends Tab
{

	// methods
	public DataQueryTab(DataQueryDlg tabDlg, int tabName) {
		super(tabDlg, tabName);
	}

	public DataQueryTab(DataQueryDlg tabDlg, int tabName, int helpID) {
		super(tabDlg, tabName, helpID);
	}

	protected DataQueryDlg getDataQueryDlg() {
		// Both constructors take a DataQueryDlg, so this cast holds.
		return (DataQueryDlg) getTabDlg();
	}

	protected DataQuery getDataQuery() {
		return getDataQueryDlg().getDataQuery();
	}

	protected boolean becomingActive()
	{
		if (!super.becomingActive())
			return false;

		// if we are becoming active for the very first time then force the
		// tabs and dlg to be modified so we create appropriate data handler
		if (getDataQueryDlg().isDataQueryCreated())
			setModified(true);

		return true;
	}

}
