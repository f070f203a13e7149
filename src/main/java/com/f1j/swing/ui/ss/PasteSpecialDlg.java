/*
 * Lets the user choose which parts of copied cells to paste: formulas, values, formats or all. The
 * choice is passed to the book as a bit mask. initLayout must run first, because it binds the four
 * checkbox fields. actionPerformed then keeps the boxes consistent and enables OK only while a box
 * is checked. set turns the final state into the paste call.
 */
package com.f1j.swing.ui.ss;

import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class PasteSpecialDlg extends Dialog {
    private JCheckBox m_chkFormulas;
    private JCheckBox m_chkValues;
    private JCheckBox m_chkFormats;
    private JCheckBox m_chkAll;

    public PasteSpecialDlg(JBook book) {
        super(book, true, Resources.rscPasteSpecialDlg);
    }

    protected void initLayout() {
        super.initLayout();
        m_chkFormulas = getJCheckBox(Resources.ctlFormulas);
        m_chkValues = getJCheckBox(Resources.ctlValues);
        m_chkFormats = getJCheckBox(Resources.ctlFormats);
        m_chkAll = getJCheckBox(1073872984);
    }

    /**
     * Only checkbox events are handled here; any other source, such as a button, falls through to
     * the base dialog. Clicking All copies its state to the other three boxes.
     */
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (src instanceof JCheckBox) {
            boolean bAll = m_chkAll.isSelected();
            boolean bFormulas = m_chkFormulas.isSelected();
            boolean bValues = m_chkValues.isSelected();
            boolean bFormats = m_chkFormats.isSelected();

            if (src == m_chkAll) {
                m_chkFormulas.setSelected(bAll);
                m_chkValues.setSelected(bAll);
                m_chkFormats.setSelected(bAll);
            } else {
                if (src == m_chkFormulas && bFormulas)
                    m_chkValues.setSelected(true);
                // Values is re-read instead of using bValues because the line above may have just
                // turned it on. Example: with Formats checked, checking Formulas also checks
                // Values, so All becomes checked.
                m_chkAll.setSelected(bFormulas && m_chkValues.isSelected() && bFormats);
            }

            bAll = m_chkAll.isSelected();
            bFormulas = m_chkFormulas.isSelected();
            bValues = m_chkValues.isSelected();
            bFormats = m_chkFormats.isSelected();
            getOkButton().setEnabled(bAll || bFormulas || bValues || bFormats);
        } else {
            super.actionPerformed(e);
        }
    }

    protected JComponent getFocusControl() {
        return(m_chkAll);
    }

    /**
     * OK starts disabled, and the first checkbox click re-evaluates it.
     */
    public void init() {
        getOkButton().setEnabled(false);
    }

    /**
     * Formulas, values and formats map to bits 1, 2 and 4, and All sets all three as 7. For
     * example, Formulas plus Formats gives 5.
     */
    public void set() throws Throwable {
        short nType = 0;
        nType |= (m_chkFormulas.isSelected()) ? 1 : 0;
        nType |= (m_chkValues.isSelected()) ? 2 : 0;
        nType |= (m_chkFormats.isSelected()) ? 4 : 0;
        nType |= (m_chkAll.isSelected()) ? 7 : 0;
        m_jBook.editPaste(nType);
    }
}
