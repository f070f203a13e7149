/*
 * Runs designer-level menu and toolbar commands for a multi-window spreadsheet designer and
 * reports each command's enabled, visible, checked and text state. onCommand carries out a command
 * by ID, and updateCommandUI fills in a CommandUI. Both return false for IDs they don't handle, so
 * the caller can pass them to another handler. Window commands arrange the desktop's child frames
 * by cascading, grid tiling or strip tiling. File commands go through checkAndRead, which either
 * reuses a frame that already has the file or calls read to load it, prompting for passwords
 * before a child frame is created. All shared state lives in the Designer: its frames, undo
 * manager, file helper, resources and the static preferences.
 */
package com.f1j.swing.designer;

import com.f1j.data.DataQueryCollection;
import com.f1j.data.DataSourceCollection;
import com.f1j.data.query.DataQuery;
import com.f1j.data.source.Source;
import com.f1j.ss.ReadParams;
import com.f1j.ss.ReadResults;
import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.CommandUI;
import com.f1j.swing.tools.PasswordDlg;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.RscBase;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.File;
import java.util.Vector;

/**
 * Keeps no state of its own beyond the designer; every query and action is delegated to it.
 */
public class CommandDesigner {
	
	private Designer m_designer;

	CommandDesigner(Designer d) {		
		m_designer = d;
	}

	/**
	* executes the designer level command <code>nID</code>;
	* returns false if the command is not handled here.
	*/
	boolean onCommand(int nID, int nIndex, Component invoker)
	{
		// r stays true for each handled case even when that case throws, because the catch shows
		// the exception message instead of passing it on.
		boolean r = true;

		try {
		
		switch (nID) {
		
		case Resources.cmdFileNew:
			m_designer.clearMessages();
			m_designer.createChild(null, null, null, null);
			break;

		case Resources.cmdFileOpen:
			open();
			break;

		case Resources.cmdMinimize:
			// These three cases expect an active child frame; updateCommandUI only enables them
			// when there is an active frame and it is maximized.
			getChildActivated().setIcon(true);
			break;

		case Resources.cmdRestore:
			getChildActivated().setMaximum(false);
			break;
			
		case Resources.cmdClose:
			ChildFrame cf = getChildActivated();
			cf.close();
			break;
		
		case Resources.cmdRecentFileList:
			// nIndex is the menu position, which updateCommandUI only makes visible below
			// getRecentFileCount; a failed read shows an error message.
			checkAndRead(preferences().getRecentFiles()[nIndex], (short)17, true);
			break;
			
		case Resources.cmdFileExit:
			m_designer.dispose();
			break;
			
		case Resources.cmdViewStandard:
			Preferences pn = preferences();
			pn.setShowStandardToolbar(!pn.isShowStandardToolbar());
			break;
			
		case Resources.cmdViewFormatting:
			Preferences pf = preferences();
			pf.setShowFormatToolbar(!pf.isShowFormatToolbar());
			break;

		case Resources.cmdViewDrawing:
			Preferences pd = preferences();
			pd.setShowDrawingToolbar(!pd.isShowDrawingToolbar());
			break;

		// Receiving a toolbar's own resource ID only hides that toolbar, while the view commands
		// above toggle it.
		case Resources.rscStandardToolbar:
			preferences().setShowStandardToolbar(false);
			break;

		case Resources.rscFormattingToolbar:
			preferences().setShowFormatToolbar(false);
			break;
			
		case Resources.rscDrawingToolbar:
			preferences().setShowDrawingToolbar(false);
			break;

		case Resources.cmdEditUndo:
			undoManager().undo();
			break;

		case Resources.cmdEditRedo:
			undoManager().redo();
			break;

		case Resources.cmdViewMessages:
			m_designer.viewMessages();
			break;

		case Resources.cmdNewWindow:

			// The clone of the active book gets the active frame's read results, write params and
			// save password, so the new window is built from the same settings as the original.
			CommandSS cs = getChildActivated().getCommandHandlerSS();
			m_designer.createChild((JBook)getChildActivated().jBook().clone(), cs.m_rr, cs.m_wp, cs.m_strSavePassword);
			break;

		case Resources.cmdWindowCascade:
			cascade(false);
			break;			
			
		case Resources.cmdWindowTileHoriz:
			tile(true);
			break;

		case Resources.cmdWindowTileVert:
			tile(false);
			break;

		case Resources.cmdWindowTile:
			tile();
			break;

		case Resources.cmdWindowList:
			try {
				int count = m_designer.getChildCount();
				// The window list shows the newest frame first, so entry nIndex maps to creation
				// index count - nIndex - 1; with 3 frames, entry 0 is creation index 2. Errors
				// while restoring or selecting the frame are ignored.
				int i = count - nIndex - 1;
				ChildFrame c = m_designer.getChildInCreationOrder(i);
				if (c.isIcon()) {
					c.setIcon(false);
				}
				if (!c.isSelected()) {
					c.setSelected(true);
				}
			} catch (Throwable thr) {}
			break;
			
		case Resources.cmdWindowWindows:
			new WindowsDlg(m_designer).setVisible(true);
			break;
			
		case Resources.cmdHelpContents:
			new Help(m_designer).showHelp();
			break;

		case Resources.cmdHelpAbout:
			new AboutDlg(m_designer).setVisible(true);
			break;

		case Resources.cmdToolsPreferences:
			new PreferencesDlg(m_designer).setVisible(true);
			break;
			
			default:
				r = false;
				break;
			}			
		} catch (Exception ex) {
			m_designer.showMessage(ex.getMessage());
		}
		return r;
	}

