/*
 * Binds a tab's driver, database, user name and password controls to a JDBC source. initLayout
 * must run before init, set or any event, since it looks up the combo boxes and attaches this
 * listener to their editors; createCustomControl supplies the password field. init fills the
 * controls from the recent-driver preferences and then from the source. set writes them back,
 * tests the connection and records the driver and database as recent. Changing the driver or
 * database, by selection or by typing, clears the user name and password, and a new driver reloads
 * the database list.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.source.JDBC;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.ContainerImpl;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.JPasswordField;
import com.f1j.util.F1Exception;
import com.f1j.util.RscDialog;
import com.f1j.util.StringHelpers;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Handles the controls for editing a JDBC source: driver, database,
 * user name and password. On set() the connection is checked and the
 * driver and database are remembered as recently used.
 */
class DataSourceJDBCDelegate implements DocumentListener {
	/**
	 * Container that owns the controls; every control except the password field is looked up
	 * through it by resource ID.
	 */
	private ContainerImpl m_tab;

	/** Components of JDBC tabpage */
	private JComboBox m_cmbDriver;
	private JComboBox m_cmbDatabase;
	private JTextField m_edtUsername;
	private JTextField m_edtPassword;
  private JTextField m_edtDatabase;
  private JTextField m_edtDriver;
	/**
	 * True once the database editor text has changed since the list was last loaded;
	 * initDatabaseComboBox uses it to keep a typed database when the driver has no recent URLs.
	 */
	private boolean m_bDatabaseEdited;

	/**
	 * Driver text the database list was last loaded for; initDatabaseComboBox does not reload
	 * while the driver text is unchanged.
	 */
	private String m_strLastDriver = null;
		
	/** Constructor, stores the container whose controls are used. */
	DataSourceJDBCDelegate(ContainerImpl parent) {
		m_tab = parent;
	}
	
	//Add this as a document listener to the combo box editing textfield
  private JTextField addDocListener(JComboBox combo) {
    // Stays null when the combo is not editable or its editor is not a JTextField; textUpdated
    // then ignores that combo.
    JTextField editor = null;
    if(combo.isEditable() && (combo.getEditor() != null)
        && (combo.getEditor().getEditorComponent() != null)
        && (combo.getEditor().getEditorComponent() instanceof JTextField)) {
      editor = (JTextField)combo.getEditor().getEditorComponent();
      editor.getDocument().addDocumentListener(this);
    }
    return editor;
  }
  
	void initLayout() {
	  m_cmbDriver = m_tab.getJComboBox(Resources.cmbDriver);
	  m_edtDriver = addDocListener(m_cmbDriver);
		m_cmbDatabase = m_tab.getJComboBox(Resources.cmbDatabase);
		m_edtDatabase = addDocListener(m_cmbDatabase);
		m_edtUsername = m_tab.getJTextField(Resources.edtUsername);

		//use a width of 300 by changing the preferred size
		Dimension prefSize = m_cmbDriver.getPreferredSize();
		// Only the width is forced, and the same Dimension object is applied to both combos so
		// they line up.
		prefSize.width = 300;
		m_cmbDriver.setMinimumSize(prefSize);
		m_cmbDriver.setMaximumSize(prefSize);
		m_cmbDriver.setPreferredSize(prefSize);

		m_cmbDatabase.setMinimumSize(prefSize);
		m_cmbDatabase.setMaximumSize(prefSize);
		m_cmbDatabase.setPreferredSize(prefSize);
	}

	JComponent createCustomControl (RscDialog rscDialog) {
		JComponent retComponent = null;
		// Returns null for any ID other than the password one, so the tab falls back to its
		// default control creation.
		switch(rscDialog.m_nID) {
  		//create password field
  		case Resources.edtPassword: {
  			m_edtPassword = new JPasswordField(20);
  			retComponent = m_edtPassword;
  			break;
  		}
		}
		return retComponent;
	}
	
