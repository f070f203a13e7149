/*
 * Holds the designer's user settings in memory. It loads them from a properties file in a ".f1j"
 * folder under the user's home directory, saves them back there, and tells one registered listener
 * after each change. The constructor fills the settings with defaults through setDefaults. read()
 * then overlays stored values, taken either from the current key=value file or, if that is
 * missing, from a legacy text file parsed by hand; write() saves only the current format. Window
 * bounds, toolbar placements and the recent-file list are stored as ';'-separated strings, and the
 * two tokenize helpers convert them in both directions. Two pivot table flags are kept in step
 * with a pivot preferences object registered through initPivotPrefs and updated in onChanged.
 */
package com.f1j.swing.designer;

import com.f1j.swing.tools.ToolbarPlacement;
import com.f1j.util.ChangeListener;
import com.f1j.util.F1Exception;
import com.f1j.util.Locale;

import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * Implements ChangeListener so that onChanged can receive events from the pivot preferences object
 * passed to initPivotPrefs.
 */
public class Preferences implements ChangeListener {
  // values for the pivot toolbars
  final static public int kPivotDoNotShowToolbar = 0;
  /**
   * Stored under the "ToolbarPTable" key. setShowPivotToolbar replaces any value other than these
   * three with kPivotIfAnyShowToolbar.
   */
  final static public int kPivotIfAnyShowToolbar = 1;
  final static public int kPivotAlwayShowToolbar = 2;

  /**
   * These strings are the key names written to the file. Renaming one means files saved earlier no
   * longer supply that entry. The legacy parser finds keys by plain text search, so a key that
   * appears inside earlier text is matched there.
   */
  private static final String kUndoLimit = "UndoLimit";
  private static final String kChildMax = "ChildMax";
  private static final String kToolbarStandard = "ToolbarStandard";
  private static final String kToolbarFormat = "ToolbarFormat";
  private static final String kToolbarDrawing = "ToolbarDrawing";
  private static final String kLookAndFeel = "LookAndFeel";
  private static final String kDefaultLookAndFeel = "DefaultLookAndFeel";
  private static final String kDesignerBounds = "DesignerBounds";
  private static final String kHelpBounds = "HelpBounds";
  private static final String kShowTips = "ShowTips";
  private static final String kShowOnScreen = "ShowOnScreen";
  private static final String kLanguage = "Language";
  private static final String kRecentFileMaxCount = "RecentFileMaxCount";
  private static final String kRecentFiles = "RecentFiles";
  private static final String kDefaultFileLocation = "DefaultFileLocation";
  private static final String kUTF8 = "UTF8";
  private static final String kBigEndian = "BigEndian";
  private static final String kRefreshAllMode = "RefreshAllMode";
  private static final String kDigitSubstitution = "DigitSubstitution";
  private static final String kValidateXML = "ValidateXML";
  private static final String kDisplayMessagesOnErr = "DisplayMessagesOnError";
  private static final String kMessageDlgBounds = "MessagesBounds";
  private static final String kLogDRML = "LogDataRangeXML";
  private static final String kDRMLLogOnErrOnly = "LogDataRangeXMLOnErrorOnly";
  private static final String kXMLLogPath = "XMLLogPath";
  private static final String kExtendedState = "ExtendedState";
  private static final String kBrowser = "Browser";
  private static final String kHelpFilePath = "HelpFilePath";
  private static final String kCallbackDir = "CallbackDir";
  private static final String kCallbackClass = "CallbackClass";
  private static final String kToolbarReport = "ToolbarReport";
  private static final String kCreateVTF = "CreateVTF";
  private static final String kVTFParamVersion = "VTFParameterVersion";
  private static final String kShowFlatHeaders = "ShowFlatHeaders";
  private static final String kCacheQuery = "CacheQuery";

  private static final String kToolbarPivot = "ToolbarPTable";
  private static final String kPivotFieldList = "PivotFieldList";
  private static final String kPivotAllowSelection = "PivotAllowSelection";

  private static final String kPivotFieldListPlacement = "PTableFieldListPlacement";
  private static final String kPivotToolbarPlacement = "PTableToolbarPlacement";
  private static final String kDrawingToolbarPlacement = "DrawingToolbarPlacement";
  private static final String kFormattingToolbarPlacement = "FormattingToolbarPlacement";
  private static final String kStandardToolbarPlacement = "StandardToolbarPlacement";

  /**
   * The legacy "properties" file is read only when f1j.properties cannot be opened. write produces
   * only f1j.properties, so after one successful save the legacy file is no longer consulted. The
   * XML defaults file is read only by loadDefaultXmlIntermediateOptions.
   */
  private static final String OLD_PROPERTIES_FILENAME = "properties";
  private static final String PROPERTIES_FILENAME = "f1j.properties";
  private static final String XML_PROPERTIES_FILENAME = "f1j.xmldefault.properties";

  /**
   * Callback that preferencesChanged invokes after each completed setter, after recent-file
   * updates and at the end of read. Only one listener is held at a time.
   */
  interface Listener {
    public void preferencesChanged();
  }

  private Listener m_listener;

  private boolean m_bChartTips;       // true if Show Chart Tips checked
  private int m_iUndoLimit;           // Undo limit
  private int m_lcidUI;               // Locale for UI
  private short m_eDigitSubstitution; // Digit Substitution Code
  private int m_iRecentFileMaxCount;
  private String m_lookAndFeel;       // Current look and feel
  private String m_defaultFileLocation;
  /**
   * m_userHome and m_filePath stay null unless the constructor is asked to create the directory.
   * In that case isPathToPropertiesFileKnown returns false, and read, write and the existence
   * checks on file locations are all skipped.
   */
  private String m_userHome;          // user home directory
  private String m_filePath;          // directory holding the properties files
  /**
   * Most recent entry first. setRecentFileMaxCount and addToRecentFileList keep its length no
   * greater than m_iRecentFileMaxCount.
   */
  private String[] m_recentFiles;
  private boolean m_bChildMax;        // maximize the child windows
  private boolean m_bTbStandard;      // show standard toolbar
  private boolean m_bTbFormat;        // show format toolbar
  private boolean m_bTbDrawing;       // show drawing toolbar

