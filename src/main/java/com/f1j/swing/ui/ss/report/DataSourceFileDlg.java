package com.f1j.swing.ui.ss.report;

import com.f1j.data.source.Source;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;

import java.awt.Component;

/**
 * Dialog for editing a file data source.
 */
public class DataSourceFileDlg extends DataSourceDlg {

  /**
   * Calls the super constructor and inserts the tabs of the dialog via addTab().
   */
  public DataSourceFileDlg(Component   parent,
                           JBook         book,
                           Source source) {
    // Source type 2 is the type used to create the source when none is passed in.
    super(parent, book, source, Resources.rscDataSourceFileDlg, 2);

    addTab(new DataSourceNameTab(this));
    addTab(new DataSourceFileTab(this));
  }
}
