package com.f1j.swing.ui.ss.report;

import com.f1j.data.source.Source;

/**
 * Base class for all add/edit datasource tab dialogs.
 */
public class DataSourceTab extends Tab
{
	/**
	 * Initializes the tab dialog
	 * 
	 * @param dlg
	 *            datasource dialog
	 * @param rscID
	 *            tab resource ID
	 */
	public DataSourceTab(DataSourceDlg dlg, int rscID)
	{
		super(dlg, rscID);
	}


	/**
	 * Initializes the tab dialog
	 * 
	 * @param dlg
	 *            datasource dialog
	 * @param rscID
	 *            tab resource ID
	 * @param tabName
	 *            tab name
	 */
	public DataSourceTab(DataSourceDlg dlg, int rscID, String tabName)
	{
		super(dlg, rscID, tabName);
	}


	public DataSourceTab(DataSourceDlg dlg, int rscID, int flags)
	{
		super(dlg, rscID, flags);
	}


	protected DataSourceDlg getDataSourceDlg()
	{
		return (DataSourceDlg)getTabDlg();
	}


	protected Source getDataSource()
	{
		return getDataSourceDlg().getDataSource();
	}


	protected boolean becomingActive()
	{
		// Activation is refused if the superclass refuses it. When the dialog's data source is
		// already created, showing this tab marks it modified.
		if (!super.becomingActive())
			return false;
		if (getDataSourceDlg().isDataSourceCreated())
			setModified(true);
		return true;
	}
}
