/*
 * Base for the spreadsheet dialogs: every constructor chains to the five-argument one, which locks
 * the book group's resources for the Swing dialog base, stores the JBook as both m_jBook and
 * m_bookModel, and tells the book a child dialog is active. Window activation repeats that notice
 * and closing clears both references. Package helpers check the selection and sheet protection,
 * throwing F1Exception with a short code, build undoable sheet edits under the dialog lock, and
 * make a small preview book.
 */
package com.f1j.swing.ui.ss;

import com.f1j.ss.BookModel;
import com.f1j.ss.Constants;
import com.f1j.ss.UndoableEdit;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.F1Exception;
import com.f1j.util.Locale;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.WindowEvent;

/**
	class Dialog is the base class for the Swing spreadsheet dialogs.
	It provides a means of performing operations on the
	JBook and its BookModel.
*/
public abstract class Dialog extends com.f1j.swing.tools.Dialog implements Constants
{
	// ----- fields -----
		public JBook	m_jBook;
		public BookModel m_bookModel;

	// ----- public constructors -----
	public Dialog(JBook bk, boolean model, int helpId)
	{
		// The book also serves as the parent component.
		this(bk, bk, model, helpId);
	}

	public Dialog(Component parentCp, JBook bk, boolean model, int helpId)
	{
		// Without a separate layout id, the help id is used for the layout too.
		this(parentCp, bk, model, helpId, helpId);
	}

	public Dialog(JBook bk, boolean model, int helpId, int layoutId)
	{
		this(bk, bk, model, helpId, layoutId);
	}

	public Dialog(Component parentCp, JBook bk, boolean model, int helpId, int layoutId)
	{
		super(parentCp, bk.getAdapter(), Resources.lockAndGetResources(bk.getBook().getGroup()), model, helpId, layoutId);

		m_jBook = bk;
		// JBook is passed as the BookModel, so both fields point at the same object until
		// windowClosed clears them.
		m_bookModel = bk;

		childIsActive();
	}// -----------------------------------------------------end of constructor

	// ----- public methods ----------------------

	public void windowActivated(WindowEvent e)
	{
		childIsActive();
	}// -------------------------------------------------end of windowActivated

	public void windowClosed(WindowEvent e)
	{
		super.windowClosed(e);

		m_jBook = null;
		m_bookModel = null;
	}// ------------------------------------------------end of windowClosed

	// ----- package methods ----------------------------

	void checkAtLeastOneSelection() throws F1Exception
	{
		if (m_bookModel.getSelectionCount() == 0)
		{
			throwException((short) 35);
		}
	}// ------------------------------------end of checkAtLeastOneSelection

	void check4OnlyOneSelection() throws F1Exception
	{
		// Fails for zero selections and for two or more.
		if (m_bookModel.getSelectionCount() != 1)
		{
			throwException((short) 14);
		}
	}// ---------------------------------------end of check4OnlyOneSelection

	void checkSheetProtected() throws F1Exception
	{
		if (m_bookModel.isSheetProtected())
		{
			throwException((short) 71);
		}
	}// ----------------------------------------end of checkSheetProtected

	void throwException(short s) throws F1Exception
	{
		throw new F1Exception(s);
	}// ---------------------------------------------end of throwException

	UndoableEdit createUndoableSheetEdit(int nameId)
	{
		// Returns null without locking when wantsUndoableEdit is false; otherwise the lock is held
		// only while the edit is built, and finally releases it even if building throws.
		if (wantsUndoableEdit())
		{
			getLock();
			try
			{
				return UndoableEdit.getSheetEdit(this.m_jBook.getSSView(),
													this.getImplString(nameId));
			}
			finally
			{
				releaseLock();
			}
		}
		else
		{
			return (null);
		}
	}// ------------------------------------------end of createUndoableSheetEdit

	UndoableEdit createUndoableRegionEdit(int id)
	{
		if (wantsUndoableEdit())
		{
			getLock();
			try
			{
                return UndoableEdit.getSheetEdit(this.m_jBook.getSSView(),
													this.getImplString(id));
            }
			finally
			{
				releaseLock();
			}
		}
		else
		{
			return (null);
		}
	}// -------------------------------------------end of createUndoableRegionEdit

	JBook createSampleJBook()
	{
		final int NUM_ROWS = 50;
		final int NUM_COLS = 100;
		JBook bk = null;

		// A fresh JBook stays locked for the whole setup, so each setter below runs under the
		// lock.
		bk = new JBook();
		bk.getLock();
		try
		{
			bk.setShowEditBar (false);
			bk.setShowEditBarCellRef (false);
			bk.setShowTabs ((short)0);
			bk.setShowTypeMarkers (false);
			bk.setShowRowHeading (false);
			bk.setAllowEditHeaders (false);
			bk.setMaxRow(NUM_ROWS);
			bk.setMaxCol(NUM_COLS);
			
			// initialize every column before setting the widths
			for (int i = 0; i < NUM_COLS; i++)
			{
				bk.setColText(i, "");
			}
			
			// size relative to the screen resolution
			int r = this.getToolkit().getScreenResolution();
			// At 96 dots per inch this gives 288 by 144 pixels, three by one and a half inches on
			// screen.
			Dimension dim = new Dimension (r * 300 / 100, r * 150 / 100);
			bk.setPreferredSize(dim);

			bk.setDefaultFont(Locale.getFixedCharWidthFont(bk.getBook().getGroup().getUILocale()), 200);
			bk.setColWidthAuto(0, 0, NUM_COLS, NUM_ROWS, true);
			bk.getBook().getSheet(0).setEnableProtection(true);
			bk.setVisible(true);
		}
		catch (F1Exception e)
		{
			// Any F1Exception during setup yields null; the finally block still releases the book
			// lock before that return completes.
			return(null);
		}
		finally
		{
			bk.releaseLock();
		}

		return(bk);
	}// ------------------------------------------end of createSampleJBook

	/**
	 * Does nothing once windowClosed has cleared m_jBook; otherwise notifies the book while
	 * holding the dialog lock.
	 */
	private void childIsActive()
	{
		if (m_jBook != null)
		{
			getLock();
			try
			{
				m_jBook.childIsActive();
			}
			finally
			{
				releaseLock();
			}
		}
	}//-------------------------------------------------------end of childIsActive

	public UndoableEdit createUndoableEdit(int i) { return(null); }

	// ----- getters and setters ------------------------
	protected BookModel getBookModel()		{ return(m_bookModel); }

	public  JBook getJBook() {return m_jBook;}

}// ===============================================end of class Dialog
