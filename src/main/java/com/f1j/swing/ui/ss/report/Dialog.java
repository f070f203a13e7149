package com.f1j.swing.ui.ss.report;

import com.f1j.mvc.Adapter;
import com.f1j.ss.BookModel;
import com.f1j.ss.UndoableEdit;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.FileChooser;
import com.f1j.swing.tools.FileFilter;
import com.f1j.util.F1Exception;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.io.File;

/**
 * Report dialog base that ties a dialog to a JBook, keeps the book marked active while the dialog
 * is in use and creates undo edits under the dialog lock.
 */
public abstract class Dialog extends com.f1j.swing.tools.Dialog {

  private JBook m_jBook;
  private BookModel m_bookModel;

  /**
   * Constructor.
   */
  Dialog(JBook book, int idd) {
    // The book itself also serves as the focus component.
    this(book, book, idd);
  }

  /**
   * Constructor that allows setting of a separate alternative dialog ID.
   */
  Dialog(JBook book, int idd, int nIddMotif) {
    this(book, book, idd, nIddMotif);
  }

  /**
   * Constructor.
   */
  Dialog(Component focus, JBook book, int idd) {
    // Uses the same dialog ID for the alternative layout.
    this(focus, book, idd, idd);
  }

  /**
   * Constructor.
   */
  Dialog(Component focus, JBook book, int idd, int nIddMotif) {
    // The adapter constructor runs first, when m_jBook is still null, so its childIsActive call
    // does nothing; activation then happens on windowActivated.
    this(focus, book.getAdapter(), idd, nIddMotif);
    m_jBook = book;
    m_bookModel = m_jBook;
  }

  /**
   * Constructor.
   */
  Dialog(Component focus, Adapter parent, int idd, int nIddMotif) {
    super(focus, parent, null, Resources.lockAndGetResources(parent.getGroup()), true, idd, nIddMotif);
    childIsActive();
  }

  public void windowActivated(WindowEvent evt) {
    childIsActive();
  }

  public void windowClosed(WindowEvent evt) {
    super.windowClosed(evt);
    // References are cleared on close, so the undo helpers and getJBook must not be used after the
    // window closes.
    m_jBook = null;
    m_bookModel = null;
  }

  /**
   * Throws a F1Exception.
   */
  void throwException(short errorCode) throws F1Exception { throw new F1Exception(errorCode); }

  /**
   * Creates an undoable edit of type sheet specific to the given string ID.
   *
   * @param strEditID string ID of the edit to describe.
   */
  UndoableEdit createUndoableSheetEdit(int strEditID)  {

    // Returns null when no undo edit is wanted; callers must accept null.
    if (wantsUndoableEdit()) {
      getLock();
      try {
        // The book's view is read under the dialog lock.
        return UndoableEdit.getSheetEdit(m_jBook.getSSView(), getImplString(strEditID));
      } finally {
        releaseLock();
      }
    }
    return null;
  }

  /**
   * Creates an undoable edit for a region specific to the given string ID.
   * The edit covers the full sheet.
   *
   * @param strEditID string ID of the edit to describe.
   *
   */
  UndoableEdit createUndoableRegionEdit(int strEditID)  {

    if (wantsUndoableEdit()) {
      getLock();
      try {
        // Builds the same whole-sheet edit as createUndoableSheetEdit; only the caller's intent
        // differs.
        return UndoableEdit.getSheetEdit(m_jBook.getSSView(), getImplString(strEditID));
      } finally {
        releaseLock();
      }
    }
    return null;
  }

  private void childIsActive() {

    if (m_jBook != null) {
      getLock();
      try {
        m_jBook.childIsActive();
      } finally {
        releaseLock();
      }
    }
  }

  /**
   * Creates an undoable sheet edit described by the dialog title.
   */
  UndoableEdit createUndoableEdit() {

    if (wantsUndoableEdit()) {
      getLock();
      try {
        // The current dialog title becomes the edit's description.
        return UndoableEdit.getSheetEdit(m_jBook.getSSView(), getTitle());
      } finally {
        releaseLock();
      }
    }
    return null;
  }
  