  /**
   * Holds one of the kPivot constants when set through setShowPivotToolbar; read stores the file's
   * value without that range check.
   */
  private int m_tbPivot;
  private boolean m_bPivotFieldList;
  private boolean m_allowPivotSelections;

  /**
   * Each placement is saved as eight integers by writeToolbarPlacement and rebuilt in the same
   * order by readToolbarPlacement.
   */
  private ToolbarPlacement m_pivotFieldListPlacement;
  private ToolbarPlacement m_pivotToolbarPlacement;
  private ToolbarPlacement m_drawingToolbarPlacement;
  private ToolbarPlacement m_formattingToolbarPlacement;
  private ToolbarPlacement m_standardToolbarPlacement;

  private boolean m_bTbReport;      // show report toolbar
  private boolean m_bUTF8;
  private boolean m_bBigEndian;
  private boolean m_bCreateVTF;
  private int m_VTFParamVer;

  /**
   * read loads bounds into these rectangles in place rather than replacing them, so any reference
   * already returned by a getter sees the loaded values.
   */
  private Rectangle m_helpRect;
  private Rectangle m_designerRect;

  private int m_nRefreshAllMode;
  private boolean m_bValidateXML;
  private boolean m_bDisplayMessagesOnErr;
  /**
   * Defaults to an empty 0x0 rectangle at the origin.
   */
  private Rectangle m_messageDlgRect;
  private boolean m_bLogDRML;
  private boolean m_bDRMLLogOnErrOnly;
  private String m_xmlLogPath;
  private String m_browser;
  private String m_helpPath;
  private String m_callbackDir;
  private String m_callbackClass;

  private boolean m_bShowFlatHeaders;
  private boolean m_bCacheQuery;          // a flag to remember if caching query needs to be done

  /**
   * Holds a JFrame state value; it defaults to JFrame.NORMAL.
   */
  private int m_nExtendedState;   // an extended state of the window

  /**
   * Set by initPivotPrefs. onChanged compares an event's source against this object before copying
   * the pivot flags.
   */
  private com.f1j.ss.pivot.Preferences m_pivotPrefs;

  /**
   * When bCreateDirectory is false, no paths are recorded and the object works on defaults only,
   * with no file access.
   */
  Preferences(boolean bCreateDirectory) {
    if (bCreateDirectory) {
      try {
        m_userHome = System.getProperty("user.home");
        m_filePath = m_userHome + System.getProperty("file.separator") + ".f1j";
        File dir = new File(m_filePath);
        // A failure to create the folder is ignored here; write checks for the folder again and
        // creates it if it is missing.
        dir.mkdir();
      } catch (Throwable throwable) {
      }

    }
    // Runs after the paths are set, so the default file and log locations can fall back to the
    // home directory. m_listener is still null at this point, so the change notification inside
    // setDefaults reaches no one.
    setDefaults();
  }

  /**
   * Returns a fresh Properties object on each call. The object is empty when the path is unknown
   * or when the XML defaults file is missing or unreadable. The loaded values are not copied into
   * this object's fields.
   */
  protected Properties loadDefaultXmlIntermediateOptions() {
    Properties properties = new Properties();

    FileInputStream fis = null;
    try {
      if (isPathToPropertiesFileKnown()) {
        fis = new FileInputStream(new File(m_filePath, XML_PROPERTIES_FILENAME));
        properties.load(fis);
      }
    } catch (Throwable throwable) {
    } finally {
      try {
        if (fis != null)
          fis.close();
      } catch (Throwable throwable) {
      }
    }
    return properties;
  }

  /**
   * Pushes the current field-list and selection flags into the pivot preferences first, then
   * registers for its events. From then on, onChanged mirrors the pivot object's values back into
   * these fields.
   */
  protected void initPivotPrefs(com.f1j.ss.pivot.Preferences pTablePrefs) {
    m_pivotPrefs = pTablePrefs;

    pTablePrefs.setIsShowingFieldList(m_bPivotFieldList);
    pTablePrefs.setSelectionEnabled(m_allowPivotSelections);

    pTablePrefs.addListener(this);
  }

  private static void traceIt(Throwable throwable, String caption) {
  }

  /**
   * Replaces any previously set listener; passing null stops notifications.
   */
  void setListener(Listener listener) {
    m_listener = listener;
  }

  private void preferencesChanged() {
    if (m_listener != null)
      m_listener.preferencesChanged();
  }

