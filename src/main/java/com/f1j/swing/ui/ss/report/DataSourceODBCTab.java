/*
 * Passes layout, custom-control creation, init, set and actions on to a DataSourceODBCDelegate.
 * The superclass runs first for layout and init, and last for its actions. A convert button,
 * hidden when the dialog reports its source already created, asks the owning ODBC dialog to
 * convert to JDBC.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.source.JDBC;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.util.RscDialog;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComponent;

public class DataSourceODBCTab extends DataSourceTab
{
	public DataSourceODBCTab(DataSourceODBCDlg dlg)
	{
		super(dlg, Resources.rscODBCConnectionTab);
	}


	protected void initLayout()
	{
		super.initLayout();
		m_delegate.initLayout();
		m_btnConvert = getJButton(Resources.btnConvert);
		if ((getDataSourceDlg()).isDataSourceCreated())
			m_btnConvert.setVisible(false);
	}


	public JComponent createCustomControl(RscDialog dlg)
	{
		JComponent ctrl = null;
		ctrl = m_delegate.createCustomControl(dlg);
		// The delegate gets the first chance and supplies only the password field; every other
		// control comes from the superclass.
		return (ctrl == null ? super.createCustomControl(dlg) : ctrl);
	}


	public void init() throws Throwable
	{
		super.init();
		m_delegate.init((JDBC)getDataSource());
	}


	public void set() throws Throwable
	{
		// The delegate's changed/valid result is discarded here.
		m_delegate.set((JDBC)getDataSource());
	}


	public void actionPerformed(ActionEvent e)
	{
		m_delegate.actionPerformed(e);
		super.actionPerformed(e);
		Object src = e.getSource();
		if (src == m_btnConvert)
		{
			((DataSourceODBCDlg)getDialog()).convertToJDBC();
		}
	}


	private DataSourceODBCDelegate m_delegate = new DataSourceODBCDelegate(this);

	private JButton m_btnConvert;
}
