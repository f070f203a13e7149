/*
 * Sets up the JDBC source for the JDBC-ODBC bridge driver and adds the name and ODBC tabs.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.source.JDBC;
import com.f1j.data.source.Source;
import com.f1j.swing.engine.ss.JBook;

import java.awt.Component;

public class DataSourceODBCDlg extends DataSourceDlg
{
	public DataSourceODBCDlg(Component parent, JBook book, Source source)
	{
		super(parent, book, source, 1073741943,
			0);
		JDBC jdbc = (JDBC)getDataSource();
		jdbc.setDriverName("sun.jdbc.odbc.JdbcOdbcDriver");
		((JDBC)getDataSource()).setODBC(true);
		addTab(new DataSourceNameTab(this));
		addTab(new DataSourceODBCTab(this));
	}


	void convertToJDBC()
	{
		// The flag is set before okClicked, so isConverted reports the conversion.
		m_bConverted = true;
		okClicked();
	}


	boolean isConverted()
	{
		return m_bConverted;
	}


	boolean m_bConverted = false;
}
