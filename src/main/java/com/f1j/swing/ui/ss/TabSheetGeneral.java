/*
 * General sheet tab that edits the current sheet's name and the book's Lotus evaluation flag, with
 * the name field as the control that receives focus.
 */
package com.f1j.swing.ui.ss;

import com.f1j.ss.BookModel;
import com.f1j.stdgui.ui.ss.Resources;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

class TabSheetGeneral extends Tab {
	TabSheetGeneral (TabDialog p_dialog) {
		super (p_dialog, Resources.rscTabSheetGeneral);
	}
	
	private JTextField m_txtName;
	private JCheckBox m_chkLotus;
	
	protected void initLayout() {
		super.initLayout();
		m_txtName 	= getJTextField (1073873054);
		m_chkLotus 	= getJCheckBox  (Resources.ctlLotus);
	}
	
	protected JComponent getFocusControl() {
		return m_txtName;
	}
	
	public void init()  throws java.lang.Throwable {
		BookModel book = getBookModel();
		m_txtName.setText(book.getSheetName(book.getSheet()));
		m_chkLotus.setSelected(book.isLotusEvaluation());
		// The name field is disabled when the book prohibits the action passed as
		// Integer.MIN_VALUE, but set still writes the field's text back.
		m_txtName.setEnabled(!book.isProhibitedBookAction(Integer.MIN_VALUE));
	}
	
	public void set() throws Throwable {
		BookModel book = getBookModel();
		book.setSheetName(book.getSheet(), m_txtName.getText());
		book.setLotusEvaluation(m_chkLotus.isSelected());
	}
}
