package com.f1j.swing.ui.ss;

import com.f1j.ss.BookModel;
import com.f1j.stdgui.ui.ss.Resources;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

class TabSheet extends Tab {
	TabSheet (TabDialog p_dialog) {
		super (p_dialog, Resources.rscTabSheet);
	}

	private JCheckBox m_chkGridLines, m_chkNoColor, m_chkRowHeading, m_chkColHeading;
	
	private JRadioButton
		m_rdoTopToBottom,
		m_rdoLeftToRight;
	
	protected void initLayout() {
		super.initLayout();
		// page order
		m_rdoTopToBottom		= getJRadioButton (Resources.ctlTopToBottom);
		m_rdoLeftToRight		= getJRadioButton (Resources.ctlLeftToRight);
		m_chkGridLines      = getJCheckBox(Resources.ctlGridLines);
		m_chkNoColor  			= getJCheckBox(1073873195);
		m_chkRowHeading  		= getJCheckBox(Resources.ctlRowHeading);
		m_chkColHeading  		= getJCheckBox(Resources.ctlColumnHeading);
	}

	public void init()  throws java.lang.Throwable {
		BookModel book = getBookModel();
		
    // include printed or screen text
		m_chkGridLines.setSelected(book.isPrintGridLines());
    m_chkNoColor.setSelected(book.isPrintNoColor());
    m_chkRowHeading.setSelected(book.isPrintRowHeading());
    m_chkColHeading.setSelected (book.isPrintColHeading());

    // Both radio buttons are set explicitly, so the pair stays consistent even without a button
    // group.
    if (!book.isPrintLeftToRight()) {
      // check the "Top to Bottom" box and uncheck the "Left to Right" box
      m_rdoTopToBottom.setSelected(true);
      m_rdoLeftToRight.setSelected(false);
    } else {
      // uncheck the "Top to Bottom" box and check the "Left to Right" box
      m_rdoTopToBottom.setSelected(false);
      m_rdoLeftToRight.setSelected(true);
    }
	}
	public void set() throws Throwable {
    BookModel book = getBookModel();
    // graphics and text options
    book.setPrintGridLines(m_chkGridLines.isSelected());
    book.setPrintNoColor(m_chkNoColor.isSelected());
    book.setPrintRowHeading(m_chkRowHeading.isSelected());
    book.setPrintColHeading(m_chkColHeading.isSelected());
    // order of pages
    book.setPrintLeftToRight(m_rdoLeftToRight.isSelected());
	}
}
