/*
 * Opens a source dialog with a name tab and a JDBC connection tab; source type 0 is used by the
 * base class only when it creates a new source.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.source.Source;
import com.f1j.swing.engine.ss.JBook;

import java.awt.Component;

/**
 * Dialog for editing a JDBC data source.
 */
public class DataSourceJDBCDlg extends DataSourceDlg {

  public DataSourceJDBCDlg(Component   parent,
                           JBook         book,
                           Source source) {
    super(parent, book, source, 1073741933, 0);

    addTab(new DataSourceNameTab(this));
    addTab(new DataSourceJDBCTab(this));
  }

}
