/*
 * Modal dialog for a file's open and save passwords, in a basic form and an advanced form that
 * also picks an encryption type. The basic form's Advanced button hides it and opens an advanced
 * instance seeded with the stored values and with the unsaved text of both fields. The basic form
 * then waits for that instance to close, copies its results back and disposes itself.
 * validateInput asks the user to retype any password that is new and non-empty, and set stores the
 * field texts, turning empty text into null.
 */
package com.f1j.swing.designer;

import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.tools.PasswordDlg;
import com.f1j.swing.tools.ScrollList;
import com.f1j.util.Locale;
import com.f1j.util.RscDialog;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.Document;

public class ProtectFileDlg extends Dialog
{
    JTextField			m_txtOpenPassword;
    JTextField			m_txtSavePassword;
    JButton				m_btnAdvanced;
    ScrollList			m_lstEncryptionType;
    boolean				m_bAdvanced;

    String				m_strOpenPassword;
    String				m_strSavePassword;
    /**
     * Encryption choice stored as list row plus one; 0 means nothing chosen yet.
     */
    short				m_eEncryption;
    /**
     * Field text carried over from the basic form, shown in the advanced form in place of the
     * stored passwords.
     */
    String				m_strOpenPasswordInit;
    String				m_strSavePasswordInit;

    public ProtectFileDlg (Designer designer)
    {
		this (designer, false);
    }

    public ProtectFileDlg (Designer designer, boolean bAdvanced)
	{
		// The advanced form uses its own dialog resource, while the last argument is the basic
		// resource in both forms.
		super (designer, true,
			   bAdvanced ? Resources.rscProtectFileAdvancedDlg :
							Resources.rscProtectFileDlg,
			   Resources.rscProtectFileDlg);

		m_bAdvanced = bAdvanced;
	}

	public void actionPerformed (ActionEvent e)
	{
		if (e.getSource() == m_btnAdvanced)
		{
			// create a new ProtectFileDlg

			// close the current ProtectFileDlg (otherwise two of them would
			// be displayed and the second one would not receive user input)
			setVisible (false);

			// create an advanced ProtectFileDlg
			ProtectFileDlg protectFileDlg =
				new ProtectFileDlg (getDesigner(), true);

			// set passwords
			protectFileDlg.m_strOpenPassword = m_strOpenPassword;
			protectFileDlg.m_strSavePassword = m_strSavePassword;
			protectFileDlg.m_eEncryption     = m_eEncryption;

			// text fields might contain passwords not yet set
			// in member variables
			protectFileDlg.m_strOpenPasswordInit = m_txtOpenPassword.getText();
			protectFileDlg.m_strSavePasswordInit = m_txtSavePassword.getText();

			// The dialog is modal, so setVisible returns only after the advanced form closes, and
			// its results can be read right after.
			protectFileDlg.setVisible (true);

			// update settings

			m_strOpenPassword = protectFileDlg.m_strOpenPassword;
			m_strSavePassword = protectFileDlg.m_strSavePassword;
			m_eEncryption     = protectFileDlg.m_eEncryption;

			// close current Protect File dialog box
			// AFTER advanced Protect File dialog closing
			dispose();
        }
        else
			super.actionPerformed (e);
    }

    // dedicated password fields
    public JComponent createCustomControl (RscDialog rsc)
    {
        // Both password controls are built as PasswordField, which masks input and caps its
        // length; other controls come from the base class.
        switch (rsc.m_nID)
        {
			case Resources.ctlOpenPassword:
			case Resources.ctlSavePassword:
			{
				return new PasswordField (this);
			}

			default:
				return super.createCustomControl (rsc);
		}
	}

	protected void initLayout()
	{
		super.initLayout();

		m_txtOpenPassword = getJTextField (Resources.ctlOpenPassword);
		m_txtSavePassword = getJTextField (Resources.ctlSavePassword);

		if (m_bAdvanced)
		{
			m_txtOpenPassword.setText (m_strOpenPasswordInit);
			m_txtSavePassword.setText (m_strSavePasswordInit);
			m_lstEncryptionType = getScrollList (Resources.ctlEncryptionType);
			getResourceManager().addScrollListItems (m_lstEncryptionType,
													 Resources.rscEncryptionTypeOptions);
			// Maps the stored value to a list row: 0 is treated as 2 and selects row 1, and a
			// value n selects row n-1; set reverses this by adding one.
			m_lstEncryptionType.setSelectedIndex (
				(m_eEncryption == 0 ? (short) 2 : m_eEncryption) - 1);
		}
		else
		{
			m_txtOpenPassword.setText (m_strOpenPassword);
			m_txtSavePassword.setText (m_strSavePassword);
			m_btnAdvanced = getJButton (Resources.ctlAdvanced);

			// A match on either the group's format locale or the default locale, each masked the
			// same way, is enough to hide the Advanced button.
			if (
				(getDesigner().getGroup().getFormatLocale() &
					0x3ff800) ==
						430080
				||
				(Locale.getDefault() &
					0x3ff800) ==
						430080
				)
			{
				// no advanced support for this locale
				m_btnAdvanced.setVisible (false);
			}
		}
	}

