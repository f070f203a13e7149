/*
 * A dialog tab that edits the workbook's code name. init fills the text field from the Book. set
 * writes the field text back to the book through the model.
 */
package com.f1j.swing.ui.ss;

import com.f1j.ss.Book;
import com.f1j.ss.BookModel;
import com.f1j.stdgui.ui.ss.Resources;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class TabWorkbookVBA extends Tab {
    private JTextField m_txtCodeName;

    TabWorkbookVBA(TabDialog dialog) {
        super(dialog, Resources.rscTabWorkbookVBA);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        m_txtCodeName = getJTextField(Resources.ctlCodeName);
    }

    @Override
    protected JComponent getFocusControl() {
        return m_txtCodeName;
    }

    @Override
    public void init() throws Throwable {
        BookModel model = getBookModel();
        Book book = model.getBook();
        m_txtCodeName.setText(book.getCodeName());
        // The field is disabled when the book reports isProhibited for Integer.MIN_VALUE. set
        // still writes whatever text the field holds.
        m_txtCodeName.setEnabled(!book.isProhibited(Integer.MIN_VALUE));
    }

    @Override
    public void set() throws Throwable {
        BookModel model = getBookModel();
        model.getBook().setCodeName(m_txtCodeName.getText());
    }

}