	/**
	* updates the state of the designer level command <code>ui</code>;
	* returns false if the command is not handled here.
	*/
	boolean updateCommandUI(CommandUI ui, Component invoker)	{
		boolean r = true; 
		
		switch (ui.m_nID) {

		case Resources.cmdFileNew:
		case Resources.cmdFileOpen:
			{
				ChildFrame cf = getChildActivated();
				// New and Open are disabled while the active frame's controller is editing.
				ui.m_bEnabled = cf == null || cf != null && !cf.controller().isEditing();
			}
			break;
			
		case Resources.cmdRecentFileList:
			int cnt = preferences().getRecentFileCount();
			if (ui.m_nIndex < cnt) {
				ChildFrame cf = getChildActivated();
				ui.m_bEnabled = cf == null || cf != null && !cf.controller().isEditing();
				ui.m_bVisible = true;
				// getCommandListCount allows 9 entries, so the 1-based number is a single digit,
				// and it becomes the mnemonic: "3 C:\book.xls" gets '3'.
				String number = Integer.toString(ui.m_nIndex + 1);
				String fileName = preferences().getRecentFiles()[ui.m_nIndex];
				String name = fileName2MenuText(fileName);
				ui.m_strText = number + ' ' + name;
				ui.m_chMnemonic = ui.m_strText.charAt(0);
			} else {
				ui.m_bVisible = false;
				ui.m_bEnabled = false;
			}
			break;

		case Resources.cmdMinimize:
		case Resources.cmdRestore:
		case Resources.cmdClose:
		case Resources.rscMDIWindowToolbar:
			// The MDI window controls are shown and enabled only while an active frame is
			// maximized.
			ui.m_bEnabled = ui.m_bVisible = getChildActivated() != null && getChildActivated().isMaximum();
			break;

		case Resources.cmdToolsPreferences:
			ui.m_bEnabled = true;
			break;

		case Resources.cmdHelpAbout:
			ui.m_bEnabled = true;
			if (ui.m_strText != null) {
				ui.m_strText = RscBase.formatString(ui.m_strText, m_designer.getApplicationName());
			}
			break;
										
		case Resources.cmdViewStandard:
			ui.m_bEnabled = true;
			ui.m_bChecked = preferences().isShowStandardToolbar();
			break;

		case Resources.cmdViewFormatting:
			ui.m_bEnabled = true;
			ui.m_bChecked = preferences().isShowFormatToolbar();
			break;
			
		case Resources.rscStandardToolbar:
			ui.m_bVisible = preferences().isShowStandardToolbar();
			break;

		case Resources.rscFormattingToolbar:
			ui.m_bVisible = preferences().isShowFormatToolbar();
			break;

		case Resources.rscDrawingToolbar:
			ui.m_bVisible = preferences().isShowDrawingToolbar();
			break;

		case Resources.cmdViewDrawing:
			ui.m_bEnabled = true;
			ui.m_bChecked = preferences().isShowDrawingToolbar();
			break;
			
		case Resources.cmdFilePrintPreview:
			// Print preview is always hidden at the designer level.
			ui.m_bVisible = false;
			break;

		case Resources.cmdEditUndo:
			// The undo state is updated only when the undo manager wants undoable edits and the
			// active frame is not editing; otherwise ui keeps the values the caller passed in.
			if (wantsUndoableEdit()) {
				ChildFrame cf = getChildActivated();
				boolean editing = cf != null && cf.controller().isEditing();
				if (!editing) {
					com.f1j.swing.tools.UndoManager um = undoManager().getUndoManager();
					// m_multiText[0] is the plain label used when there is no presentation name;
					// m_multiText[1] is a pattern that receives the name.
					if (ui.m_multiText != null) {
						String presentation = um.getPresentationNameForUndo();
						ui.m_strText = (presentation == null)
 								? ui.m_multiText[0]
 								: RscBase.formatString(ui.m_multiText[1], presentation);
					}
					ui.m_bEnabled = um.canUndo();
				} 
			}
			break;
			
		case Resources.cmdEditRedo:
			if (wantsUndoableEdit()) {
				ChildFrame cf = getChildActivated();
				boolean editing = cf != null && cf.controller().isEditing();
				if (!editing) {
					com.f1j.swing.tools.UndoManager um = undoManager().getUndoManager();
					if (ui.m_multiText != null) {
						String presentation = um.getPresentationNameForRedo();
						ui.m_strText = (presentation == null)
 								? ui.m_multiText[0]
 								: RscBase.formatString(ui.m_multiText[1], presentation);
					}
					ui.m_bEnabled = um.canRedo();
				}
			}
			break;
			
		case Resources.cmdNewWindow:
		case Resources.cmdWindowCascade:
		case Resources.cmdWindowTile:
		case Resources.cmdWindowTileVert:
		case Resources.cmdWindowTileHoriz:
		case Resources.cmdWindowWindows:
			// All window commands need at least one child frame.
			ui.m_bEnabled = getChildCount() > 0;
			break;

		case Resources.cmdWindowList:
			int count = m_designer.getChildCount();
			if (ui.m_nIndex < count) {
				ui.m_bEnabled = true;
				ui.m_bVisible = true;
				int i = count - ui.m_nIndex - 1;
				String number = Integer.toString(ui.m_nIndex + 1);
				String fileName = m_designer.getChildInCreationOrder(i).getTitle();
				String name = fileName2MenuText(fileName);
				ui.m_strText = number + ' ' + name;
				ui.m_chMnemonic = ui.m_strText.charAt(0);
				// getChildActivatedIndex returns a creation index, or -1 when no frame is
				// selected, in which case no entry is checked.
				ui.m_bChecked = getChildActivatedIndex() == i;
			} else {
				ui.m_bEnabled = false;
				ui.m_bVisible = false;
			}
			break;

		case Resources.rscDesignerDocMenu:
			// The document menu appears only under the Windows look and feel.
			ui.m_bEnabled = ui.m_bVisible = m_designer.isWindowsLookAndFeel();
			break;

		case Resources.cmdViewMessages:
			ui.m_bEnabled = true;
			ui.m_bChecked = m_designer.isMessageDlg();
			break;
		
		case Resources.cmdFileExit:
		case Resources.cmdHelpContents:
		 	ui.m_bEnabled = true;
		 	break;

		default:
			r = false;
			break;
		} 			
		return r;
	}