    protected JComponent getFocusControl()
    {
        return m_txtOpenPassword;
    }

	public void set() throws Throwable
	{
		// The stored password is replaced when it is null or differs from the field text; empty
		// text is stored as null, so null means no password.
		if (m_strOpenPassword == null ||
				!m_strOpenPassword.equals (m_txtOpenPassword.getText()))
		{
			m_strOpenPassword = m_txtOpenPassword.getText();

			if (m_strOpenPassword != null && m_strOpenPassword.length() <= 0)
				m_strOpenPassword = null;
		}

		if (m_strSavePassword == null ||
				!m_strSavePassword.equals (m_txtSavePassword.getText()))
		{
        	m_strSavePassword = m_txtSavePassword.getText();

			if (m_strSavePassword != null && m_strSavePassword.length() <= 0)
				m_strSavePassword = null;
		}

		// Only the advanced form has the encryption list; the basic form keeps the value it was
		// given.
		if (m_bAdvanced)
			m_eEncryption = (short)(m_lstEncryptionType.getSelectedIndex() + 1);
    }

	protected void
	validateInput() throws Throwable
	{
		// if one of the passwords has been modified,
		// re-type before closing dialog

		String strPassword;

		// check the open password

		strPassword = m_txtOpenPassword.getText(); // new password

		// Verification runs only for non-empty text that differs from the stored password, so
		// unchanged or cleared passwords close without a prompt.
		if (strPassword != null)
		{
			if (!strPassword.equals (m_strOpenPassword) &&
					strPassword.length() > 0)
			{
				//	check valid password

				String strTitle = getImplString (Resources.rscVerifyOpenPassword);

				String strPassword2 = PasswordDlg.getPassword (this,
								getDesigner().getGroup(), strTitle, null,
								strTitle + ':');

				// Cancelling the retype prompt returns null and aborts closing without showing an
				// error message.
				if (strPassword2 == null) // silent error
					throw new com.f1j.swing.tools.Dialog.SilentException();

				if (!strPassword.equals (strPassword2))
					throwDialogDataException (
						m_txtOpenPassword, Resources.class, Resources.rscPasswordsDontMatch);
			}
		}

		// check the save password

		strPassword = m_txtSavePassword.getText(); // new password

		// The save password goes through the same check, with its own prompt title.
		if (strPassword != null)
		{
			if (!strPassword.equals (m_strSavePassword) &&
					strPassword.length() > 0)
			{
				//	check valid password

				String strTitle = getImplString (Resources.rscVerifySavePassword);

				String strPassword2 = PasswordDlg.getPassword (this,
								getDesigner().getGroup(), strTitle, null,
								strTitle + ':');

				if (strPassword2 == null) // silent error
					throw new com.f1j.swing.tools.Dialog.SilentException();

				if (!strPassword.equals (strPassword2))
					throwDialogDataException (
						m_txtSavePassword, Resources.class, Resources.rscPasswordsDontMatch);
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////

	// restrict password entry to the maximum supported size

	static class PasswordField extends JPasswordField
	{
		private final ProtectFileDlg	protectFileDlg;

		public PasswordField (ProtectFileDlg protectFileDlg)
		{
			super (18);

			// the field is 18 columns wide, while the accepted
			// length is only 15 characters

			this.protectFileDlg = protectFileDlg;
		}

		public void replaceSelection (String content)
		{
			Document doc = getDocument();

			if (doc != null)
			{
				int replaceLength = 0;

				if (getSelectedText() != null)
					replaceLength = getSelectedText().length();

				// The new length is the current length minus the selected text plus the inserted
				// text. For example, 14 characters with 2 selected and 3 typed gives 15 and is
				// accepted, while the same input with nothing selected gives 17 and beeps.
				if (doc.getLength() - replaceLength +
									content.length() <= 15)
					super.replaceSelection (content);
				else
					getToolkit().beep();
			}
		}
	}
}