  /**
   * Overlays stored values on the current fields. Any exception is swallowed and stops the load at
   * the entry that failed: fields already assigned keep their new values, and the rest keep what
   * they had. The listener is notified at the end even when nothing was loaded.
   */
  void read() {
    FileInputStream fis = null;
    try {
      if (isPathToPropertiesFileKnown()) {
        boolean newProperties = false;
        try {
          fis = new FileInputStream(new File(m_filePath, PROPERTIES_FILENAME));
        } catch (FileNotFoundException e) {
          // A missing current file switches to the legacy file. If that file is also missing, the
          // second FileNotFoundException reaches the outer catch and nothing is loaded.
          newProperties = true;
          fis = new FileInputStream(new File(m_filePath, OLD_PROPERTIES_FILENAME));
        }

        if (newProperties) {
          // The legacy text comes from a single read into an 8 KB buffer, so only the bytes that
          // call returns are parsed. Buffer bytes left unfilled become zero characters after the
          // last line of the string.
          byte[] arr = new byte[8 * 1024];
          fis.read(arr);
          String strBuf = new String(arr);
          // Each legacy entry is located by getValues, and a missing key throws. Only the keys
          // through BigEndian exist in this format; every other setting keeps its default.
          m_iUndoLimit = readInt(kUndoLimit, strBuf);
          m_bChildMax = readBool(kChildMax, strBuf);
          m_bTbStandard = readBool(kToolbarStandard, strBuf);
          m_bTbFormat = readBool(kToolbarFormat, strBuf);
          m_bTbDrawing = readBool(kToolbarDrawing, strBuf);
          // Both formats read only DefaultLookAndFeel. The LookAndFeel key is written but never
          // read back.
          m_lookAndFeel = readString(kDefaultLookAndFeel, strBuf);
          // Needs at least four numbers; fewer throws and ends the load.
          readBounds(kDesignerBounds, strBuf, m_designerRect);
          readBounds(kHelpBounds, strBuf, m_helpRect);
          m_bChartTips = readBool(kShowTips, strBuf);
          m_lcidUI = readInt(kLanguage, strBuf);
          // The maximum count is loaded before the recent files so that addToRecentFileList
          // applies the stored limit while rebuilding the list.
          m_iRecentFileMaxCount = readInt(kRecentFileMaxCount, strBuf);
          oldReadRecentFiles(strBuf);
          checkDefaultFileLocation(readString(kDefaultFileLocation, strBuf));
          m_bUTF8 = readBool(kUTF8, strBuf);
          m_bBigEndian = readBool(kBigEndian, strBuf);
        } else {
          Properties prop = new Properties();
          prop.load(fis);
          // Integer.parseInt on a missing entry throws NumberFormatException and ends the load.
          // Boolean.valueOf on a missing entry yields false instead.
          m_iUndoLimit = Integer.parseInt(prop.getProperty(kUndoLimit));
          m_bChildMax = Boolean.valueOf(prop.getProperty(kChildMax)).booleanValue();
          m_bTbStandard = Boolean.valueOf(prop.getProperty(kToolbarStandard)).booleanValue();
          m_bTbFormat = Boolean.valueOf(prop.getProperty(kToolbarFormat)).booleanValue();
          m_bTbDrawing = Boolean.valueOf(prop.getProperty(kToolbarDrawing)).booleanValue();
          // Null when the key is absent; getLookAndFeel then substitutes the system look and feel.
          m_lookAndFeel = prop.getProperty(kDefaultLookAndFeel);
          readBounds(prop.getProperty(kDesignerBounds), m_designerRect);
          readBounds(prop.getProperty(kHelpBounds), m_helpRect);
          m_bChartTips = Boolean.valueOf(prop.getProperty(kShowTips)).booleanValue();
          m_lcidUI = Integer.parseInt(prop.getProperty(kLanguage));
          m_iRecentFileMaxCount = Integer.parseInt(prop.getProperty(kRecentFileMaxCount));
          // A missing RecentFiles key cannot be tokenized and ends the load. An empty value yields
          // no files.
          readRecentFiles(prop.getProperty(kRecentFiles));
          // Because the path is known here, a missing entry gives a null path, which the File
          // constructor rejects; this ends the load.
          checkDefaultFileLocation(prop.getProperty(kDefaultFileLocation));
          m_bUTF8 = Boolean.valueOf(prop.getProperty(kUTF8)).booleanValue();
          m_bBigEndian = Boolean.valueOf(prop.getProperty(kBigEndian)).booleanValue();
          m_nRefreshAllMode = Integer.valueOf(prop.getProperty(kRefreshAllMode)).intValue();
          m_bValidateXML = Boolean.valueOf(prop.getProperty(kValidateXML)).booleanValue();
          m_bDisplayMessagesOnErr = Boolean.valueOf(prop.getProperty(kDisplayMessagesOnErr)).booleanValue();
          readBounds(prop.getProperty(kMessageDlgBounds), m_messageDlgRect);
          m_bLogDRML = Boolean.valueOf(prop.getProperty(kLogDRML)).booleanValue();
          m_bDRMLLogOnErrOnly = Boolean.valueOf(prop.getProperty(kDRMLLogOnErrOnly)).booleanValue();
          checkDefaultLogPath(prop.getProperty(kXMLLogPath));
          m_browser = prop.getProperty(kBrowser);
          m_helpPath = prop.getProperty(kHelpFilePath);
          m_callbackDir = prop.getProperty(kCallbackDir);
          m_callbackClass = prop.getProperty(kCallbackClass);
          // Supplies the text "true" as a fallback value. Entries read with a fallback load even
          // from files that lack them, so they cannot end the load.
          final boolean bT = true;
          m_bTbReport = Boolean.valueOf(prop.getProperty(kToolbarReport, String.valueOf(bT))).booleanValue();
          m_bCreateVTF = Boolean.valueOf(prop.getProperty(kCreateVTF)).booleanValue();
          m_VTFParamVer = Integer.parseInt(prop.getProperty(kVTFParamVersion));
          m_bShowFlatHeaders = Boolean.valueOf(prop.getProperty(kShowFlatHeaders, String.valueOf(bT))).booleanValue();
          m_bCacheQuery = Boolean.valueOf(prop.getProperty(kCacheQuery, String.valueOf(bT))).booleanValue();
          m_eDigitSubstitution = Short.valueOf(prop.getProperty(kDigitSubstitution, String.valueOf(2))).shortValue();
          m_nExtendedState = Integer.valueOf(prop.getProperty(kExtendedState, String.valueOf(JFrame.NORMAL))).intValue();

          // Stored as found after truncation to short, without the range check that
          // setShowPivotToolbar applies.
          m_tbPivot = Integer.valueOf(prop.getProperty(kToolbarPivot, String.valueOf(kPivotIfAnyShowToolbar))).shortValue();
          m_bPivotFieldList = Boolean.valueOf(prop.getProperty(kPivotFieldList, String.valueOf(bT))).booleanValue();
          m_allowPivotSelections = Boolean.valueOf(prop.getProperty(kPivotAllowSelection, String.valueOf(bT))).booleanValue();

          // The fallback side and docked flag match setDefaults. A placement built from a missing
          // entry has a docked position of -1, whereas setDefaults uses Integer.MAX_VALUE.
          m_pivotFieldListPlacement = readToolbarPlacement(prop.getProperty(kPivotFieldListPlacement), (short) 3, true);
          m_pivotToolbarPlacement = readToolbarPlacement(prop.getProperty(kPivotToolbarPlacement), (short) 1, false);

          m_drawingToolbarPlacement = readToolbarPlacement(prop.getProperty(kDrawingToolbarPlacement), (short) 1, true);
          m_formattingToolbarPlacement = readToolbarPlacement(prop.getProperty(kFormattingToolbarPlacement), (short) 0, true);
          m_standardToolbarPlacement = readToolbarPlacement(prop.getProperty(kStandardToolbarPlacement), (short) 0, true);
        }
      }

    } catch (Throwable throwable) {
    } finally {
      try {
        if (fis != null)
          fis.close();
      } catch (Throwable throwable) {
      }

    }
    preferencesChanged();
  }

