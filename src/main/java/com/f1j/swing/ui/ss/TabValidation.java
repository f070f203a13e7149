/*
 * A dialog tab that edits a cell format's validation rule formula and its validation text. The
 * rule is typed into a RefEdit, which is built only when the layout asks for the custom control
 * with the matching id. init copies the format's current rule and text into the controls. set
 * writes them back to the CellFormat given to the constructor.
 */
package com.f1j.swing.ui.ss;

import com.f1j.ss.BookModel;
import com.f1j.ss.CellFormat;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.RefEdit;
import com.f1j.swing.tools.ScrollText;
import com.f1j.util.RscDialog;

import javax.swing.JComponent;

class TabValidation extends Tab {
    private RefEdit m_reRule;
    private ScrollText m_txtText;
    private CellFormat m_format;

    TabValidation(TabDialog dialog, CellFormat format) {
        super(dialog, Resources.rscTabValidation);
        m_format = format;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        m_txtText = getScrollText(1073873204);
    }

    @Override
    public JComponent createCustomControl(RscDialog rsc) {
        // Only this control id gets the RefEdit and all others go to the base class, so m_reRule
        // stays null unless the layout holds that id.
        if (rsc.m_nID == 1073873202) {
            m_reRule = new RefEdit(getBookModel(), 1073745920);
            return m_reRule;
        }

        return super.createCustomControl(rsc);
    }

    @Override
    protected JComponent getFocusControl() {
        return m_reRule;
    }

    @Override
    public void init() throws Throwable {
        m_reRule.setFormula(m_format.getValidationRuleFormula());
        m_txtText.setText(m_format.getValidationText());
    }

    @Override
    public void set() throws Throwable {
        BookModel model = getBookModel();
        // An empty rule editor passes null as the rule; the model's active row and column go along
        // with the book.
        m_format.setValidationRule(model.getBook(),
            m_reRule.isEmpty() ? null : m_reRule.getFormula(),
            model.getActiveRow(),
            model.getActiveCol());
        m_format.setValidationText(m_txtText.getText());
    }

}
