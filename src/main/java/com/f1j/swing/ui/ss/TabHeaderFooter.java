package com.f1j.swing.ui.ss;

import com.f1j.ss.BookModel;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.tools.ScrollText;

import javax.swing.JComponent;

/**
 * Dialog tab to enter headers and footers
 * 
 */
class TabHeaderFooter extends Tab {
	private ScrollText m_txtHeader;
	private ScrollText m_txtFooter;
	/**
	 * The header and footer are held as scroll text controls so multi-line text can be entered.
	 */
	TabHeaderFooter(TabDialog dlg) {
	super(dlg, Resources.rscTabHeaderFooter);
}
//--------------------------------------------------------------------------------------
protected void initLayout() {
	super.initLayout();
	// These ids are shared with TabMargins; there they are read as plain text fields for the
	// header and footer margins.
	m_txtHeader = this.getScrollText(Resources.ctlHeader);
	m_txtFooter = this.getScrollText(Resources.ctlFooter);
}
//--------------------------------------------------------------------------------------
/**
 * Determine the control that should get focus after the tab appears
 */
protected JComponent getFocusControl() {
	// Focus goes to the inner text area, because the scroll wrapper itself does not take typing.
	return m_txtHeader.getTextArea();
}
//--------------------------------------------------------------------------------------
public void init() throws Throwable {
	BookModel bm = this.getBookModel();
	m_txtHeader.setText(bm.getPrintHeader());			// Get current header
	m_txtFooter.setText(bm.getPrintFooter());			// Get current footer
}
//--------------------------------------------------------------------------------------
public void set() throws Throwable {
	BookModel bm = this.getBookModel();
	// Text is stored as typed, with no validation here.
	bm.setPrintHeader(m_txtHeader.getText());			// Set current header
	bm.setPrintFooter(m_txtFooter.getText());			// Set current footer
}
//---------------------------------------------------------------------------------------
}