  /**
   * Properties cannot hold a null value, so null is written as an empty string. On the next read
   * the field therefore comes back as "" rather than null.
   */
  private static final void put(Properties prop, String key, String value) {
    try {
      prop.put(key, value != null ? value : "");
    } catch (Exception ex) {
    }
  }

  /**
   * The int and boolean overloads convert the value with String.valueOf and delegate to the String
   * version.
   */
  private static final void put(Properties prop, String key, int value) {
    try {
      put(prop, key, String.valueOf(value));
    } catch (Exception ex) {
    }
  }

  private static final void put(Properties prop, String key, boolean value) {
    try {
      put(prop, key, String.valueOf(value));
    } catch (Exception ex) {
    }
  }

  /**
   * Builds a complete new Properties object from the fields and replaces f1j.properties with it.
   * Any exception is swallowed, and no file is written when the path is unknown.
   */
  void write() {
    FileOutputStream fos = null;
    try {
      if (isPathToPropertiesFileKnown()) {
        Properties prop = new Properties();
        put(prop, kUndoLimit, m_iUndoLimit);
        put(prop, kChildMax, m_bChildMax);
        put(prop, kToolbarStandard, m_bTbStandard);
        put(prop, kToolbarFormat, m_bTbFormat);
        put(prop, kToolbarDrawing, m_bTbDrawing);
        // Both look-and-feel keys record the look and feel currently installed in UIManager, not
        // m_lookAndFeel.
        put(prop, kLookAndFeel, UIManager.getLookAndFeel().getClass().getName());
        put(prop, kDefaultLookAndFeel, UIManager.getLookAndFeel().getClass().getName());
        writeBounds(prop, kDesignerBounds, m_designerRect);
        writeBounds(prop, kHelpBounds, m_helpRect);
        put(prop, kShowTips, m_bChartTips);
        put(prop, kLanguage, m_lcidUI);
        put(prop, kRecentFileMaxCount, m_iRecentFileMaxCount);
        // For example, a list holding a and b is saved as "a;b"; a file path that contains ';'
        // would split into two entries on reading.
        writeStringArray(prop, kRecentFiles, m_recentFiles);
        put(prop, kDefaultFileLocation, m_defaultFileLocation);
        put(prop, kUTF8, m_bUTF8);
        put(prop, kBigEndian, m_bBigEndian);
        put(prop, kRefreshAllMode, m_nRefreshAllMode);
        put(prop, kValidateXML, m_bValidateXML);
        put(prop, kDisplayMessagesOnErr, m_bDisplayMessagesOnErr);
        writeBounds(prop, kMessageDlgBounds, m_messageDlgRect);
        put(prop, kLogDRML, m_bLogDRML);
        put(prop, kDRMLLogOnErrOnly, m_bDRMLLogOnErrOnly);
        put(prop, kXMLLogPath, m_xmlLogPath);
        put(prop, kBrowser, m_browser);
        put(prop, kHelpFilePath, m_helpPath);
        put(prop, kCallbackDir, m_callbackDir);
        put(prop, kCallbackClass, m_callbackClass);
        put(prop, kToolbarReport, m_bTbReport);
        put(prop, kCreateVTF, m_bCreateVTF);
        put(prop, kVTFParamVersion, m_VTFParamVer);
        put(prop, kShowFlatHeaders, m_bShowFlatHeaders);
        put(prop, kCacheQuery, m_bCacheQuery);
        put(prop, kDigitSubstitution, m_eDigitSubstitution);
        put(prop, kExtendedState, m_nExtendedState);
        put(prop, kToolbarPivot, m_tbPivot);
        put(prop, kPivotFieldList, m_bPivotFieldList);
        put(prop, kPivotAllowSelection, m_allowPivotSelections);

        writeToolbarPlacement(prop, kPivotFieldListPlacement, m_pivotFieldListPlacement);
        writeToolbarPlacement(prop, kPivotToolbarPlacement, m_pivotToolbarPlacement);
        writeToolbarPlacement(prop, kDrawingToolbarPlacement, m_drawingToolbarPlacement);
        writeToolbarPlacement(prop, kFormattingToolbarPlacement, m_formattingToolbarPlacement);
        writeToolbarPlacement(prop, kStandardToolbarPlacement, m_standardToolbarPlacement);

        // Recreates the settings folder if it was removed or could not be made in the constructor.
        File file = new File(m_filePath);
        if (!file.exists())
          file.mkdir();
        fos = new FileOutputStream(new File(m_filePath, PROPERTIES_FILENAME));
        prop.save(fos, null);
      }

    } catch (Throwable throwable) {
    } finally {
      try {
        if (fos != null)
          fos.close();
      } catch (Throwable throwable) {
      }

    }
  }

  void setUndoLimit(int iUndoLimit) {
    m_iUndoLimit = iUndoLimit;
    preferencesChanged();
  }

  int getUndoLimit() {
    return m_iUndoLimit;
  }

  /**
   * Falls back to the system look and feel when no value is set, for instance after a file that
   * lacked the key was read.
   */
  String getLookAndFeel() {
    if (m_lookAndFeel == null)
      return UIManager.getSystemLookAndFeelClassName();
    return m_lookAndFeel;
  }

