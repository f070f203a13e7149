/*
 * Shows a password prompt built from a resource layout and reports what the user did. A static
 * getPassword call constructs the dialog, which stores its texts; initLayout then fills the
 * labels, hides any notification line or option button whose text is null, and resets the result
 * to null. The set method copies the typed text into m_strPassword, while the option button sets a
 * flag and disposes without copying anything. After setVisible returns, getPassword hands back the
 * optionButton marker, the typed text, or null.
 */
package com.f1j.swing.tools;

import com.f1j.stdgui.tools.Resources;
import com.f1j.util.Group;
import com.f1j.util.RscDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class PasswordDlg extends Dialog {
	static public String getPassword(Component owner, Group group,
									 String strCaption,
									 String strNotification,
									 String strNotification2,
									 String strNotification3,
									 String strLabel,
									 String strOptionButton,
									 char chOptionButton) {
		PasswordDlg dlg = new PasswordDlg(owner, group, strCaption,
										  strNotification,
										  strNotification2,
										  strNotification3,
										  strLabel,
										  strOptionButton,
										  chOptionButton);
		dlg.setVisible(true);
		// Callers tell the option button apart by comparing the result with optionButton by
		// reference, since it is a separately created String instance that no other string shares.
		return dlg.m_bOptionButton ? optionButton : dlg.m_strPassword;
	}

	static public String getPassword(Component owner, Group group,
									 String strCaption,
									 String strNotification,
									 String strLabel) {
		// Passing null for the second and third notifications and for the option button hides
		// those controls in initLayout, so only one notification line shows and the option flag
		// can never be set.
		PasswordDlg dlg = new PasswordDlg(owner, group, strCaption,
										  strNotification, null, null,
										  strLabel, null, '\0');
		dlg.setVisible(true);
		return dlg.m_strPassword;
	}

	protected PasswordDlg(Component owner, Group group,
						  String strCaption,
						  String strNotification,
						  String strLabel) {
		this(owner, group, strCaption, strNotification, null, null,
			 strLabel, null, '\0');
	}

	protected PasswordDlg(Component owner, Group group,
						  String strCaption,
						  String strNotification,
						  String strNotification2,
						  String strNotification3,
						  String strLabel,
						  String strOptionButton,
						  char chOptionButton) {
		super(owner, null, group, Resources.lockAndGetResources(group),
			  true, Resources.rscPasswordDlg, Resources.rscPasswordDlg);
		m_strCaption = strCaption;
		m_strNotification = strNotification;
		m_strNotification2 = strNotification2;
		m_strNotification3 = strNotification3;
		m_strLabel = strLabel;
		m_strOptionButton = strOptionButton;
		m_chOptionButton = chOptionButton;
	}

	public JComponent createCustomControl(RscDialog rscCtrl) {
		// JPasswordField is a JTextField subclass, so getJTextField in initLayout can return this
		// control; 24 is its column count.
		if (rscCtrl.m_nID == Resources.ctlPassword)
			return new JPasswordField(24);
		return super.createCustomControl(rscCtrl);
	}

	protected void initLayout() {
		super.initLayout();
		setTitle(m_strCaption);
		m_txtPassword = getJTextField(Resources.ctlPassword);

		if (m_strNotification == null)
			getLabel(Resources.ctlNotificationLabel).setVisible(false);
		else getLabel(Resources.ctlNotificationLabel).setText(m_strNotification);

		if (m_strNotification2 == null)
			getLabel(Resources.ctlNotificationLabel2).setVisible(false);
		else getLabel(Resources.ctlNotificationLabel2).setText(m_strNotification2);

		if (m_strNotification3 == null)
			getLabel(Resources.ctlNotificationLabel3).setVisible(false);
		else getLabel(Resources.ctlNotificationLabel3).setText(m_strNotification3);

		getLabel(Resources.ctlPasswordLabel).setText(m_strLabel);

		m_btnOption = getJButton(Resources.ctlOptionButton);
		if (m_strOptionButton == null) {
			m_btnOption.setVisible(false);
		} else {
			m_btnOption.setText(m_strOptionButton);
			m_btnOption.setMnemonic(m_chOptionButton);
		}

		// Reset so that a dialog closed without set running, such as by the option button, yields
		// null.
		m_strPassword = null;
	}

	protected JComponent getFocusControl() {
		return m_txtPassword;
	}

	public void set() throws Throwable {
		m_strPassword = m_txtPassword.getText();
	}

	/**
	 * The option button bypasses the base handling, so set is not run and the password stays null.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == m_btnOption) {
			m_bOptionButton = true;
			dispose();
		} else {
			super.actionPerformed(e);
		}
	}

	String m_strCaption;
	String m_strNotification;
	String m_strNotification2;
	String m_strNotification3;
	String m_strLabel;
	String m_strOptionButton;
	char m_chOptionButton;

	boolean m_bOptionButton;
	JButton m_btnOption;

    /**
     * Compared only by identity; getPassword returns it in place of a password when the option
     * button closed the dialog.
     */
    public static final String optionButton = new String();

	JTextField m_txtPassword;
	String m_strPassword;

}
