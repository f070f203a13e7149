package com.f1j.swing.ui.ss.report;

import com.f1j.deploy.FolderModel;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.Label;
import com.f1j.util.StringHelpers;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTextField;

/** Dialog for creating a folder or renaming an existing folder
 *
 */
class DeployReportBrowserCreateRenameDlg extends DeployReportDlgBase {

  /** edit box for the new/changed folder name */
  private JTextField m_edtName;
  /** label field for the complete path of the selected folder */
  private Label m_lblFolder;
  /** boolean to use this dialog for creating a folder */
  private boolean m_bCreate;
  /** reference to the current folder */
  private FolderModel.Folder m_folder;

  /** array to store the paths of the created folders */
  private String[] m_strPaths = null; 

  /** Constructor for creating or renaming folders
   * @param component reference
   * @param book SpreadSheet
   * @param folder Folder object
   * @param bCreate boolean to set the dialog for create or rename
   */
  DeployReportBrowserCreateRenameDlg( Component component, JBook book,
                                      FolderModel.Folder folder, boolean bCreate ) {
    // The first id is passed as given; the second is chosen by whether the dialog creates or
    // renames.
    super( component, book, Resources.rscDeployReportBrowserCreateDlg,
        bCreate == true ? Resources.rscDeployReportBrowserCreateDlg : Resources.rscDeployReportBrowserRenameDlg );
    m_folder = folder;
    m_bCreate = bCreate;
  }

  /** initializes the dialog´s layout
   */
  protected void initLayout() {
    super.initLayout();
    m_lblFolder = getLabel( Resources.lblFolder2 );
    m_edtName = getJTextField( 1073872954 );
    m_edtName.requestFocus();
    m_edtName.selectAll();
  }

  /** initializes the dialog´s fields dependend on the selected folder
   */
  public void init() {
    m_lblFolder.setText( m_folder.getCompleteName() );
    // A new folder starts with an empty name; a rename starts with the current name, selected for
    // overtyping.
    String str = m_bCreate ? "" : m_folder.getFolderName();
    m_edtName.setText( str );
    m_edtName.requestFocus();
    m_edtName.selectAll();
  }

  protected JComponent getFocusControl() {
    return m_edtName;
  }

  /** Sets the new name for the folder
   * @throws Throwable generic exception
   */
  public void set() throws Throwable {
    String str = TabDialog.getText( m_edtName );
    if ( str == null ) {
      throw new DialogDataException(
      m_edtName,
      Resources.class,
      Resources.rscFolderNameEmpty );
    } else {
      // The name is rejected both before and after this cleanup, so a name that reduces to nothing
      // also fails.
      str = DeployReportBrowserDlg.remove( str );
      if ( StringHelpers.isNullOrEmpty( str, true ) ) {
        throw new DialogDataException(
        m_edtName,
        Resources.class,
        Resources.rscFolderNameEmpty );
      }
    }
    // The text may hold several path segments; a single empty segment means no usable name.
    m_strPaths = DeployReportBrowserDlg.getPathStrings( str, ""); //$NON-NLS-1$
    if ( m_strPaths.length == 1 && StringHelpers.isNullOrEmpty( m_strPaths[ 0 ] ) ) {
      throw new DialogDataException(
        m_edtName,
        Resources.class,
        Resources.rscFolderNameEmpty );
    }
    if ( m_strPaths != null ) {
      if ( m_bCreate ) {
        // When creating, each non-empty segment is looked up or added under the previous one, so
        // existing folders are reused and only missing levels are made.
        FolderModel.Folder current = m_folder;
        for ( int i = 0; i < m_strPaths.length; i++ ) {
          if ( !StringHelpers.isNullOrEmpty( m_strPaths[ i ] ) ) {
            if ( current.findChild( m_strPaths[ i ] ) == null ) {
              current.addChild( m_strPaths[ i ] );
            }
            current = current.findChild( m_strPaths[ i ] );
          }
        }
      } else {
        // A rename accepts exactly one segment.
        if ( m_strPaths.length > 1 ) {
          throw new DialogDataException(
              m_edtName,
              Resources.class,
              Resources.rscCanOnlyRenameOneFolder );
        }
        m_folder.rename( m_strPaths[ 0 ] );
      }
    }
  }

  /** getter for the created/changed folder paths
   * @return String[] array of paths
   */
  String[] getPaths() {
    // A canceled dialog reports no paths even if set() stored some.
    return wasCanceled() ? null : m_strPaths;
  }

}
