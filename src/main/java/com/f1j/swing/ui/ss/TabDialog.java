package com.f1j.swing.ui.ss;

import com.f1j.ss.AccessDeniedException;
import com.f1j.ss.BookModel;
import com.f1j.ss.Constants;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.F1Exception;

import java.awt.event.WindowEvent;

/**
 * Special implementation of Swing TabDialog that passes additional parameters that are
 * related to spreadsheet processing to their superclasses. 
 * Also provides access for swing specific components and some common helper methods. 
 * 
 * @see com.f1j.swing.tools.Tab
 * @see com.f1j.swing.tools.TabDialog
 */
public abstract class TabDialog extends com.f1j.swing.tools.TabDialog implements Constants {
	 
    /**
     * Cleared when the window closes; methods that dereference it directly must not run after
     * that.
     */
    private JBook m_jBook;
//----------------------------------------------------------------------------------
/**
*	Creates a new Tab Dialog
*   @param parent The calling Jbook instance. Has to be Saved in m_jBook.
*	@param modal true if the dialog is modal
*	@param id	The resource id for the dialog caption. The resource is fetched
*				from the group of the calling edit control.  
*/
public TabDialog(JBook parent, boolean modal, int id) {
	this(parent, modal, id, false);
}
//----------------------------------------------------------------------------------
/**
*	Creates a new Tab Dialog
*   @param parent The calling Jbook instance. Has to be Saved in m_jBook.
*	@param modal true if the dialog is modal
*	@param id	The resource id for the dialog caption. The resource is fetched
*				from the group of the calling edit control.  
*	@param haveHelp true if the help button need to be created
*/
public TabDialog(JBook parent, boolean modal, int id, boolean haveHelp) {
	// Pass the caption resource string to the base constructor
	super(parent, parent.getAdapter(),modal, 
		Resources.lockAndGetResources(parent.getBook().getGroup()).getString(id), 
		haveHelp);
	// Setup the JBook reference
	m_jBook = parent;
	// Tells the book right away that a child dialog is active, rather than waiting for the first
	// activation event.
	childIsActive();
}
//----------------------------------------------------------------------------------
protected JBook getJBook() {
	return m_jBook;
}
//----------------------------------------------------------------------------------
protected BookModel getBookModel() {
	// The JBook itself serves as the book model.
	return m_jBook;
}
//----------------------------------------------------------------------------------
String getResourceString(int nID) {
    return Resources.lockAndGetResources(m_jBook.getBook().getGroup()).getString(nID);
}
//---------------------------------------------------------------------------------------
/**
 * Notifies the book that this dialog is active
 */
public void windowActivated(WindowEvent e) {
	childIsActive();	
}
//---------------------------------------------------------------------------------------
/**
 * overriding for the WindowEvent.WINDOW_CLOSED
 * 
 * @param e window event
 */
public void windowClosed(WindowEvent e) {	
	super.windowClosed(e);
	// Releases the book reference once the window closes; childIsActive() checks for null, but
	// getBookModel() and getResourceString() do not.
	m_jBook = null;
}
//---------------------------------------------------------------------------------------
/**
	Throws an exception if key lies outside the range min..max
 */
void checkPages(int min, int key, int max) throws F1Exception {
	// The bounds are inclusive, so key equal to min or max passes.
	if ((key < min) || (key > max)) 
		this.throwException((short)2);
}
//---------------------------------------------------------------------------------------
/**
	check whether sheet protection exists
 	@exception com.f1j.util.F1Exception
 */
void checkSheetProtected() throws F1Exception {
	// Fails with code 29 when the active sheet is protected.
	if (this.getBookModel().isSheetProtected())
		this.throwException((short)29);
}
//---------------------------------------------------------------------------------------
/**
	check whether the sheet action is allowed
 	@exception com.f1j.ss.AccessDeniedException
 	@param nResourceKey sheet action to check
 */
void checkAllowedSelectionAction(int nResourceKey) throws F1Exception {
	// Throws when the book does not allow the given sheet action.
	if (!this.getBookModel().isAllowedSheetAction(nResourceKey)) 
		throw new AccessDeniedException(AccessDeniedException.eSheetIsProtected);
}
//---------------------------------------------------------------------------------------
/**
	throws exception
	@param code exception code
 	@exception com.f1j.util.F1Exception
 */
void throwException(short code) throws F1Exception {
	// Always throws; the declared exception type lets callers use it as a statement.
	throw new F1Exception(code);
}
//---------------------------------------------------------------------------------------
/**
	set childIsActive in BookModel
 */
private void childIsActive() {
	if (m_jBook != null) {
		// The book lock is held for the notification and released in finally even if it throws.
		this.getLock();
		try {
			m_jBook.childIsActive();
		} finally {
			this.releaseLock();
		}
	}
}
//---------------------------------------------------------------------------------------
}