	/**
	* returns the number of entries of the command list <code>nID</code>.
	*/
    int getCommandListCount(int nID)
    {
        int r = 0;
        switch (nID)
		{
		case Resources.cmdRecentFileList:
			// Both lists have a fixed 9 slots, and updateCommandUI hides slots beyond the real
			// count. Any other ID has 0 entries.
			r = 9;
			break;
		case Resources.cmdWindowList:
			r = 9;
			break;
		}
		return r;
    }

	/**
	* cascades all non-iconic frames, optionally maximizing them.
	*/
	void cascade(boolean maximize)
	{
		(m_designer).validate();
 		try {
			int count = getChildCount();
			// The designer's m_iChildNumber field is the loop counter and ends equal to count.
			// Iconified frames are skipped but still use up a position passed to
			// setChildFrameBounds.
			m_designer.m_iChildNumber = 0;
			while (m_designer.m_iChildNumber < count) {
				ChildFrame c = getChildInLayeredOrder(m_designer.m_iChildNumber);
				if (!c.isIcon()) {
					if (maximize) {
						// When maximizing, the bounds are set first so that the restored size is
						// the cascaded one. Otherwise the frame is un-maximized before its bounds
						// are set, so the bounds apply to its normal state.
						m_designer.setChildFrameBounds(c, m_designer.m_iChildNumber);
						c.setMaximum(true);
					} else {
						c.setMaximum(false);
						m_designer.setChildFrameBounds(c, m_designer.m_iChildNumber);
					}
					// Each frame is selected in turn, so the last non-iconic frame ends up active.
					// Errors end the loop silently.
					c.setSelected(true);
				}
				m_designer.m_iChildNumber++;
			}
		} catch (Throwable thr) {}
	}
	
