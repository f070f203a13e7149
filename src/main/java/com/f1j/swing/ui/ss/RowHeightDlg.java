/*
 * Sets the height of every row in the current selection, either to a typed value in chosen units
 * or to automatic, building on the default-row-height dialog it extends. The constructor fails at
 * once if nothing is selected. init loads the state of the first selected row, and actionPerformed
 * and textUpdated keep the Use default box, the radio buttons and the height text in step. set
 * validates the height and applies it to each selected range.
 */
package com.f1j.swing.ui.ss;

import com.f1j.ss.RangeRef;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class RowHeightDlg extends DefRowHeightDlg {
    private JCheckBox m_chkDefault;
    private JButton m_btnDefault;

    public RowHeightDlg(JBook book) throws F1Exception {
        super(book, Resources.rscRowHeightDlg);
        checkAtLeastOneSelection();
    }

    /**
     * All handling runs under the lock, which finally releases even if a handler throws. Checking
     * Use default reloads the controls through the base class init. Picking a radio button clears
     * Use default but still passes the event on. The Default button opens a separate
     * default-row-height dialog, then refreshes if Use default is still checked.
     */
    public void actionPerformed(ActionEvent e) {
        boolean bDone = false;
        getLock();
        try {
            Object src = e.getSource();
            if (src == m_chkDefault) {
                if (m_chkDefault.isSelected())
                    super.init();
                bDone = true;
            } else if (src == m_rdoCustom || src == m_rdoAuto) {
                m_chkDefault.setSelected(false);
            } else if (src == m_btnDefault) {
                Dialog dlg = new DefRowHeightDlg(m_jBook);
                dlg.setVisible(true);
                if (m_chkDefault.isSelected())
                    super.init();
                bDone = true;
            }
            // Pass on.
            if (bDone == false)
                super.actionPerformed(e);
        } finally {
            releaseLock();
        }
    }

    protected void initLayout() {
        super.initLayout();
        m_chkDefault = getJCheckBox(Resources.ctlUseDefault);
        m_btnDefault = getJButton(Resources.ctlDefault);
    }

    public void textUpdated() {
        // A typed height means a custom value, so Use default is cleared and Custom is selected.
        if (getFocusOwner() instanceof JTextField) {
            m_chkDefault.setSelected(false);
            m_rdoCustom.setSelected(true);
        }
    }

    public void init() {
        try {
            m_eUnits = m_units.getDefaultUnits();
            int nRow = m_bookModel.getSelStartRow();
            if (m_bookModel.isRowHeightAutomatic(nRow)) {
                m_rdoAuto.setSelected(true);
                m_chkDefault.setSelected(m_bookModel.isDefaultRowHeightAutomatic());
                m_txtHeight.setText("");
            } else {
                int nHeight = m_bookModel.getRowHeight(nRow);
                m_rdoCustom.setSelected(true);
                m_chkDefault.setSelected(nHeight == m_bookModel.getDefaultRowHeight());
                String sFmt = m_units.format(nHeight, m_eUnits, (short) 3);
                m_txtHeight.setText(sFmt);
            }
            // The combo index is the unit value minus one; for example, units 2 selects index 1.
            m_cboUnits.setSelectedIndex(m_eUnits - 1);
        } catch (F1Exception e) {
        }
    }

    public void set() throws Throwable {
        // Calculate new height.
        int nNewHeight;
        boolean bAuto = m_rdoAuto.isSelected();
        if (bAuto)
            nNewHeight = m_bookModel.getDefaultRowHeight();
        else {
            if (m_units.parseInput(m_txtHeight.getText(), m_eUnits, (short) 3)) {
                // Parsed heights outside 0 to 8180 are rejected, as is text that does not parse.
                // The kept value drops any fraction, so 12.75 becomes 12.
                if (m_units.m_rResult < 0 || m_units.m_rResult > 8180.0) {
                    throwDialogDataException(m_txtHeight);
                }
            } else {
                throwDialogDataException(m_txtHeight);
            }
            nNewHeight = (int) m_units.m_rResult;
        }
        // Apply to current selection.
        int nSelCount = m_bookModel.getSelectionCount();
        for (int i = 0; i < nSelCount; i++) {
            RangeRef r = m_bookModel.getSelection(i);
            m_bookModel.setRowHeight(r.getRow1(), r.getRow2(), nNewHeight, false, bAuto);
        }
        m_units.setMetric(m_eUnits);
    }
}
