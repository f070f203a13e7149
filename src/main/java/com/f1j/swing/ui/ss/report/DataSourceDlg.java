package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataSourceCollection;
import com.f1j.data.plugin.DataPlugIn;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.Source;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;

import java.awt.Component;
import java.awt.event.WindowEvent;

/**
 * Base class for the dialogs that edit a Source object.
 * If no source is passed to the constructor, a new one is created
 * and inserted in the book's DataSourceCollection; on cancel
 * the created source is deleted again.
 */

public class DataSourceDlg extends TabDialog {
  /*************************************************/
  /*** M e m b e r   V a r i a b l e s           ***/
  /*************************************************/
  private Source  m_source;     // the data source to be edited
  private boolean m_bIsDataSourceCreated;

  /**
   * Creates the dialog without a data plug-in.
   * 
   * @param book Workbook to which the dialog relates
   * @param source the (already constructed) Source object or null.
   * @param nIDDialog numeric ID of the dialog to be displayed
   * @param sourceType the type of source to create if source is null.
   */
  public DataSourceDlg(Component   parent,
                       JBook           book,
                       Source        source,
                       int             nIDDialog,
                       int         sourceType)
  {
    this(parent, book, source, nIDDialog, sourceType, null);
  }

  /**
   * Creates the dialog. If source is null, a new source with a
   * unique numbered name is created in the book's DataSourceCollection.
   */
  public DataSourceDlg(Component   parent,
                       JBook           book,
                       Source        source,
                       int            nIDDialog,
                       int        sourceType,
                       DataPlugIn dataPlugin)
  {
    super(parent, book, nIDDialog);
    if(source == null) {
      DataSourceCollection dataSourceCollection = getJBook().getDataSourceCollection();
      String strNewSettings = getImplString(Resources.rscDataSourceString);
      int  nNewSettingsCount = 0;
      String strNewName;
      // Tries name+1, name+2 and so on until no source in the collection has that name. The first
      // free number is used, so a gap in the numbering gets filled.
      do
        strNewName = strNewSettings + String.valueOf(++nNewSettingsCount);
      while(dataSourceCollection.find(strNewName) != null);
      try {
        m_source = dataSourceCollection.factory(strNewName, sourceType, dataPlugin);
      }catch(Exception e){}
      m_bIsDataSourceCreated = true;
    } else {
      m_source = source;
      m_bIsDataSourceCreated = false;
    }
    // Opens on the second tab, index 1; the subclasses add the name tab first.
    setDefaultTabIndex(1);
  }
  
  Source getDataSource() {return m_source;}
  boolean isDataSourceCreated() {return m_bIsDataSourceCreated;}
  
  /**
   * Deletes the source again if it was created by this dialog,
   * then cancels the dialog.
   */
   protected void cancelClicked()
  {
    if(m_source != null && m_bIsDataSourceCreated) {
      DataSourceCollection  dataSourceCollection = getJBook().getDataSourceCollection();
      dataSourceCollection.delete(m_source);
    }
    // Both fields are reset before the base cancel runs, so windowClosed() finds no source whose
    // connection it would release.
    m_bIsDataSourceCreated = false;
    m_source = null;
    super.cancelClicked();     
  }

  /**
   * If the source was created by this dialog, initializes all tabs
   * and marks them modified.
   */
  protected void afterInit() {
    super.afterInit();
    // A newly created source has no saved settings of its own, so every tab is initialised now and
    // marked modified. This way set() runs for all tabs, including ones the user never opened.
    if(m_bIsDataSourceCreated) {
      for (int n=0; n < getTabCount(); n++) {
        getTab(n).initTab();
        getTab(n).setActiveInited(true);
      }
      setTabsModified(true);
    }
  }

  static boolean isValidDataSource(JDBC jdbc) throws Exception {
    // Drops any existing connection first, so the check opens a fresh connection with the current
    // settings and does not reuse an old one.
    jdbc.releaseConnection();
    if(jdbc.establishConnection() == null)
      return false;
    return true;
  }

  public void windowClosed(WindowEvent e){
		if(m_source != null) {
			if(m_source instanceof JDBC)
				((JDBC)m_source).releaseConnection();
		}
		super.windowClosed(e);
  }

}
