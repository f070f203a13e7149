/*
 * Protects the whole workbook with an optional password, or unprotects it if it is already
 * protected. It works like the sheet protection dialog but has no allowed-action list. initLayout
 * binds the password field, validateInput makes the user retype a non-empty password, and set
 * switches protection on. show replaces the form with an unprotect step when protection is already
 * on.
 */
package com.f1j.swing.ui.ss;

import com.f1j.ss.AccessDeniedException;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.PasswordDlg;
import com.f1j.util.F1Exception;
import com.f1j.util.RscDialog;

import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class ProtectWorkbookDlg extends Dialog {
    JTextField m_txtPassword;

    public ProtectWorkbookDlg(JBook book) {
        super(book, true, Resources.rscProtectWorkbookDlg);
    }

    /**
     * The JPasswordField still satisfies getJTextField in initLayout because it subclasses
     * JTextField.
     */
    public JComponent createCustomControl(RscDialog rscControl) {
        if (rscControl.m_nID == Resources.ctlPassword)
            return(new JPasswordField(24));
        return(super.createCustomControl(rscControl));
    }

    protected void initLayout() {
        super.initLayout();
        m_txtPassword = getJTextField(Resources.ctlPassword);
    }

    protected JComponent getFocusControl() {
        return(m_txtPassword);
    }

    public void set() throws Throwable {
        m_jBook.setBookProtection(true, m_txtPassword.getText(), Integer.MIN_VALUE);
    }

    /**
     * When the workbook is protected, the form never appears. The user is asked for the password
     * if one is set, and a rejected password is reported by showError. Cancelling the prompt
     * leaves protection on. A WINDOW_CLOSED event is sent to this dialog in each of these cases,
     * and any F1Exception is swallowed.
     */
    public void show() {
        try {
            if (m_jBook.isBookProtected()) {
                if (m_jBook.isBookPasswordProtected()) {
                    String sTitle = getImplString(Resources.rscUnprotectWorkbook);
                    String sCaption = getImplString(Resources.rscPasswordLabel);
                    String sPassword = PasswordDlg.getPassword(this, m_jBook.getBook().getGroup(), sTitle, null, sCaption);
                    if (sPassword != null) {
                        try {
                            m_jBook.setBookProtection(false, sPassword, 0);
                        } catch (AccessDeniedException e) {
                            showError(e);
                        }
                    }
                } else
                    m_jBook.setBookProtection(false, null, 0);
                // Lazy man's way of sending a close event to ourselves!
                processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSED));
            } else {
                super.show();
            }
        } catch (F1Exception e) {
        }
    }

    /**
     * An empty password skips verification. A cancelled retype, or any answer other than Yes to
     * the warning about characters above 126, aborts through throwSilentException. The warning is
     * shown at most once per call.
     */
    protected void validateInput() throws Throwable {
        String sPassword = m_txtPassword.getText();
        if (sPassword != null && sPassword.length() > 0) {
            String sTitle = getImplString(Resources.rscProtectWorkbook);
            String sCaption = getImplString(Resources.rscVerifyPasswordLabel);
            String sVerify = PasswordDlg.getPassword(this, m_jBook.getBook().getGroup(), sTitle, null, sCaption);
            if (sVerify == null)
                throwSilentException();
            if (sPassword.equals(sVerify) == false)
                throwRscException(Resources.rscPasswordsDontMatch);
            // Check chars are 7-bit safe.
            for (int i = 0; i < sPassword.length(); i++) {
                if (sPassword.charAt(i) > 126) {
                    int nResult = showConfirm(getResources().getString(Resources.rscPasswordWarning));
                    if (nResult != JOptionPane.YES_OPTION)
                        throwSilentException();
                    else
                        break;
                }
            }
        }
    }
}
