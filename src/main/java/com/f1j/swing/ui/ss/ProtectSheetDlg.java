/*
 * Protects the active sheet with an optional password and a set of allowed actions. If the sheet
 * is already protected, it unprotects it without showing the form. init reads the sheet's
 * protection flags into the checkbox list, actionPerformed keeps the two cell-selection options
 * consistent, validateInput confirms the password, and set writes the checkboxes back as a flag
 * mask. init and set must use the same bit for each checkbox, or reopening the dialog would show
 * options that differ from those saved.
 */
package com.f1j.swing.ui.ss;

import com.f1j.ss.AccessDeniedException;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.PasswordDlg;
import com.f1j.swing.tools.ScrollListCheckBox;
import com.f1j.util.F1Exception;
import com.f1j.util.RscDialog;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class ProtectSheetDlg extends Dialog {
    JTextField m_txtPassword;
    JCheckBox m_chkProtectSheet;
    JCheckBox m_chkSelectLockedCells;
    JCheckBox m_chkSelectUnlockedCells;
    JCheckBox m_chkFormatCells;
    JCheckBox m_chkFormatColumns;
    JCheckBox m_chkFormatRows;
    JCheckBox m_chkInsertColumns;
    JCheckBox m_chkInsertRows;
    JCheckBox m_chkInsertHyperlinks;
    JCheckBox m_chkDeleteColumns;
    JCheckBox m_chkDeleteRows;
    JCheckBox m_chkSort;
    JCheckBox m_chkUseAutoFilter;
    JCheckBox m_chkUsePivotRangeReports;
    JCheckBox m_chkEditObjects;

    public ProtectSheetDlg(JBook book) {
        super(book, true, Resources.rscProtectSheetDlg);
    }

    /**
     * The password control is built as a 24-column JPasswordField, which initLayout can still
     * fetch with getJTextField because it is a JTextField. The allowed-actions control is built as
     * a ScrollListCheckBox, which initLayout fills.
     */
    public JComponent createCustomControl(RscDialog rscControl) {
        if (rscControl.m_nID == Resources.ctlPassword)
            return(new JPasswordField(24));
        else if (rscControl.m_nID == Resources.ctlAllow)
            return(new ScrollListCheckBox());
        else
            return(super.createCustomControl(rscControl));
    }

    protected void initLayout() {
        super.initLayout();
        m_txtPassword = getJTextField(Resources.ctlPassword);
        m_chkProtectSheet = getJCheckBox(Resources.ctlProtectSheet);

        // The cast relies on createCustomControl having built this control as a
        // ScrollListCheckBox. Only the two cell-selection items get this dialog as an action
        // listener, because they are the only items whose states depend on each other.
        ScrollListCheckBox cb = (ScrollListCheckBox)getResourceManager().getCtl(Resources.ctlAllow);
        cb.setVisibleRows(10);
        m_chkSelectLockedCells = cb.addItem(getImplString(Resources.rscSelectLockedCells));
        m_chkSelectLockedCells.addActionListener(this);
        m_chkSelectUnlockedCells = cb.addItem(getImplString(Resources.rscSelectUnlockedCells));
        m_chkSelectUnlockedCells.addActionListener(this);
        m_chkFormatCells = cb.addItem(getImplString(Resources.rscFormatCells));
        m_chkFormatColumns = cb.addItem(getImplString(Resources.rscFormatColumns));
        m_chkFormatRows = cb.addItem(getImplString(Resources.rscFormatRows));
        m_chkInsertColumns = cb.addItem(getImplString(Resources.rscInsertColumns));
        m_chkInsertRows = cb.addItem(getImplString(Resources.rscInsertRows));
        m_chkInsertHyperlinks = cb.addItem(getImplString(Resources.rscInsertHyperlinks));
        m_chkDeleteColumns = cb.addItem(getImplString(Resources.rscDeleteColumns));
        m_chkDeleteRows = cb.addItem(getImplString(Resources.rscDeleteRows));
        m_chkSort = cb.addItem(getImplString(1073741900));
        m_chkUseAutoFilter = cb.addItem(getImplString(Resources.rscUseAutoFilter));
        m_chkUsePivotRangeReports = cb.addItem(getImplString(Resources.rscUsePivotRangeReports));
        m_chkEditObjects = cb.addItem(getImplString(Resources.rscEditObjects));
    }

    /**
     * Protect sheet always starts checked. Each allowed action is then set from its bit; for
     * example, flags 0x4404 check Select locked cells, Select unlocked cells and Format cells.
     */
    public void init() {
        m_chkProtectSheet.setSelected(true);
        int nProtection = m_jBook.getBook().getSheet(m_jBook.getSheet()).getProtectionFlags();
        m_chkSelectLockedCells.setSelected((nProtection & 0x400) != 0);
        m_chkSelectUnlockedCells.setSelected((nProtection & 0x4000) != 0);
        m_chkFormatCells.setSelected((nProtection & 4) != 0);
        m_chkFormatColumns.setSelected((nProtection & 8) != 0);
        m_chkFormatRows.setSelected((nProtection & 0x10) != 0);
        m_chkInsertColumns.setSelected((nProtection & 0x20) != 0);
        m_chkInsertRows.setSelected((nProtection & 0x40) != 0);
        m_chkInsertHyperlinks.setSelected((nProtection & 0x80) != 0);
        m_chkDeleteColumns.setSelected((nProtection & 0x100) != 0);
        m_chkDeleteRows.setSelected((nProtection & 0x200) != 0);
        m_chkSort.setSelected((nProtection & 0x800) != 0);
        m_chkUseAutoFilter.setSelected((nProtection & 0x1000) != 0);
        m_chkUsePivotRangeReports.setSelected((nProtection & 0x2000) != 0);
        m_chkEditObjects.setSelected((nProtection & 1) != 0);
    }

    /**
     * Keeps the rule that selecting locked cells implies selecting unlocked cells. Checking the
     * locked option checks the unlocked one, and clearing the unlocked option clears the locked
     * one. Clearing Protect sheet disables OK.
     */
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (src == m_chkSelectLockedCells) {
            if (m_chkSelectLockedCells.isSelected())
                m_chkSelectUnlockedCells.setSelected(true);
        } else if (src == m_chkSelectUnlockedCells) {
            if (m_chkSelectUnlockedCells.isSelected() == false)
                m_chkSelectLockedCells.setSelected(false);
        } else if (src == m_chkProtectSheet) {
            getOkButton().setEnabled(m_chkProtectSheet.isSelected());
        } else
            super.actionPerformed(e);
    }

    protected JComponent getFocusControl() {
        return(m_txtPassword);
    }

    /**
     * Protection is always switched on here. The Protect sheet box only gates OK in
     * actionPerformed, and every unchecked action leaves its bit clear because the mask starts
     * from zero.
     */
    public void set() throws Throwable {
        int st = m_jBook.getSheet();
        int nProtection = 0;
        // Build the protection flags from the checkboxes.
        if (m_chkSelectLockedCells.isSelected())
            nProtection = nProtection | 0x400;
        if (m_chkSelectUnlockedCells.isSelected())
            nProtection = nProtection | 0x4000;
        if (m_chkFormatCells.isSelected())
            nProtection = nProtection | 4;
        if (m_chkFormatColumns.isSelected())
            nProtection = nProtection | 8;
        if (m_chkFormatRows.isSelected())
            nProtection = nProtection | 0x10;
        if (m_chkInsertColumns.isSelected())
            nProtection = nProtection | 0x20;
        if (m_chkInsertRows.isSelected())
            nProtection = nProtection | 0x40;
        if (m_chkInsertHyperlinks.isSelected())
            nProtection = nProtection | 0x80;
        if (m_chkDeleteColumns.isSelected())
            nProtection = nProtection | 0x100;
        if (m_chkDeleteRows.isSelected())
            nProtection = nProtection | 0x200;
        if (m_chkSort.isSelected())
            nProtection = nProtection | 0x800;
        if (m_chkUseAutoFilter.isSelected())
            nProtection = nProtection | 0x1000;
        if (m_chkUsePivotRangeReports.isSelected())
            nProtection = nProtection | 0x2000;
        if (m_chkEditObjects.isSelected())
            nProtection = nProtection | 1;
        // Example: with only Format rows and Sort checked, the mask is 0x10 | 0x800 = 0x810.
        m_jBook.setSheetProtection(st, true, m_txtPassword.getText(), nProtection);
    }

    /**
     * If the active sheet is already protected, the form is never shown. A password-protected
     * sheet prompts for the password and tries to unprotect, and a rejected password is reported
     * through showError. A sheet without a password is unprotected directly. In each case a
     * WINDOW_CLOSED event is then dispatched to this dialog, even after a cancelled prompt, which
     * leaves protection on. Any F1Exception from the checks or the unprotect call is swallowed.
     */
    public void show() {
        int st = m_jBook.getSheet();
        try {
            if (m_jBook.isSheetProtected(st)) {
                // Unprotection...
                if (m_jBook.isSheetPasswordProtected(st)) {
                    String sTitle = getImplString(Resources.rscUnprotectSheet);
                    String sCaption = getImplString(Resources.rscPasswordLabel);
                    // A null result means the prompt was cancelled, so no unprotect is attempted.
                    String sPassword = PasswordDlg.getPassword(this, m_jBook.getBook().getGroup(), sTitle, null, sCaption);
                    if (sPassword != null) {
                        try {
                            m_jBook.setSheetProtection(st, false, sPassword, 0);
                        } catch (AccessDeniedException e) {
                            showError(e);
                        }
                    }
                } else
                    m_jBook.setSheetProtection(st, false, null, 0);
                // Lazy man's way of sending a close event to ourselves!
                processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSED));
            } else {
                super.show();
            }
        } catch (F1Exception e) {
        }
    }

    /**
     * An empty password skips this check entirely. Otherwise the user must retype the password.
     * Cancelling the retype throws SilentException to abort OK, and a mismatch raises the
     * passwords-don't-match resource error.
     */
    protected void validateInput() throws Throwable {
        String sPassword = m_txtPassword.getText();
        if (sPassword != null && sPassword.length() > 0) {
            String sTitle = getImplString(Resources.rscProtectSheet);
            String sCaption = getImplString(Resources.rscVerifyPasswordLabel);
            String sVerify = PasswordDlg.getPassword(this, m_jBook.getBook().getGroup(), sTitle, null, sCaption);
            if (sVerify == null)
                throw new com.f1j.swing.tools.Dialog.SilentException();
            if (sPassword.equals(sVerify) == false)
                throwRscException(Resources.rscPasswordsDontMatch);
            // Check chars are 7-bit safe.
            for (int i = 0; i < sPassword.length(); i++) {
                // Any character above 126, such as 'é' (233), asks for confirmation. The loop
                // breaks after Yes, so later characters don't prompt again, and any other answer
                // aborts OK.
                if (sPassword.charAt(i) > 126) {
                    int nResult = showConfirm(getResources().getString(Resources.rscPasswordWarning));
                    if (nResult != JOptionPane.YES_OPTION)
                        throw new com.f1j.swing.tools.Dialog.SilentException();
                    else
                        break;
                }
            }
        }
    }
}
