package com.f1j.swing.ui.ss.report;

import com.f1j.data.source.JDBC;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.util.RscDialog;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

/**
 * Allows for the editing of a existing or new JDBC source object.
 * The controls are handled by a DataSourceJDBCDelegate.
 */
public class DataSourceJDBCTab extends DataSourceTab {
	private DataSourceJDBCDelegate m_delegate;

	/** Constructor, passes parameter to super-constructor. */
	public DataSourceJDBCTab(DataSourceJDBCDlg tabDialog) {
		super(tabDialog, Resources.rscJDBCConnectionTab);
		m_delegate = new DataSourceJDBCDelegate(this);
	}

	protected void initLayout() {
		super.initLayout();
		m_delegate.initLayout();
	}

	/**
	 * Creates the password field through the delegate, other controls
	 * through the base class.
	 *
	 * @returns the newly created dialog element
	 */
	public JComponent createCustomControl (RscDialog rscDialog) {
		JComponent retComponent = m_delegate.createCustomControl(rscDialog);
		return retComponent != null ? retComponent : super.createCustomControl(rscDialog);
	}

	/**
	 * Just sets all values to
	 * the elements of the dialog items
	 */
	public void init() throws Throwable {
		super.init();
		m_delegate.init((JDBC)getDataSource());
	}

	public void set() throws Throwable {
		// The boolean result of the delegate, including false for a failed connection, is ignored
		// here.
		m_delegate.set((JDBC)getDataSource());
	}
	
	public void actionPerformed(ActionEvent e) {
		// The delegate's result is ignored, so the base class sees every event.
		m_delegate.actionPerformed(e);
		super.actionPerformed(e);
	}
}