  void setLookAndFeel(String lookAndFeel) {
    m_lookAndFeel = lookAndFeel;
    preferencesChanged();
  }

  int getLocale() {
    return m_lcidUI;
  }

  void setLocale(int lcidUI) {
    m_lcidUI = lcidUI;
    preferencesChanged();
  }

  short getDigitSubstitution() {
    return m_eDigitSubstitution;
  }

  void setDigitSubstitution(short digitSubstitution) {
    m_eDigitSubstitution = digitSubstitution;
    preferencesChanged();
  }

  String getDefaultFileLocation() {
    return m_defaultFileLocation;
  }

  void setDefaultFileLocation(String defaultFileLocation) {
    m_defaultFileLocation = defaultFileLocation;
    preferencesChanged();
  }

  public String getCallbackDir() {
    return m_callbackDir;
  }

  public void setCallbackDir(String callbackDir) {
    m_callbackDir = callbackDir;
    preferencesChanged();
  }

  public String getCallbackClass() {
    return m_callbackClass;
  }

  public void setCallbackClass(String callbackClass) {
    m_callbackClass = callbackClass;
    preferencesChanged();
  }

  public void setCreateVTF(boolean b) {
    m_bCreateVTF = b;
    preferencesChanged();
  }

  public boolean isCreateVTF() {
    return m_bCreateVTF;
  }

  public void setVTFParamVersion(int ver) {
    m_VTFParamVer = ver;
    preferencesChanged();
  }

  public int getVTFParamVersion() {
    return m_VTFParamVer;
  }

  boolean isChildMaximized() {
    return m_bChildMax;
  }

  void setChildMaximized(boolean b) {
    m_bChildMax = b;
    preferencesChanged();
  }

  boolean isChartTips() {
    return m_bChartTips;
  }

  void setChartTips(boolean b) {
    m_bChartTips = b;
    preferencesChanged();
  }

  boolean isShowStandardToolbar() {
    return m_bTbStandard;
  }

  void setShowStandardToolbar(boolean b) {
    m_bTbStandard = b;
    preferencesChanged();
  }

  boolean isShowFormatToolbar() {
    return m_bTbFormat;
  }

  void setShowFormatToolbar(boolean b) {
    m_bTbFormat = b;
    preferencesChanged();
  }

  boolean isShowDrawingToolbar() {
    return m_bTbDrawing;
  }

  void setShowDrawingToolbar(boolean b) {
    m_bTbDrawing = b;
    preferencesChanged();
  }

  // return TRUE if the flag: ALWAYS SHOW TABLE TOOLBAR is set
  boolean isAlwaysShowPivotToolbar() {
    return m_tbPivot == kPivotAlwayShowToolbar;
  }

  // return TRUE if the flag: IF ANY SHOW TABLE TOOLBAR is set
  boolean isShowPivotToolbarIfAny() {
    return m_tbPivot == kPivotIfAnyShowToolbar;
  }

  /**
   * For example, 7 is stored as kPivotIfAnyShowToolbar.
   */
  void setShowPivotToolbar(int tbValue) {
    switch (tbValue) {
    case kPivotDoNotShowToolbar:
    case kPivotIfAnyShowToolbar:
    case kPivotAlwayShowToolbar:
      m_tbPivot = tbValue;
      break;
    default:
      m_tbPivot = kPivotIfAnyShowToolbar;
    }
    preferencesChanged();
  }

  ToolbarPlacement getPivotFieldListPlacement() {
    return m_pivotFieldListPlacement;
  }

  ToolbarPlacement getPivotToolbarPlacement() {
    return m_pivotToolbarPlacement;
  }

  ToolbarPlacement getDrawingToolbarPlacement() {
    return m_drawingToolbarPlacement;
  }

  ToolbarPlacement getFormattingToolbarPlacement() {
    return m_formattingToolbarPlacement;
  }

  ToolbarPlacement getStandardToolbarPlacement() {
    return m_standardToolbarPlacement;
  }

  boolean isShowReportToolbar() {
    return m_bTbReport;
  }

  void setShowReportToolbar(boolean b) {
    m_bTbReport = b;
    preferencesChanged();
  }

  boolean isUTF8() {
    return m_bUTF8;
  }

  void setUTF8(boolean b) {
    m_bUTF8 = b;
    preferencesChanged();
  }

  boolean isBigEndian() {
    return m_bBigEndian;
  }

  void setBigEndian(boolean b) {
    m_bBigEndian = b;
    preferencesChanged();
  }

  /**
   * Returns the stored rectangle itself. Changing it changes the preference without notifying the
   * listener; setHelpRect replaces the reference and does notify.
   */
  Rectangle getHelpRect() {
    return m_helpRect;
  }

  void setHelpRect(Rectangle rect) {
    m_helpRect = rect;
    preferencesChanged();
  }

  Rectangle getDesignerRect() {
    return m_designerRect;
  }

  void setDesignerRect(Rectangle rect) {
    m_designerRect = rect;
    preferencesChanged();
  }

  int getRecentFileMaxCount() {
    return m_iRecentFileMaxCount;
  }

  /**
   * Counts the files currently listed, which can be fewer than getRecentFileMaxCount.
   */
  int getRecentFileCount() {
    return m_recentFiles.length;
  }

  /**
   * Returns a new array, so callers can reorder or clear it without affecting the stored list.
   */
  String[] getRecentFiles() {
    String[] retVal = new String[m_recentFiles.length];
    for (int i = 0; i < retVal.length; i++)
      retVal[i] = m_recentFiles[i];
    return retVal;
  }

  /**
   * Accepts 0 to 9; other values throw before anything changes. Lowering the limit keeps the
   * first, most recent entries. For example, [a,b,c,d] with the limit going from 4 to 2 becomes
   * [a,b]. Raising the limit leaves the list unchanged.
   */
  void setRecentFileMaxCount(int iMaxCount) throws F1Exception {
    if (iMaxCount < 0 || iMaxCount > 9) {
      throw new F1Exception((short) 2);
    }
    if (iMaxCount < m_iRecentFileMaxCount) {
      String[] arr = new String[Math.min(iMaxCount, m_recentFiles.length)];
      System.arraycopy(m_recentFiles, 0, arr, 0, arr.length);
      m_recentFiles = arr;
    }
    m_iRecentFileMaxCount = iMaxCount;
    preferencesChanged();
  }

