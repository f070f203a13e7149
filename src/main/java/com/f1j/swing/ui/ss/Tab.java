package com.f1j.swing.ui.ss;

import com.f1j.ss.BookModel;
import com.f1j.ss.Constants;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.F1Exception;

/**
 * Base of the tabs of the spreadsheet tab dialogs; it reaches the book of its dialog.
 */
abstract class Tab extends com.f1j.swing.tools.Tab implements Constants
{
	private final TabDialog m_dialog;

	Tab(TabDialog dialog, int nID)
	{
		// The resources are locked and looked up for the group of the dialog's book, so the dialog
		// must already have its book when a tab is built.
		super(dialog, Resources.lockAndGetResources(dialog.getJBook().getBook().getGroup()), nID, nID);
		m_dialog = dialog;
	}

	protected TabDialog getTabDialog()
	{
		return m_dialog;
	}

	protected JBook getJBook()
	{
		return m_dialog.getJBook();
	}

	protected BookModel getBookModel()
	{
		return m_dialog.getBookModel();
	}

	/**
	 * Always throws an F1Exception with the code given and never returns normally.
	 */
	void throwException(short code) throws F1Exception
	{
		throw new F1Exception(code);
	}
}
