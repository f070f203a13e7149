/*
 * Runs the designer's file dialogs and classifies numeric file type codes. getFile builds one open
 * chooser and one save chooser with their filter lists on first use, shows the one requested and
 * returns the picked file or null. m_currentDirectory carries the last accepted folder between
 * calls, and m_lastFile preselects a file when opening. clearChoosers drops both choosers, so the
 * next getFile rebuilds them and resets the folder to the default location from preferences.
 * getPictureFile builds a fresh image chooser on every call and keeps its own folder in
 * m_picDirectory, while the static predicates only inspect the code they are given.
 */
package com.f1j.swing.designer;

import com.f1j.ss.Constants;
import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.tools.FileChooser;
import com.f1j.swing.tools.FileFilter;
import com.f1j.util.F1Exception;
import com.f1j.util.Obj;

import java.io.File;

/* Helper class for file related operations

*/

class FileHelper implements Constants
{
	private Designer m_designer;
	private FileChooser m_openChooser;
	private FileChooser m_saveChooser;

	private File m_currentDirectory;
	/**
	 * Preselected in the open dialog; stays null until setLastFile is called.
	 */
	private File m_lastFile = null;

	/**
	 * Set while getFile runs, so a nested call returns null at once instead of showing a second
	 * dialog.
	 */
	private boolean 	m_bGettingFile;
	private Resources m_rsc;

	// FileTypes

	static final short eFileHTML = 101;
	static final short eFileHTMLDataOnly = 102;
	static final short eFileAllFiles = 103;
	static final short eFileAllWorkbooks = 104;

	FileHelper(Designer designer)
	{
		m_designer = designer;
		m_rsc = Resources.getResources(m_designer.getGroup());
	}
	/**
	 * Both choosers are rebuilt together on the next getFile, because its creation test looks only
	 * at the open chooser.
	 */
	void clearChoosers()
	{
		m_saveChooser = null;
		m_openChooser = null;
	}