	private ChildFrame getChildActivated() {
		return m_designer.getChildActivated();
	}

	private int getChildActivatedIndex() {
		int count = getChildCount();
		// Searches linearly in creation order and returns -1 when no frame is selected.
		for (int i = 0; i < count; i++) {
			if (getChildInCreationOrder(i).isSelected()) {
				return i;
			}
		}
		return -1;
	}	
	
	private int getChildCount() {
		return m_designer.getChildCount();
	}
	
	private ChildFrame getChildInCreationOrder(int index) {
		return m_designer.getChildInCreationOrder(index);
	}

	private ChildFrame getChildInLayeredOrder(int index) {
		return m_designer.getChildInLayeredOrder(index);
	}
	
	/**
	* returns either the iconic or the non-iconic child frames
	*/
	private Vector getChildFrames(boolean iconic) {
		int count = m_designer.getChildCount();
		Vector<ChildFrame> result = new Vector<ChildFrame>();
		// Keeps layered order, which is the order the tiling methods place frames in.
		for (int i = 0; i < count; i++) {
			ChildFrame f = m_designer.getChildInLayeredOrder(i);
			boolean bIcon = f.isIcon();
			if (iconic) { 
				if (bIcon) {
					result.addElement(f);
				}
			} else {
				if (!bIcon) {
					result.addElement(f);
				}
			}
		}
		return result;
	}

	private String getRscString(int rid) {
		return (m_designer).getRscString(rid);
	}
	
	/**
	* accessor for undo manager
	*/
	private final UndoManager undoManager() {
		return m_designer.m_undoManager;
	}

	/**
	* return whether or not a desktop child wants its edits undoable
	*/
	private boolean wantsUndoableEdit() {
		return undoManager().wantsUndoableEdit();
	}

	/**
	* accessor for file helper
	*/
	private final FileHelper fileHelper() {
		return m_designer.m_fileHelper;
	}

	/**
	* shortens long file names for display in a menu.
	*/
	private String fileName2MenuText(String name) {
		int expected = 41;
		// null and names shorter than 41 characters are returned unchanged.
		if (name == null || (name != null && name.length() < expected)) {
			return name;
		}
		
		File f = new File(name);
		String path = f.getPath();
		String nameOnly = f.getName();
		String ellipsis = "...";
		if (path != null) {
			String sep = System.getProperty("file.separator");
			// bufLen is how much of the path fits before "...", the separator and the file name
			// within 41 characters. For a 10-character name it is 41 - 10 - 4 = 27, giving 27 + 3
			// + 1 + 10 = 41 characters with a one-character separator.
			int bufLen = expected - nameOnly.length() - 4;
			// When the file name alone is longer than 34 characters no path prefix fits, so the
			// whole name is wrapped in ellipses instead.
			if (nameOnly.length() > expected - ellipsis.length() - 4) {
				StringBuffer sb = new StringBuffer(name.length() + ellipsis.length() * 2);
				sb.append(ellipsis);
				sb.append(sep);
				sb.append(name);
				sb.append(ellipsis);
				return sb.toString();
			}
			StringBuffer sb = new StringBuffer(expected);
			String buf = path.substring(0, bufLen);
			sb.append(buf);
			sb.append(ellipsis);
			sb.append(sep);			
			sb.append(nameOnly);
			return sb.toString();
		}
		StringBuffer sb = new StringBuffer(name.length() + 3);
		sb.append(name);		
		sb.append(ellipsis);
		return sb.toString();
	}
	
	/**
	* accessor for preferences
	*/
	private final Preferences preferences() {
		return Designer.getPreferences();
	}
	
	/**
	* accessor for resources
	*/
	private Resources resources() {
		return m_designer.m_rsc;
	}