	void init(JDBC src) throws Throwable {
		// Cleared so that the initDatabaseComboBox call below always reloads, even if the driver
		// text matches the one from an earlier use.
		m_strLastDriver = null;
		m_cmbDriver.setSelectedItem("");
		m_cmbDatabase.setSelectedItem("");
		m_edtUsername.setText("");
		m_edtPassword.setText("");
		
		String []recentDriverNames =
      DataManagerDlg.getPreferences().getRecentDatabaseDrivers();
    if(recentDriverNames != null) {
      m_cmbDriver.removeAllItems();
      for(int i = 0; i < recentDriverNames.length; i++)
        m_cmbDriver.addItem(recentDriverNames[i]);
      m_cmbDriver.setSelectedIndex(0);
      initDatabaseComboBox();
    }
		if(src != null) {
			String   strName = src.getDriverName();
			if(!StringHelpers.isNullOrEmpty(strName))
				m_cmbDriver.setSelectedItem(strName);

			strName = src.getDatabase();
			if(!StringHelpers.isNullOrEmpty(strName))
				m_cmbDatabase.setSelectedItem(strName);

			// Filled after the combo selections, since changing the driver or database text clears
			// these fields through the listeners.
			m_edtUsername.setText(StringHelpers.toEmptyIfPossible(src.getUserName()));
			m_edtPassword.setText(StringHelpers.toEmptyIfPossible(src.getPassword()));
		}
		// Reset last because the combo selections above also fire document events that set the
		// flag.
		m_bDatabaseEdited = false;
	}

	private void initDatabaseComboBox() {
		DataPipesGuiPreferences preferences = DataManagerDlg.getPreferences();
		
		String strDriver = TabDialog.getText(m_cmbDriver);
		// The edited flag is cleared even when no reload happens.
		if((strDriver == null) || strDriver.equals(m_strLastDriver)) {
			m_bDatabaseEdited = false;
			return;
		}
		m_strLastDriver = strDriver;
		
		String []strTmpNames = null;
		try {
			strTmpNames = preferences.getRecentDatabaseUrls(strDriver);
		} catch (F1Exception exception) {
		}

		// Captured before removeAllItems empties the list, so it can be kept or matched
		// afterwards.
		String strDatabase = TabDialog.getText(m_cmbDatabase);
		m_cmbDatabase.removeAllItems();

		if (strTmpNames == null || strTmpNames.length == 0) {
			// With no stored URLs for this driver, a database the user typed is kept as the only
			// item; otherwise the list stays empty.
			if (m_bDatabaseEdited) {
				m_cmbDatabase.addItem(strDatabase);
				m_cmbDatabase.setSelectedIndex(0);
			}
		} else {
			int indexLastDataBase = 0;

			for (int index = 0; index < strTmpNames.length; index++) {
				m_cmbDatabase.addItem(strTmpNames[index]);

				// try to select the last typed DataBase
				if (indexLastDataBase == 0 && strDatabase != null && strDatabase.equals(strTmpNames[index]))
					indexLastDataBase = index;
			}

			// Example: with stored URLs [a, b] and typed text "b", index 1 is selected; with no
			// match, index 0 is selected.
			m_cmbDatabase.setSelectedIndex(indexLastDataBase);
		}
		m_bDatabaseEdited = false;
	}

	
	/**
	 * Copies the values of the controls into the JDBC source and checks the connection.
	 *
	 * @return false if no connection could be established, otherwise whether a value was changed
	 */
	boolean set(JDBC src) throws Throwable {
		// An empty driver or database stops here with an error tied to that combo, before anything
		// on the source changes.
		if(TabDialog.getText(m_cmbDriver) == null)
		  throw new DialogDataException(m_cmbDriver, resourcesClass == null ? (resourcesClass = classForName("com.f1j.stdgui.ui.ss.report.Resources")) : resourcesClass, Resources.rscDriverEmpty);
		if(TabDialog.getText(m_cmbDatabase) == null)
      throw new DialogDataException(m_cmbDatabase, resourcesClass == null ? (resourcesClass = classForName("com.f1j.stdgui.ui.ss.report.Resources")) : resourcesClass, 1073741932);
		// Becomes true if any of the four values differs from the source, so the caller learns
		// whether something changed.
		boolean invalidate = false;
		String  strTmp = TabDialog.getText(m_cmbDriver);
		if(!StringHelpers.equals(strTmp, src.getDriverName(), true, false, true)) {
			src.setDriverName(strTmp);
			invalidate = true;
		}
		strTmp = TabDialog.getText(m_cmbDatabase);
		if(!StringHelpers.equals(strTmp, src.getDatabase(), true, false, true)) {
			src.setDatabase(strTmp);
			invalidate = true;
		}
		strTmp = TabDialog.getText(m_edtUsername);
		// The old user name and password are kept so they can be restored if the connection test
		// throws; driver and database changes are not rolled back.
		String strOldName = src.getUserName();
		boolean userModified = false;
		if(!StringHelpers.equals(strTmp, strOldName, true, false, true)) {
			src.setUserName(strTmp);
			invalidate = true;
			userModified = true;
		}
		strTmp = TabDialog.getText(m_edtPassword);
		String strOldPassword = src.getPassword();
		boolean passwordModified = false;
		if(!StringHelpers.equals(strTmp, src.getPassword(), true, false, true)) {
			src.setPassword(strTmp);
			invalidate = true;
			passwordModified = true;
		}
		try {
			// A connection that cannot be established returns false with the new values already
			// stored and nothing added to the recent lists.
			if(!DataSourceDlg.isValidDataSource(src))
			  return false;
		} catch(Throwable e) {
			// in case of exception restore settings
			// if they were modified
			if(userModified)
				src.setUserName(strOldName);
			if(passwordModified)
				src.setPassword(strOldPassword);
			throw new DialogDataException(m_cmbDriver, e);
		}
		// remember the driver and database of the successfully opened connection
    strTmp = (String)m_cmbDriver.getSelectedItem();
    // Reached only after a successful connection, so only a working driver and database pair is
    // recorded.
    DataPipesGuiPreferences preferences = DataManagerDlg.getPreferences();
    preferences.addRecentDatabaseDriver(strTmp);
    preferences.addRecentDatabaseUrl(
      (String)m_cmbDriver.getSelectedItem(),
      (String)m_cmbDatabase.getSelectedItem());

		return invalidate;
	}