  /**
   * With add set and the file present, the path moves to the front by removal and re-insertion.
   * Otherwise the path is only removed, which also drops a file that no longer exists. The helpers
   * each notify the listener as well, so one call can produce several notifications.
   */
  void updateRecentFileList(String path, boolean add) {
    File file = new File(path);
    boolean contains = getIndexInRecentFileList(path) != -1;
    if (add && file.exists()) {
      if (!contains) {
        addToRecentFileList(path);
      } else {
        removeFromRecentFileList(path);
        addToRecentFileList(path);
      }
    } else if (contains) {
      removeFromRecentFileList(path);
    }
    preferencesChanged();
  }

  int getRefreshAllMode() {
    return m_nRefreshAllMode;
  }

  void setRefreshAllMode(int nMode) {
    m_nRefreshAllMode = nMode;
    preferencesChanged();
  }

  boolean getValidateXML() {
    return m_bValidateXML;
  }

  void setValidateXML(boolean b) {
    m_bValidateXML = b;
    preferencesChanged();
  }

  boolean getDisplayMessagesOnErr() {
    return m_bDisplayMessagesOnErr;
  }

  void setDisplayMessagesOnErr(boolean b) {
    m_bDisplayMessagesOnErr = b;
    preferencesChanged();
  }

  void setBrowser(String a_browser) {
    m_browser = a_browser;
    preferencesChanged();
  }

  String getBrowser() {
    return m_browser;
  }

  void setHelpFilePath(String a_helpPath) {
    m_helpPath = a_helpPath;
    preferencesChanged();
  }

  String getHelpFilePath() {
    return m_helpPath;
  }

  Rectangle getMessageDlgRect() {
    return m_messageDlgRect;
  }

  void setMessageDlgRect(Rectangle rect) {
    m_messageDlgRect = rect;
    preferencesChanged();
  }

  void setLogDRML(boolean b) {
    m_bLogDRML = b;
    preferencesChanged();
  }

  boolean getLogDRML() {
    return m_bLogDRML;
  }

  void setDRMLLogOnErrOnly(boolean b) {
    m_bDRMLLogOnErrOnly = b;
    preferencesChanged();
  }

  boolean getDRMLLogOnErrOnly() {
    return m_bDRMLLogOnErrOnly;
  }

  void setXMLLogPath(String path) {
    m_xmlLogPath = path;
    preferencesChanged();
  }

  String getXMLLogPath() {
    return m_xmlLogPath;
  }

  int getExtendedState() {
    return m_nExtendedState;
  }

  void setExtendedState(int nExtendedState) {
    m_nExtendedState = nExtendedState;
    preferencesChanged();
  }

  boolean isCacheQuery() {
    return m_bCacheQuery;
  }

  void setCacheQuery(boolean b) {
    m_bCacheQuery = b;
    preferencesChanged();
  }

  /**
   * Prepends the path and drops the oldest entry when the list is already at the limit. With a
   * limit of 4, [a,b,c,d] plus e becomes [e,a,b,c], and [a,b] plus e becomes [e,a,b]. Nothing is
   * added when the limit is 0 or the file does not exist. There is no duplicate check here;
   * callers remove an existing entry first.
   */
  private void addToRecentFileList(String path) {
    boolean full = false;

    if (m_iRecentFileMaxCount > 0 && new File(path).exists()) {
      if (m_recentFiles.length == m_iRecentFileMaxCount)
        full = true;
      String[] arr = new String[m_recentFiles.length + (full ? 0 : 1)];
      arr[0] = path;
      System.arraycopy(m_recentFiles, 0, arr, 1, m_recentFiles.length - (full ? 1 : 0));
      m_recentFiles = arr;
    }
    preferencesChanged();
  }

  /**
   * Matches ignoring case and returns the first match.
   */
  private int getIndexInRecentFileList(String path) {
    for (int i = 0; i < m_recentFiles.length; i++)
      if (m_recentFiles[i].equalsIgnoreCase(path))
        return i;
    return -1;
  }

  /**
   * The path must be in the list. The new array is one shorter, and only the first
   * case-insensitive match is skipped.
   */
  private void removeFromRecentFileList(String path) {
    String[] arr = new String[m_recentFiles.length - 1];
    int index = getIndexInRecentFileList(path);
    for (int i = 0, j = 0; i < m_recentFiles.length; i++)
      if (i != index)
        arr[j++] = m_recentFiles[i];
    m_recentFiles = arr;
    preferencesChanged();
  }

  /**
   * When the settings folder is known, a location that is not an existing path is replaced by the
   * home directory. Otherwise the value is stored unchecked.
   */
  private void checkDefaultFileLocation(String defaultFileLocation) {
    if (isPathToPropertiesFileKnown()) {
      File file = new File(defaultFileLocation);
      if (!file.exists()) {
        defaultFileLocation = m_userHome;
      }
    }
    m_defaultFileLocation = defaultFileLocation;
    preferencesChanged();
  }

  /**
   * When the settings folder is known and the given path does not exist, an "xml_logs" folder
   * under the home directory is used in canonical form; that folder is not created here. If
   * canonicalization fails, the given path is kept.
   */
  private void checkDefaultLogPath(String path) {
    if (isPathToPropertiesFileKnown()) {
      File file = new File(path);
      if (!file.exists()) {
        file = new File(m_userHome, "xml_logs");
        try {
          m_xmlLogPath = file.getCanonicalPath();
        } catch (Exception e) {
          m_xmlLogPath = path;
        }
      } else {
        m_xmlLogPath = path;
      }
    } else {
      m_xmlLogPath = path;
    }
    preferencesChanged();
  }