	/**
	 * Returns null when a call is already in progress, when the dialog is not accepted, or when
	 * anything throws; errors are reported through the designer and not propagated. bOpen picks
	 * the open chooser, otherwise the save chooser.
	 */
	File getFile(boolean bOpen)
	{
		File ret = null;
		if (!m_bGettingFile)
		{
			// Guard against reentry
			m_bGettingFile = true;

			try
			{
				m_designer.childIsActive();

                if (m_openChooser == null)
                {
					// Create choosers if necessary
					FileFilter vtsFilter =new FileFilter("vts", getRscString(Resources.rscFilterF1Workbook), (short) 17);
					FileFilter xlsFilter =new FileFilter("xls", getRscString(Resources.rscFilterExcelWorkbook), (short) 11);
					FileFilter xlsSaveFilter =new FileFilter("xls", getRscString(Resources.rscFilterExcel97_2kWorkbook), (short) 11);
					FileFilter txtFilter =new FileFilter("txt", getRscString(Resources.rscFilterTabbedText), (short) 3);
					FileFilter txtSaveFilter =new FileFilter("txt", getRscString(Resources.rscFilterTabbedTextValues), (short) 6);
                    FileFilter txtOtherFilter = new FileFilter("txt", getRscString(Resources.rscFilterUnicodeText), (short) 15);
                    FileFilter txtExtraFilter = new FileFilter("txt", getRscString(Resources.rscFilterUnicodeTextValues), (short) 16);

					String [] htmlExts = new String[] {"htm", "html"};

					FileFilter htmlFilter =new FileFilter(htmlExts, getRscString(Resources.rscFilterHtml), eFileHTML);
					FileFilter htmlDataFilter =new FileFilter(htmlExts, getRscString(Resources.rscFilterHtmlData), eFileHTMLDataOnly);

					// All files filter
					FileFilter allFilter =new FileFilter("*", getRscString(Resources.rscFilterAllFiles), eFileAllFiles);

					// All workbook files filter
					FileFilter allWorkbooksFilter =new FileFilter(new String [] {"vts", "xls"}, getRscString(Resources.rscFilterAllWorkbooks), eFileAllWorkbooks);

					// Only assigned here when the choosers are built; later calls keep whatever
					// folder the last accepted dialog was in.
					m_currentDirectory = getDefaultDirectory();

					// open chooser
					m_openChooser = new FileChooser(m_designer.getGroup().getUILocale(), null, false);
					
					m_openChooser.addFilter(allWorkbooksFilter);
					m_openChooser.addFilter(vtsFilter);
					m_openChooser.addFilter(xlsFilter);
					m_openChooser.addFilter(txtFilter);
					m_openChooser.addFilter(txtOtherFilter);
					m_openChooser.addFilter(allFilter);

					// Opens with the combined vts and xls filter selected.
					m_openChooser.setSelectedFilterType(eFileAllWorkbooks);
					m_openChooser.invalidate();

					// save chooser
					m_saveChooser = new FileChooser(m_designer.getGroup().getUILocale(), null, true);
					m_saveChooser.addFilter(vtsFilter);
					m_saveChooser.addFilter(xlsSaveFilter);
					m_saveChooser.addFilter(txtFilter);
					m_saveChooser.addFilter(txtSaveFilter);
					m_saveChooser.addFilter(txtOtherFilter);
					m_saveChooser.addFilter(txtExtraFilter);
					m_saveChooser.addFilter(htmlFilter);
					m_saveChooser.addFilter(htmlDataFilter);

					// Type 17 is the one carried by the vts filter, so that filter is the save
					// default until an active child's own type replaces it.
					m_saveChooser.setSelectedFilterType((short) 17);
					m_saveChooser.invalidate();
                }
                if (!bOpen)
                {
                    // Get the active child
                    ChildFrame child = m_designer.getChildActivated();
                    // Set current directory
                    if (m_currentDirectory.exists())
                        m_saveChooser.setCurrentDirectory(m_currentDirectory);
                    // With an active child, the filter follows the child's stored file type and
                    // the book name is proposed as the file name.
                    if (child != null)
                    {
                        // Select correct extension based on file type of child.
                        m_saveChooser.setSelectedFilterType(child.getCommandHandlerSS().m_wp.getFileType());
                        // Get name for active window and convert to File type.
                        File f = new File(child.bookName());
                        m_saveChooser.setSelectedFileAndCheckExtension(f);
                    }

					m_saveChooser.rescanCurrentDirectory();

					// Display if needed
					if (m_saveChooser.showSaveDialog(m_designer) == 0)
					{
						// A result of 0 counts as acceptance; only then is the folder remembered
						// and a file returned, so cancelling leaves both unchanged.
						m_currentDirectory = m_saveChooser.getCurrentDirectory();
						m_saveChooser.cancelSelection();
						ret = m_saveChooser.getSelectedFileWithExtension();
					}
                }
				else
				{
					// Set current directory
					if (m_currentDirectory.exists())
						m_openChooser.setCurrentDirectory(m_currentDirectory);

					m_openChooser.setSelectedFile(m_lastFile);
					m_openChooser.rescanCurrentDirectory();

					// Display if needed
					if (m_openChooser.showOpenDialog(m_designer) == 0)
					{
						m_currentDirectory = m_openChooser.getCurrentDirectory();
						m_openChooser.cancelSelection();
						ret = m_openChooser.getSelectedFile();
					}
				}
            }
            catch (Throwable t)
            {
				m_designer.showMessageAndError(getRscString(Resources.rscMsgFileError), t);
            }
			finally
			{
				// Cleared even after a failure, so later calls are not locked out.
				m_bGettingFile = false;
			}
        }
		return ret;
	}

    FileChooser getChooser(boolean bSave)
    {
        return bSave? m_saveChooser : m_openChooser;
    }

    /**
     * Falls back to the preference default on first use, so it returns a folder even before any
     * dialog has been shown.
     */
    File getCurrentDirectory()
    {
        if (m_currentDirectory == null)
            m_currentDirectory = getDefaultDirectory();
        return m_currentDirectory;
    }

    /**
     * Builds a new File from the stored path on each call; the path need not exist, which is why
     * callers test exists before using it.
     */
    File getDefaultDirectory()
    {
        String path = Designer.getPreferences().getDefaultFileLocation();
        return new File(path);
    }