  /**
   * @return the bookModel
   */
  protected BookModel getBookModel() {
    return m_bookModel;
  }

  public JBook getJBook() {
    return m_jBook;
  }

  /********************************************************************** Browse **********************************************************************/

  private String m_defaultFilePath = null;
  private FileChooser m_fileChooser;

  /**
   * Returns the default path, used when a file must be opened / saved and
   * text fields to specify the path are empty.
   */
  protected String getDefaultFilePath() {
    return m_defaultFilePath;
  }

  public void setDefaultFilePath(String aPath) {
    m_defaultFilePath = aPath;
  }

  /**
   * Opens a file dialog in order to select a file to be opened or saved.
   *
   * @param text initial contents of the text field from which the browse was invoked.
   * @param aFilters file filters supported by this dialog.
   * @param aIndex index of the filter to select initially.
   * @return selected filename, if a file has been selected; otherwise the given text.
   */
  protected String browse(String text, FileFilter[] aFilters, int aIndex) {

    String result = text;

    if (m_fileChooser == null) {
      // Filters are added only when the chooser is first created; later calls keep the first
      // filter list, so aIndex must index that list.
      m_fileChooser = new FileChooser(getToolsResources().m_lcidUI, null, false);
      for (int i = 0; i < aFilters.length; i++)
        m_fileChooser.addFilter(aFilters[i]);
    }
    m_fileChooser.setSelectedFilterType(aFilters[aIndex].getType());

    // start at the location given by the text
    if (text.length() > 0) {
      // The text is used as a directory to start from; the previous selection is cleared.
      File file = new File(text);
      m_fileChooser.setCurrentDirectory(file);
      m_fileChooser.setSelectedFile(null);
    }
    else // use the default file path if no entry in the text fields exist
      if (m_defaultFilePath != null) {
        File file = new File(m_defaultFilePath);
        m_fileChooser.setCurrentDirectory(file);
        m_fileChooser.setSelectedFile(null);
      }
    m_fileChooser.rescanCurrentDirectory();

    // A return of 0 means a file was approved; any other result keeps the given text.
    if (m_fileChooser.showOpenDialog(this) == 0) {
      m_fileChooser.cancelSelection();
      // The path is read after cancelSelection, so the chosen file is still available at this
      // point.
      result = m_fileChooser.getSelectedFile().getPath();
    }

    return result;
  }

  /**
   * Creates a file filter for save / open file dialogs.
   *
   * @param extension extension that is accepted by the dialog.
   * @param description description to display for the current type.
   * @param type unique identifier for the type of which the filter was added to a FileChooser.
   */
  static FileFilter createFilter(String extension, String description, short type) {

    return new FileFilter(extension, description, type);
  }

  /**
   * Creates a file filter for save / open file dialogs.
   *
   * @param extensions extensions that are accepted by the dialog.
   * @param description description to display for the current type.
   * @param type unique identifier for the type of which the filter was added to a FileChooser.
   */
  protected static FileFilter createFilter(String[] extensions, String description, short type) {

    return new FileFilter(extensions, description, type);
  }

  /**
   * Creates a file filter for save/open file dialogs.
   *
   * @param extension Extension which is accepted by the dialog.
   * @param nID a resource identifier for a localized description of the file type.
   * @param type Unique identifier for the type of which the filter was added to a FileChooser.
   */
  protected FileFilter createFilter(String extension, int nID, short type) {

    return createFilter(extension, getToolsString(nID), type);
  }

  /**
   * Creates a file filter for save/open file dialogs.
   *
   * @param extensions Extensions which are accepted by the dialog.
   * @param nID a resource identifier for a localized description of the file type.
   * @param type Unique identifier for the type of which the filter was added to a FileChooser.
   */
  protected FileFilter createFilter(String[] extensions, int nID, short type) {

    return createFilter(extensions, getToolsString(nID), type);
  }
}