	boolean actionPerformed(ActionEvent e) {
		// Returns true when either combo sent the event, telling the caller the event was handled
		// here.
		if (e.getSource() == m_cmbDriver) {
			initDatabaseComboBox();
			m_edtUsername.setText("");
			m_edtPassword.setText("");
		} else
		if (e.getSource() == m_cmbDatabase) {
			m_edtUsername.setText("");
			m_edtPassword.setText("");
		} else
			return false;
		return true;
	}

	private void textUpdated(DocumentEvent e) {
		// Typing in either editor clears the credentials, but only the database editor marks the
		// database as edited.
		if(m_edtDriver != null && e.getDocument() == m_edtDriver.getDocument()) {
			m_edtUsername.setText("");
			m_edtPassword.setText("");  
		}
		if(m_edtDatabase != null && e.getDocument() == m_edtDatabase.getDocument()) {
		  m_bDatabaseEdited = true;
		  m_edtUsername.setText("");
			m_edtPassword.setText("");
		}
	}
	
  /* DocumentListener methods */
  
  public void insertUpdate(DocumentEvent e) {
  	textUpdated(e);
  }

  public void removeUpdate(DocumentEvent e) {
  	textUpdated(e);
  }

  public void changedUpdate(DocumentEvent e) {
  	textUpdated(e);
  }
  
  /* resources */
  static Class resourcesClass;
  /**
   * Resolves the Resources class for the DialogDataException messages; a missing class is rethrown
   * as NoClassDefFoundError.
   */
  static Class classForName(String name){
    try{
      return Class.forName(name);
    }catch(ClassNotFoundException e){
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