	/**
	* tile all frames both horizontally and vertically.
	*/
	private void tile() 
	{
		try {
			Vector children = getChildFrames(false); // exclude icons
			int count = children.size();
			if (count > 0) {
				// The grid starts at floor(sqrt(count)) on each side, adds a column, then a row if
				// still short. For 5 frames: 2x2=4 is too few, so 2 rows of 3. For 7 frames: 2x3=6
				// is too few, so 3x3.
				int tilesPerSide = (int)Math.sqrt(count);
				int down = tilesPerSide;
				int across = tilesPerSide;
				if (down * across < count) {
					across++;
					if (down * across < count) {
						down++;
					}
				} 

				Rectangle bounds = m_designer.m_desktop.getBounds();
				int x = 0;
				int y = 0;
				int width = bounds.width;
				int height = bounds.height;

				// Integer division can leave a few pixels unused at the right and bottom edges.
				width /= across;
				height /= down;
				for (int i = 0; i < down; i++) {
					// The count guard lets the last row be partial; frames fill the grid row by
					// row from the desktop origin.
					for (int j = 0; j < across && i * across + j < count; j++) {
						ChildFrame f = (ChildFrame)children.elementAt(i * across + j);
						f.setMaximum(false);
						f.setBounds(x, y, width, height);
						f.setSelected(true);
						x += width;
					}
					y += height;
					x = 0;
				}
			}
		} catch (Throwable thr) {}
	}
	
	/**
	* horizontal tile if <code>horizontal</code> is true;
	* otherwise, vertical tile frames.
	* @see		#tile
	*/
	private void tile(boolean horizontal) {
		try {
			
			Vector children = getChildFrames(false);	// exclude icon children
			int count = children.size();
			if (count > 0) {	
				Rectangle bounds = m_designer.m_desktop.getBounds();
				int count2 = 0;
				if (horizontal) {
					count2 = bounds.height;
				} else {
					count2 = bounds.width;
				}
				// Each strip gets count2/count pixels. A 600-pixel-high desktop with 4 frames,
				// tiled horizontally, stacks full-width frames at y 0, 150, 300 and 450.
				int iNear = count2/count;
				int iFar = 0;

				for (int i = 0; i < count; i++) {
					ChildFrame f = (ChildFrame)children.elementAt(i);					
					f.setMaximum(false);
					if (horizontal) {
						f.setBounds(bounds.x, iFar, bounds.width, iNear);					
					} else {
						f.setBounds(iFar, bounds.y, iNear, bounds.height);					
					}
					f.setSelected(true);
					iFar += iNear;
				}															 
			}
		} catch (Throwable thr) {}
	}

	private boolean open() {
		boolean result = false; 
		FileHelper helper = fileHelper();
		// A null file means the dialog was cancelled. The file type comes from the filter selected
		// in the chooser.
		File file = helper.getFile(true); 
		if (file != null) {
			m_designer.beginWaitCursor();
			try {
				String fileName = file.getPath();
				JBook jBook = checkAndRead(fileName, helper.getChooser(false).getSelectedFilterType(), true);
				result = jBook != null;
			} finally {
				m_designer.endWaitCursor();
			}
		} else {
			result = true;	// treat user cancel of file dialog as if command succeeded.
		}
		return result;
	}
	
	/**
	* checks to see if <c>fileName</c> is already open and selects it;
	* otherwise reads it.
	*/
	JBook checkAndRead(String fileName, short fileType, boolean showError) {
		// A file that is already open is only brought to the front, not read again; the
		// recent-file list is still updated.
		final ChildFrame cf = m_designer.getChildWithFileName(fileName); 
		JBook jBook = null;
		if (cf != null) {
			jBook = cf.m_jBook;
			try {
				cf.setSelected(true);
			} catch (Throwable thr) {}
		} else {
			try {
				jBook = read(fileName, fileType);
			} catch (Throwable thr) {
				if (showError) {
					m_designer.showMessageAndError(resources().formatString(Resources.rscMsgReadError, fileName), thr); 
				}
			}
		}
		
		// A failed read records the file as the helper's last file, and a success clears it.
		if (jBook != null) {
			fileHelper().setLastFile(null);
		} else {
			fileHelper().setLastFile(new File(fileName));
		}

		preferences().updateRecentFileList(fileName, jBook != null);		
		return jBook;
	}	

