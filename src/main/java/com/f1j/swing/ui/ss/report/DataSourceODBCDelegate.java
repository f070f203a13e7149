/*
 * Connects the DSN combo box, user name field and password field of an ODBC tab to a JDBC data
 * source. initLayout must run before init, set or actionPerformed, because it looks up the combo
 * and the user name field. The password field is created only through createCustomControl. init
 * fills the combo with the installed DSNs and picks a selection, set writes any changes back to
 * the source and validates it, and actionPerformed clears the credentials when the DSN changes.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.source.JDBC;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.ContainerImpl;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.JPasswordField;
import com.f1j.util.JNIMethods;
import com.f1j.util.RscDialog;
import com.f1j.util.StringArray;
import com.f1j.util.StringHelpers;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

class DataSourceODBCDelegate
{
	DataSourceODBCDelegate(ContainerImpl container)
	{
		m_tab = container;
	}


	void initLayout()
	{
		m_cmbName = m_tab.getJComboBox(1073872971);
		m_edtUsername = m_tab.getJTextField(Resources.edtUsername);
	}


	JComponent createCustomControl(RscDialog rscDlg)
	{
		JComponent ctrl = null;
		switch (rscDlg.m_nID)
		{
		case Resources.edtPassword:
			// Only the password control is built here, and this is the only place m_edtPassword is
			// assigned; init and set use it.
			ctrl = m_edtPassword = new JPasswordField(20);
			break;
		default:
			// Any other ID returns null, so the tab falls back to its default control.
			ctrl = null;
		}
		return ctrl;
	}


	private String[] getDSNNames()
	{
		// The native DSN list is tokenized, then rebuilt into a second StringArray with all three
		// flags set; that second array is what the combo shows.
		StringArray names = new StringArray(
			m_tab.tokenize(JNIMethods.getDSNs()), false, false, false);
		StringArray uniqueNames = new StringArray(names.getArray(), true, true,
			true);

		return uniqueNames.getArray();
	}


	private String getDSNName(String source)
	{
		// Null or empty input gives null, which init takes to mean that no DSN is named.
		if (StringHelpers.isNullOrEmpty(source))
			return null;
		// The text after the last colon is the DSN, so "jdbc:odbc:Sales" gives "Sales"; input with
		// no colon is returned whole.
		int i = source.lastIndexOf(':');
		if (i < 0)
			return source;
		return source.substring(i + 1);
	}


	void init(JDBC source) throws Throwable
	{
		// The current text is read before the combo is cleared, so a selection made earlier
		// survives when the list is refilled.
		String name = TabDialog.getText(m_cmbName);
		m_cmbName.removeAllItems();
		String[] dsnNames = getDSNNames();
		if ((dsnNames != null) && (dsnNames.length > 0))
			for (int i = 0; i < dsnNames.length; i++)
			{
				m_cmbName.addItem(dsnNames[i]);
			}

		//1. If source is null (that is, the dialog is in its initial state,
		//   when the "new" ODBC tab is initialized), and there is no selected DSN name
		//   (that is, the user has not yet pressed the previous button
		//   and came back to this dialog), pick the first DSN in the list.
		//   If there are no DSNs on the machine, select nothing.

		if (source == null)
		{
			if (name == null)
			{
				if (m_cmbName.getItemCount() > 0)
					m_cmbName.setSelectedIndex(0);
				// A recent DSN overrides the first-item default; if it is not in the list, the
				// selected index stays below zero and the first entry is chosen again.
				String recent = DataManagerDlg
					.getPreferences().getRecentDSN();
				if (recent != null)
				{
					m_cmbName.setSelectedItem(recent);
					if (m_cmbName.getSelectedIndex() < 0)
					{
						if (m_cmbName.getItemCount() > 0)
						{
							m_cmbName.setSelectedIndex(0);
						}
					}
				}
			}
			else
				m_cmbName.setSelectedItem(name);
		}
		else
		{
			// For an existing source, the DSN comes from the tail of its database URL.
			name = getDSNName(source.getDatabase());
			if (name == null)
			{
				//the source does not specify a DSN (weird), therefore
				//bring in a recent DSN (if there is one) or a default one
				//(the first of installed DSNs)

				if (m_cmbName.getItemCount() > 0)
					m_cmbName.setSelectedIndex(0);
				String recent = DataManagerDlg
					.getPreferences().getRecentDSN();
				if (recent != null)
				{

					m_cmbName.setSelectedItem(recent);
					if (m_cmbName.getSelectedIndex() < 0)
					{
						if (m_cmbName.getItemCount() > 0)
						{
							m_cmbName.setSelectedIndex(0);
						}
					}
				}
			}
			else
			{
				//source has a valid DSN
				m_cmbName.setSelectedItem(name);
			}
			// User name and password are loaded only when a source is given; a new source keeps
			// whatever the fields already hold.
			m_edtUsername.setText(StringHelpers.toEmptyIfPossible(source
				.getUserName()));
			m_edtPassword.setText(StringHelpers.toEmptyIfPossible(source
				.getPassword()));
		}
	}


	boolean set(JDBC source) throws Throwable
	{
		boolean bDidChange = false;
		String newDSN = null, oldDSN = null;
		Throwable thrown = null;
		newDSN = TabDialog.getText(m_cmbName);
		oldDSN = getDSNName(source.getDatabase());
		// When the combo text differs from the DSN in the URL, the URL is rebuilt with the
		// jdbc:odbc: prefix, so getDSNName can recover the DSN on the next init.
		if (!StringHelpers.equals(newDSN, oldDSN, true, false, true))
		{
			source.setDatabase("jdbc:odbc:" + newDSN);
			bDidChange = true;
		}
		// The DSN is stored as recent even when unchanged, so the next new source defaults to it.
		DataManagerDlg.getPreferences().setRecentDSN(newDSN);

		boolean bUserChanged = false, bPasswdChanged = false;
		String newUsername = null, oldUsername = null, newPassword = null, oldPassword = null;
		newUsername = TabDialog.getText(m_edtUsername);
		// The old values are kept so they can be restored if validation throws.
		oldUsername = source.getUserName();
		if (!StringHelpers.equals(newUsername, source.getUserName(), true,
			false, true))
		{
			source.setUserName(newUsername);
			bUserChanged = true;
			bDidChange = true;
		}

		newPassword = TabDialog.getText(m_edtPassword);
		oldPassword = source.getPassword();
		if (!StringHelpers.equals(newPassword, source.getPassword(), true,
			false, true))
		{
			source.setPassword(newPassword);
			bPasswdChanged = true;
			bDidChange = true;
		}

		try
		{
			// An invalid source returns false and keeps the new values. Only an exception reverts
			// the user name and password.
			if (!DataSourceDlg.isValidDataSource(source))
				return false;
		}
		catch (Throwable t)
		{
			thrown = t;
		}

		if (thrown != null)
		{
			if (bUserChanged)
				source.setUserName(oldUsername);
			if (bPasswdChanged)
				source.setPassword(oldPassword);
			// The error is tied to the combo box.
			throw new DialogDataException(m_cmbName, thrown);
		}

		// This is true if any of DSN, user name or password changed.
		return bDidChange;
	}


	boolean actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		// Choosing another DSN clears both credential fields. Returning true marks the event as
		// handled.
		if (src == m_cmbName)
		{
			m_edtUsername.setText("");
			m_edtPassword.setText("");
			return true;
		}
		return false;
	}


	private ContainerImpl m_tab;

	private JComboBox m_cmbName;

	private JTextField m_edtUsername;

	private JTextField m_edtPassword;
}
