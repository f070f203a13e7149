/*
 * A dialog tab that shows and edits the code name of the model's current sheet. init looks up that
 * Sheet, keeps it in m_sheet and fills the text field from it. set writes the field text back to
 * the same Sheet, so init must run before set.
 */
package com.f1j.swing.ui.ss;

import com.f1j.ss.BookModel;
import com.f1j.ss.Sheet;
import com.f1j.stdgui.ui.ss.Resources;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class TabSheetVBA extends Tab {
    private JTextField m_txtCodeName;
    private Sheet m_sheet;

    TabSheetVBA(TabDialog dialog) {
        super(dialog, 1073741953);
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
        BookModel bookModel = getBookModel();
        // The sheet is resolved once here, so set writes to this sheet even if the model's current
        // sheet changes later.
        m_sheet = bookModel.getBook().getSheet(bookModel.getSheet());
        m_txtCodeName.setText(m_sheet.getCodeName());
    }

    @Override
    public void set() throws Throwable {
        m_sheet.setCodeName(m_txtCodeName.getText());
    }

}