	/**
	* reads the file <c>fileName</c> into a new child frame.
	* @return the book read
	*/
	JBook read(String fileName, short fileType) throws Throwable {
		// The book is created and the messages are cleared before reading, so errors from this
		// read are the only ones shown.
		JBook jBook = m_designer.createJBook();
		m_designer.clearMessages();
		boolean abort = false;
		String password = null;
		ReadResults rr = null;
		try {
			int codePage = 0;
			if (fileType == 15) {
				// Type 15 is read with code page 1201 (UTF-16 big-endian) or 1200 (UTF-16
				// little-endian); other types use 65001 (UTF-8) or 0.
				codePage = preferences().isBigEndian() ? 1201 : 1200;
			} else {
				codePage = preferences().isUTF8() ? 65001 : 0;
			}
			rr = jBook.read(fileName, new ReadParams().setCodePage(codePage).setReadQueryCache(true));
		} catch (F1Exception ex) {
			// the file needs a password to be opened
			if (ex.getError() == 64) {
				String title = getRscString(Resources.rscPasswordCaption);
				String prompt = getRscString(Resources.rscFileIsPasswordProtected);
				String cancel = getRscString(Resources.rscPasswordLabel);
				password = PasswordDlg.getPassword(m_designer, m_designer.getGroup(), title, prompt, cancel);
				if (password != null) {
					rr = jBook.read(fileName, new ReadParams(password).setReadQueryCache(true));
				} else {
					abort = true;
				}
			} else {
				throw ex;		// rethrow
			}
		}
		if (!abort) {
			String s = null; 
			// Loops until the dialog is cancelled (abort, no frame is made), the option button is
			// pressed (the book opens without a save password), or testSavePassword accepts the
			// entry. A wrong password shows error 64's message and asks again.
			if (rr.isSavePasswordProtected()) {
				String title = getRscString(Resources.rscPasswordCaption);
				String prompt = getRscString(Resources.rscFileIsReservedForWriting);
				String userName = rr.getSavePasswordUser();
				String dontSave = getRscString(Resources.rscPasswordOrReadOnly);
				String cancel = getRscString(Resources.rscPasswordLabel);
				String editPrompt = getRscString(Resources.rscReadOnlyButton);
				char echo = resources().getChar(Resources.rscReadOnlyButton);
				Group group = m_designer.getGroup();
				while (true) {
					s = PasswordDlg.getPassword(m_designer, group, title, prompt, userName, dontSave, cancel, editPrompt, echo);
					if (s == null) {
						abort = true;
						break;
					}
					// Identity comparison with PasswordDlg.optionButton detects the option button.
					if (s == PasswordDlg.optionButton) {
						s = null;
						break;
					}
					if (rr.testSavePassword(s)) {
						break;
					}
					// incorrect password
					m_designer.showMessage(F1Exception.getMessage((short) 64, group, group.getUILocale()));
				}
			}
			if (!abort) {
				int type = rr.getFileType();
				if (type != 5 && type != 12 && type != 13 && type != 17) {
					jBook.setShowEditBar(true);
				}
				jBook.setWorkbookName(fileName);
				// The frame receives null write params and the accepted save password, which is
				// null when there was none or the option button was chosen.
				final ChildFrame cf = m_designer.createChild(jBook, rr, null, s);
				cf.getCommandHandlerSS().m_bHasFileName = FileHelper.isSpreadsheetFileType(rr.getFileType());
				// The modified flag is cleared only when the read results report the book as
				// unmodified.
				if (!rr.isModified()) {
					cf.clearModified();
				}
			}
		}
		// clear cached query data when not caching.
		if (jBook != null && !Designer.getPreferences().isCacheQuery()) {
			clearCachedQueryData(jBook);
		}
		return jBook;
	}

	/**
	* clears the in-memory cache of the specified book's query data.
	*/
	private void clearCachedQueryData(JBook jBook) {
		// Walks every source and each of its queries, skipping null collections or arrays, and
		// clears each query's cache.
		DataSourceCollection dsc = jBook.getDataSourceCollection();
		if (dsc != null) {
			Source[] sources = dsc.get();
			if (sources != null) {
				int i = 0;
				while (i < sources.length) {
					DataQueryCollection dqc = sources[i].getDataQueryCollection();
					if (dqc != null) {
						DataQuery[] queries = dqc.get();
						if (queries != null) {
							int j = 0;
							while (j < queries.length) {
								queries[j].clearCache();
								j++;
							}
						}
					}
					i++;
				}
			}
		}
	}
	
}