	// FileType utilities
	static boolean isPreviousF1FileType(short fileType)
	{
		// Any code below 17 counts; for example 13 returns true and 17 returns false.
		return fileType < 17;
	}
	
	static boolean isF1FileType(short fileType)
	{
		// Returns true for supported native F1Book file types
		return (   (fileType == 5)
				 ||(fileType == 12)
				 ||(fileType == 13)
				 ||(fileType == 17)
				 );
	}

	/**
	 * Accepts the four native codes plus 4, 11 and 14; for example 11 is false in isF1FileType but
	 * true here.
	 */
	static boolean isSpreadsheetFileType(short fileType)
	{
		// Returns true for supported F1Book file types
		return (   isF1FileType(fileType)
				 ||(fileType == 4)
				 ||(fileType == 11)
				 ||(fileType == 14)
				 );
	}
	
	/**
	 * Everything isSpreadsheetFileType accepts except 17, so 13 yields true and 17 yields false.
	 */
	static boolean isForeignSpreadsheetFileType(short fileType)
	{
		// Returns true for foreign Spreadsheet file types
		return isSpreadsheetFileType(fileType) && (fileType != 17);
	}
	
	/**
	 * Codes 13 and 17 only; both are also native types under isF1FileType.
	 */
	static boolean isVTFCompatibleFileType(short fileType)
	{
		// Returns true for file types that are fully compatible with
		// the VTF format without any degradation
		return (   (fileType == 13)
				 ||(fileType == 17)
				 );
	}
	
	/**
	 * Throws a bad-argument exception before anything is stored when the folder does not exist; on
	 * success both the preference and the folder used by the next file dialog change.
	 */
	void setDefaultFileLocation(String locationPath) throws F1Exception
	{
		File dir = new File(locationPath);
		if (!dir.exists())
			Obj.throwF1BadArgument();

		Designer.getPreferences().setDefaultFileLocation(locationPath);
		m_currentDirectory = dir;
	}

	void setLastFile(File lastFile)	{m_lastFile = lastFile;}

	private String getRscString(int ID) {return m_rsc.getString(ID);}

    /**
     * Returns the picked image file, or null if the dialog is not accepted; unlike getFile it has
     * no reentry guard and does not catch errors.
     */
    File getPictureFile()
    {
        FileFilter allFilter = new FileFilter("*", getRscString(Resources.rscFilterAllFiles));
        FileFilter picFilter = new FileFilter(
            new String[]{"jpg", "jpeg", "jfif", "jpe", "png", "bmp", "dib", "gif"},
            getRscString(Resources.rscFilterAllPictures));
        FileFilter jpegFilter = new FileFilter(new String[] {"jpg", "jpeg", "jfif", "jpe"}, getRscString(Resources.rscFilterJPEG));
        FileFilter pngFilter = new FileFilter("png", getRscString(Resources.rscFilterPNG));
        FileFilter bmpFilter = new FileFilter(new String[] {"bmp", "dib"}, getRscString(Resources.rscFilterBMP));
        FileFilter gifFilter = new FileFilter("gif", getRscString(Resources.rscFilterGIF));

        FileChooser picChooser = new FileChooser(m_designer.getGroup().getUILocale(), null, getRscString(Resources.rscInsertPictureTitle));
        picChooser.addFilter(allFilter);
        picChooser.addFilter(picFilter);
        picChooser.addFilter(jpegFilter);
        picChooser.addFilter(pngFilter);
        picChooser.addFilter(bmpFilter);
        picChooser.addFilter(gifFilter);
        // The combined image filter starts selected, although the all-files filter is listed
        // first.
        picChooser.setFileFilter(picFilter);

        // Starts from the preference default on first use and later from the folder of the last
        // accepted picture dialog, independent of m_currentDirectory.
        if (m_picDirectory == null)
            m_picDirectory = getDefaultDirectory();
        if (m_picDirectory.exists())
            picChooser.setCurrentDirectory(m_picDirectory);

        if (picChooser.showOpenDialog(m_designer) == 0)
        {
            m_picDirectory = picChooser.getCurrentDirectory();
            return picChooser.getSelectedFile();
        }
        else
            return null;
    }

    /**
     * Folder remembered between picture dialogs; null until the first getPictureFile call.
     */
    private File m_picDirectory;
}