  /**
   * Returns the union of the bounds of every screen. For example, two 1920x1080 screens side by
   * side give (0,0,3840,1080). With no screens reported, it returns a 640x480 rectangle at the
   * origin.
   */
  private static Rectangle getScreenBounds() {
    GraphicsDevice[] screenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();

    if (screenDevices == null || screenDevices.length == 0) {
      return new Rectangle(0, 0, 640, 480);
    }

    Rectangle totalBounds = screenDevices[0].getDefaultConfiguration().getBounds();

    for (int i = 1; i < screenDevices.length; i++) {
      Rectangle currentBounds = screenDevices[i].getDefaultConfiguration().getBounds();
      totalBounds = totalBounds.union(currentBounds);
    }

    return totalBounds;
  }

  private static void checkBounds(Rectangle r) {
    Rectangle screen = getScreenBounds();

    com.f1j.swing.tools.Dialog.checkBounds(r, screen);
  }

  /**
   * Reports only the default screen size, and 640x480 if the toolkit call fails. It is used only
   * to size the default windows.
   */
  private Dimension findScreenSize() {
    try {
      return Toolkit.getDefaultToolkit().getScreenSize();
    } catch (Throwable throwable) {
      return new Dimension(640, 480);
    }
  }

  private boolean isPathToPropertiesFileKnown() {
    return (m_userHome != null && m_filePath != null);
  }

  /**
   * Window defaults are fractions of the screen. On a 1920x1080 screen, the width is 65% = 1248;
   * the height starts at that width, is capped at 1080 and then reduced to 75% = 810; the position
   * is (192,108). The help window gets (384,216,1152,648). With the 640x480 fallback, the designer
   * window becomes (64,48,416,312).
   */
  private void setDefaults() {
    // defaults
    m_iUndoLimit = 3;
    m_bChartTips = true;
    m_bChildMax = true;
    m_bTbStandard = true;
    m_bTbFormat = true;
    m_bTbDrawing = true;
    m_lookAndFeel = UIManager.getSystemLookAndFeelClassName();
    Dimension rect = findScreenSize();
    int w = rect.width;
    int h = rect.height;
    int dw = w * 65 / 100;      // 65 percent of the screen width
    int dh = dw;                // start from the default width
    if (dh > h) dh = h;         // if the height of the screen is too small then limit the default height to the
    // height of the screen
    dh = dh * 75 / 100;         // 75 percent of what ever was selected
    m_designerRect = new Rectangle(w * 10 / 100, h * 10 / 100, dw, dh);
    m_helpRect = new Rectangle(w * 20 / 100, h * 20 / 100, w * 60 / 100, h * 60 / 100);
    // This later assignment leaves chart tips off by default.
    m_bChartTips = false;
    m_lcidUI = Locale.getDefault();
    m_iRecentFileMaxCount = 4;
    m_recentFiles = new String[0];
    // Passed through checkDefaultFileLocation so that, once the folder is known, the home
    // directory replaces a location that does not exist.
    checkDefaultFileLocation("");
    m_bUTF8 = false;
    m_bBigEndian = true;
    m_nRefreshAllMode = 2;
    m_bValidateXML = true; // validate by default
    m_bDisplayMessagesOnErr = true; // enabled by default
    m_bLogDRML = true;
    m_messageDlgRect = new Rectangle(0, 0, 0, 0); // an empty rectangle as the default
    m_bDRMLLogOnErrOnly = true;
    checkDefaultLogPath("");
    m_browser = "";
    m_helpPath = "";
    m_callbackDir = "";
    m_callbackClass = "";
    m_bTbReport = true;
    m_bCreateVTF = true;
    m_bShowFlatHeaders = true;
    m_bCacheQuery = true;
    m_eDigitSubstitution = 2;
    m_nExtendedState = JFrame.NORMAL;

    // the default mode is to display any pivot table toolbar.
    m_tbPivot = kPivotIfAnyShowToolbar;
    // by default show the field list
    m_bPivotFieldList = true;
    m_allowPivotSelections = false;

    // The default placements use a docked position of Integer.MAX_VALUE; the fallback in
    // readToolbarPlacement uses -1.
    m_pivotFieldListPlacement = new ToolbarPlacement(-1, -1, -1, -1, -1, (short) 3, Integer.MAX_VALUE, true);
    m_pivotToolbarPlacement = new ToolbarPlacement(-1, -1, -1, -1, -1, (short) 1, Integer.MAX_VALUE, false);
    m_drawingToolbarPlacement = new ToolbarPlacement(-1, -1, -1, -1, -1, (short) 1, Integer.MAX_VALUE, true);
    m_formattingToolbarPlacement = new ToolbarPlacement(-1, -1, -1, -1, -1, (short) 0, Integer.MAX_VALUE, true);
    m_standardToolbarPlacement = new ToolbarPlacement(-1, -1, -1, -1, -1, (short) 0, Integer.MAX_VALUE, true);

    m_VTFParamVer = 3; // default parameter version to parameter version 3
    preferencesChanged();
  }

  /**
   * Uses only the first value after the key; Boolean.valueOf is true only for "true" in any letter
   * case.
   */
  private boolean readBool(String key, String value) throws Throwable {
    return Boolean.valueOf(getValues(key, value)[0]).booleanValue();
  }

  /**
   * Legacy variant: copies the first four numbers into the existing rectangle, then adjusts it
   * against the combined screen area through checkBounds.
   */
  private void readBounds(String key, String value, Rectangle target) throws Throwable {
    int[] arr = readIntArray(key, value);
    target.setBounds(arr[0], arr[1], arr[2], arr[3]);
    checkBounds(target);
  }

  private int readInt(String key, String value) throws Throwable {
    return Integer.valueOf(getValues(key, value)[0]).intValue();
  }

  private int[] readIntArray(String key, String value) throws Throwable {
    String[] arr = getValues(key, value);
    int[] retVal = new int[arr.length];
    for (int i = 0; i < arr.length; i++)
      retVal[i] = Integer.valueOf(arr[i]).intValue();
    return retVal;
  }

