/*
 * Report tab that edits the book's callback class name and callback directory, plus two report
 * flags: prompting for report parameters and matrix scripting. init fills the fields from the
 * book's CallbackManager. set writes them back, setting the directory before the class name.
 */
package com.f1j.swing.ui.ss;

import com.f1j.ss.Book;
import com.f1j.ss.CallbackManager;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.util.StringHelpers;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

class TabReport extends Tab {
	TabReport (TabDialog p_dialog) {
		super (p_dialog, Resources.rscTabReport);
	}

	private JTextField 
		m_edtClass
		,m_edtDir
	;
	private JCheckBox m_cbxPrompt, m_chkMatrix;
	
	protected void initLayout() {
		super.initLayout();
		m_edtClass 	= getJTextField (Resources.ctlCallback);
		m_edtDir  	= getJTextField (Resources.ctlCallbackDir);
		m_cbxPrompt = getJCheckBox (Resources.cbxPrompt);
		m_chkMatrix  = getJCheckBox (Resources.ctlMatrix);
	}
	public void init()  throws java.lang.Throwable {
		Book book = getBookModel().getBook();
		CallbackManager callbackManager = book.getCallbackManager();

		boolean isModified = isModified(); // keep the modified state unchanged
		
		// callback
		String callback = callbackManager.getCallbackName();
		// A null callback name or directory is shown as empty text.
		m_edtClass.setText (callback==null?"":callback);
		String directory = callbackManager.getDirectory();
		m_edtDir.setText (directory==null?"":directory);
		
		setModified(isModified);

		// report
		m_cbxPrompt.setSelected (book.getPromptForReportParameters());
    m_chkMatrix.setSelected (book.isMatrixScriptEnabled());
	}
	public void set() throws Throwable {
		Book book = getBookModel().getBook();
		CallbackManager callbackManager = book.getCallbackManager();
		
		try {
			// callback
			callbackManager.setDirectory(StringHelpers.toNullIfPossible(m_edtDir.getText(),true));
			callbackManager.setCallbackName (StringHelpers.toNullIfPossible(m_edtClass.getText(),true));
			
			// report
			book.setPromptForReportParameters(m_cbxPrompt.isSelected());
      book.setMatrixScriptEnabled(m_chkMatrix.isSelected());
		} catch (Throwable err) {
			// A failure in any step, including the report flags, is rethrown as a
			// DialogDataException tied to the class name field.
			throw new DialogDataException (m_edtClass, err);
		}
	}
}
