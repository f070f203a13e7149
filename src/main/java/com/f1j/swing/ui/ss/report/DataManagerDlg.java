package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataRangeCollection;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.DataQueryImpl;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.F1Exception;
import com.f1j.util.RscDialog;
import com.f1j.util.StringHelpers;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JComponent;

/**
 * Dialog that hosts a query chooser for data queries and data ranges.
 */
public class DataManagerDlg extends Dialog implements QueryChooser.Container {
  public int m_nRefreshAllMode = 2;

  private QueryChooser      m_chooser;

  protected static final String          EXTENSIONS_DIR        = "extensions";

  /**
   * Construct the dialog.
   */
  public DataManagerDlg(JBook parent) {
    super(parent, Resources.rscDataManagerDlg);

    addWindowListener(this);
    addKeyListener(this);

    setResizable(true);
  }

  /**
   * @return QueryChooser as custom control
   */
  public JComponent createCustomControl(RscDialog rscDialog) {
    JComponent c;

    switch (rscDialog.m_nID) {
    case Resources.ctlDataTree:
      // The chooser is created here, so init() and windowOpened depend on this control being in
      // the resource layout.
      m_chooser = new QueryChooser(this, getJBook(), null, getDefaultFilePath());
      c = m_chooser;
      break;
    default:
      c = super.createCustomControl(rscDialog);
      break;
    }

    return c;
  }

  /**
   * Initializes the dialog and the query chooser.
   */
  public void init() throws Throwable {
    super.init();

    m_chooser.init();
  }

  /**
   * Renders the chooser's cells once the window is open.
   */
  public void windowOpened(WindowEvent e) {
    super.windowOpened(e);

    m_chooser.renderCells();
  }


  /**
   * @param dr
   *          The data range collection
   * @param query
   *          The current query
   * @param strBaseName
   *          The base name to use
   * @return A new range name that does not exist in the collection of data
   *         ranges and does not match the names of any of the
   *         query's data range
   */
  protected static String getNewRangeName(DataRangeCollection dr, DataQuery query,
      String strBaseName)
  {
    // Counts up from 1 until a name is free, e.g. base "Range" tries Range1, Range2, and so on;
    // this loop has no upper bound.
    for (int i = 1;; i++) {
      String strName = strBaseName + String.valueOf(i);
      if (dr.find(strName) == null) {
        if (query == null) {
          return strName;
        }
        try {
          ((DataQueryImpl) query).checkForDuplicateRangeName(strName);
          return strName;
        }
        catch (Throwable e2) {
          // do nothing, just check the next name
        }
      }
    }
  }

  //
  // Preferences stuff
  //

  private static boolean m_bPersistPrefs = false;
  private static String m_strPrefsFilename;

  private static DataPipesGuiPreferences m_prefs = new DataPipesGuiPreferences();

  static {
    // Exceptions are ignored, so the filename stays null when user.home cannot be read.
    try {
      final String userDir = System.getProperty( "user.home" );
      m_strPrefsFilename = userDir + File.separator + ".f1j" + File.separator + "f1j.datapipes.properties";
    }
    catch (final Throwable e1) {
    }
  }
  
  public static DataPipesGuiPreferences getPreferences() {
    return m_prefs;
  } 
  
  public static String getPreferencesFilename() {
    return m_strPrefsFilename;
  }

  public static boolean isPersistPreferences() {
    return m_bPersistPrefs;
  }

  public static void setPersistPreferences( final boolean bPersist ) {
    m_bPersistPrefs = bPersist;
  }

  public static void setPreferencesFilename( final String str ) {
    m_strPrefsFilename = StringHelpers.toNullIfPossible( str );
  }
  
  public static void readPreferences() throws F1Exception, IOException {
    // A null filename makes this a no-op; a missing file throws FileNotFoundException.
    if( m_strPrefsFilename != null ) {
      final File prefsFile = new File( m_strPrefsFilename );
      final FileInputStream in = new FileInputStream( prefsFile );
      try {
        m_prefs.load( in );
      }
      finally {
        in.close();
      }
    }
  }
  
  public static void writePreferences() throws F1Exception, IOException {
    // Writing happens only when persistence is enabled; the .f1j directory is not created here.
    if( isPersistPreferences() &&  m_strPrefsFilename != null ) {
      final FileOutputStream out = new FileOutputStream( m_strPrefsFilename );
      try {
        m_prefs.store( out );
      }
      finally {
        out.close();
      }
    }
  }

  public boolean wantsCustomSize() {
    return false;
  }

  public boolean wantsDone() {
    return true;
  }

  public void onDone() {
    // Done behaves the same as OK.
    okClicked();
  }

  public boolean wantsDataRanges() {
    return true;
  }
}