  /**
   * Adds the stored paths from last to first because each add prepends. Stored "a;b;c" therefore
   * goes c, then b, then a, leaving [a,b,c] in the stored order. Missing files and entries beyond
   * the limit are skipped.
   */
  private void oldReadRecentFiles(String value) throws Throwable {
    String[] arr = readStringArray(kRecentFiles, value);
    for (int i = arr.length; i-- > 0;)
      addToRecentFileList(arr[i]);
  }

  private String readString(String key, String value) throws Throwable {
    return getValues(key, value)[0];
  }

  private String[] readStringArray(String key, String value) throws Throwable {
    return getValues(key, value);
  }

  /**
   * Current-format variant of the legacy readBounds. For example, "192;108;1248;810" sets x=192,
   * y=108, width=1248 and height=810.
   */
  private void readBounds(String values, Rectangle target) {
    int[] arr = parseIntArray(values);
    target.setBounds(arr[0], arr[1], arr[2], arr[3]);
    checkBounds(target);
  }

  /**
   * A non-empty value needs eight numbers in the order writeToolbarPlacement uses; fewer throws.
   * Any non-zero eighth number means docked. A parsed placement is then checked against the
   * combined screen area.
   */
  private ToolbarPlacement readToolbarPlacement(String placement, short defaultSide, boolean defaultDock) {
    if (placement != null && placement.length() != 0) {
      int[] arr = parseIntArray(placement);
      ToolbarPlacement tbPlacement = new ToolbarPlacement(arr[0], arr[1], arr[2], arr[3], arr[4], (short) arr[5], arr[6], arr[7] != 0);

      tbPlacement.checkBounds(getScreenBounds());
      return tbPlacement;
    } else {
      return new ToolbarPlacement(-1, -1, -1, -1, -1, defaultSide, -1, defaultDock);
    }
  }

  /**
   * A token that is not an integer makes Integer.valueOf throw, which ends the caller's load.
   */
  private int[] parseIntArray(String values) {
    String[] arr = parseStringArray(values);

    int[] retVal = new int[arr.length];
    for (int i = 0; i < arr.length; i++)
      retVal[i] = Integer.valueOf(arr[i]).intValue();
    return retVal;
  }

  /**
   * Same reverse-order rebuild as oldReadRecentFiles, reading from the current format's value
   * string.
   */
  private void readRecentFiles(String values) {
    String[] arr = parseStringArray(values);
    for (int i = arr.length; i-- > 0;)
      addToRecentFileList(arr[i]);
  }

  private String[] parseStringArray(String values) {
    return tokenize(values);
  }

  /**
   * For example, (192,108,1248,810) is saved as "192;108;1248;810", which readBounds parses back.
   */
  private void writeBounds(Properties prop, String key, Rectangle bounds) {
    int[] arr = new int[4];
    arr[0] = bounds.x;
    arr[1] = bounds.y;
    arr[2] = bounds.width;
    arr[3] = bounds.height;
    writeIntArray(prop, key, arr);
  }

  private void writeToolbarPlacement(Properties prop, String key, ToolbarPlacement placement) {
    int[] arr = new int[8];
    arr[0] = placement.m_x;
    arr[1] = placement.m_y;
    arr[2] = placement.m_cx;
    arr[3] = placement.m_cy;
    arr[4] = placement.m_cxDocked;
    arr[5] = placement.m_eDockedSide;
    arr[6] = placement.m_nDockedPosition;
    arr[7] = placement.m_bDocked ? 1 : 0;

    writeIntArray(prop, key, arr);
  }

  private void writeIntArray(Properties prop, String key, int[] arr) {
    String[] aux = new String[arr.length];
    for (int i = 0; i < arr.length; i++)
      aux[i] = String.valueOf(arr[i]);
    writeStringArray(prop, key, aux);
  }

  private void writeStringArray(Properties prop, String key, String[] arr) {
    put(prop, key, tokenize(arr));
  }

  // return the ';'-separated values between "key=" and the end of that line
  private String[] getValues(String key, String str) throws Throwable {
    // Matches the first place the key text occurs anywhere, even inside another key or a value. If
    // the key is absent, indexOf returns -1, the '=' search then starts at 0, and the -1 check
    // throws. The value runs up to the next newline, so a final line without one also throws. For
    // example, "UndoLimit=3\n" gives ["3"].
    int iKeyIndx = str.indexOf(key);
    int iEqual = str.indexOf("=", iKeyIndx);
    int iEnter = str.indexOf("\n", iEqual);
    if (iKeyIndx == -1 || iEqual == -1 || iEnter == -1)
      throw new Throwable();
    return tokenize(str.substring(iEqual + 1, iEnter));
  }

  /**
   * StringTokenizer skips empty tokens, so "a;;b" gives [a,b] and an empty string gives an empty
   * array.
   */
  private String[] tokenize(String str) {
    StringTokenizer st = new StringTokenizer(str, ";");
    int num = st.countTokens();
    String[] ret = new String[num];
    for (int i = 0; i < num; i++)
      ret[i] = st.nextToken();
    return ret;
  }

  /**
   * Joins with ';' and no trailing separator: [a,b,c] gives "a;b;c". Null or an empty array gives
   * "".
   */
  private String tokenize(String[] str) {
    String retVal = "";
    if (str != null) {
      for (int i = 0; i < str.length; i++) {
        if (i == 0)
          retVal = str[i];
        else
          retVal = retVal + str[i];
        if (i < str.length - 1)
          retVal += ";";
      }
    }
    return retVal;
  }

  /**
   * Only events from the registered pivot preferences update the two pivot flags, but every event
   * notifies the listener.
   */
  public void onChanged(ChangeListener.Event event, Object value) {
    if (event.getSource() == m_pivotPrefs) {
      m_bPivotFieldList = m_pivotPrefs.isShowingFieldList();
      m_allowPivotSelections = m_pivotPrefs.isSelectionEnabled();
    }

    preferencesChanged();
  }
}
