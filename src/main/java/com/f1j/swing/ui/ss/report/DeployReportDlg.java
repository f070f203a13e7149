/*
 * Main deploy dialog. It lists the stored server profiles by name and lets the user add, modify or
 * delete them through DeployReportDetailsDlg. The user picks a destination with
 * DeployReportBrowserDlg and chooses deploy options. init restores the last used profile and
 * options from preferences, and update() keeps control enablement and the destination field in
 * line with the selected profile. set() saves the options back to preferences, saves the book,
 * writes it as a .vtf and deploys it to the selected profile's server. After each profile change,
 * writeProfile persists the whole profile collection.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.deploy.DeployModel;
import com.f1j.deploy.profile.ServerProfile;
import com.f1j.deploy.profile.ServerProfiles;
import com.f1j.ss.BookImpl;
import com.f1j.ss.BookModelImpl;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.Label;
import com.f1j.swing.tools.OptionPane;
import com.f1j.util.RscBase;
import com.f1j.util.StringHelpers;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class DeployReportDlg extends DeployReportDlgBase {
   
   // controls
   private JComboBox   m_cmbName;
   private JButton     m_btnAdd;
   private JButton     m_btnModify;
   private JButton     m_btnDelete;

   private Label       m_lblDestination;
   private JTextField  m_edtDestination;
   private JButton     m_btnDestination;
   private JCheckBox   m_cbxDefaultDestination;
   private JRadioButton m_rdbDeployOnly;
   private JRadioButton m_rdbDeployPreview;
   private JRadioButton m_rdbDeployShow;
   private JRadioButton m_rdbReplace;
   private JRadioButton m_rdbCreate;
   private JCheckBox   m_cbxWarning;
   private JCheckBox   m_cbxCopyAttributes;
   
   private JComboBox   m_cmbLocale;
   
   /**
    * The profile collection loaded in init. The add path creates and adds profiles through it.
    */
   private ServerProfiles m_profiles;

   public DeployReportDlg (JBook book) {
      super(book, book, Resources.rscDeployReportDlg);
   }
   
   /**
    * The deployment and locale panels are hidden, so set() uses only their radio and check box
    * states restored from preferences.
    */
   protected void initLayout() {
      super.initLayout();
      m_cmbName = getJComboBox(1073872971);
      m_btnAdd = getJButton(Resources.btnAdd);
      m_btnModify = getJButton (Resources.btnModify);
      m_btnDelete = getJButton (Resources.btnDelete);
      m_lblDestination = getLabel (Resources.lblDestination);
      m_edtDestination = getJTextField (Resources.edtDestination);
      m_btnDestination = getJButton (Resources.btnDestination);
      m_cbxDefaultDestination = getJCheckBox (Resources.cbxDefaultDestination);
      
      m_rdbDeployOnly = getJRadioButton (Resources.rdbDeployOnly);
      m_rdbDeployPreview = getJRadioButton (Resources.rdbDeployPreview);
      m_rdbDeployShow = getJRadioButton (Resources.rdbDeployShow);
      m_rdbReplace = getJRadioButton (Resources.rdbReplace);
      m_rdbCreate = getJRadioButton (Resources.rdbCreate);
      m_cbxWarning = getJCheckBox (Resources.cbxWarning);
      m_cbxCopyAttributes = getJCheckBox (Resources.cbxCopyAttributes);
      
      m_cmbLocale = getJComboBox (Resources.cmbLocale);
 
      getCtrl(Resources.pnlDeployment).setVisible(false);
      getCtrl(Resources.pnlLocale).setVisible(false);
  }
   
   /**
    * Rebuilds the name combo from the profile collection in iteration order.
    */
   private void initProfiles() {
      m_cmbName.removeAllItems();
      for (Iterator it = m_profiles.iterator(); it.hasNext(); ) {
         ServerProfile profile = (ServerProfile)it.next();
         m_cmbName.addItem(profile.getName());
      }      
   }
   
   public void init () {
      
      m_profiles = getServerProfiles();
      initProfiles();
      
      // The stored profile name is selected only when it is non-null. If no such name is in the
      // list, the combo keeps its default selection.
      DataPipesGuiPreferences prefs = DataManagerDlg.getPreferences();
      if (prefs.getDeployCurrentProfile() != null) {
         m_cmbName.setSelectedItem(prefs.getDeployCurrentProfile());
      }
      
      // Stored option 0 selects deploy only, 1 deploy and preview, and 2 deploy and show. Any
      // other value leaves all three radios as they were.
      switch (prefs.getDeployOption()) {
      case 0:
         m_rdbDeployOnly.setSelected(true);
         break;
      case 1:
         m_rdbDeployPreview.setSelected(true);
         break;
      case 2:
         m_rdbDeployShow.setSelected(true);
         break;
      }

      switch (prefs.getDeployVersion()) {
      case 0:
         m_rdbReplace.setSelected(true);
         break;
      case 1:
         m_rdbCreate.setSelected(true);
         break;
      }
      
      m_cbxWarning.setSelected(prefs.isDeployWarning());
      // The overwrite warning applies only to replace mode, so it is disabled when create is
      // chosen.
      m_cbxWarning.setEnabled (m_rdbReplace.isSelected());
      m_cbxCopyAttributes.setSelected(prefs.isDeployCopy());
      
      update();
   }
   
   /**
    * Looks up the profile whose name is shown in the combo. No text gives null.
    */
   private ServerProfile getProfile () {
      String name = TabDialog.getText (m_cmbName);
      return (name == null ? null : getServerProfiles().get(name));
   }   

   /**
    * Every profile-dependent control is enabled only while a profile name is shown.
    */
   private void update () {
      boolean bSelected = TabDialog.getText (m_cmbName) != null;
      m_btnModify.setEnabled (bSelected);
      m_btnDelete.setEnabled (bSelected);
      m_btnDestination.setEnabled(bSelected);
      m_lblDestination.setEnabled(bSelected);
      m_edtDestination.setEnabled(bSelected);
      m_btnDestination.setEnabled(bSelected);
      m_cbxDefaultDestination.setEnabled(bSelected);
      m_rdbDeployOnly.setEnabled(bSelected);
      m_rdbDeployPreview.setEnabled(bSelected);
      m_rdbDeployShow.setEnabled(bSelected);
      m_rdbReplace.setEnabled(bSelected);
      m_rdbCreate.setEnabled(bSelected);
      m_cbxWarning.setEnabled(bSelected);
      m_cbxCopyAttributes.setEnabled(bSelected);
      m_cmbLocale.setEnabled(bSelected);

      DataManagerDlg.getPreferences();
      ServerProfile profile = getProfile();
      // The destination is taken from the profile's saved report path. "Use as default" is ticked
      // only when that path is non-blank; otherwise the field shows "~".
      if (profile == null) {
         m_edtDestination.setText("~");
         m_cbxDefaultDestination.setSelected(false);
      } else {
         String path = profile.getReportServerPath();
         if (StringHelpers.isNullOrEmpty(path, true)) {
            m_edtDestination.setText("~");
            m_cbxDefaultDestination.setSelected(false);
         } else {
            m_edtDestination.setText(path);
            m_cbxDefaultDestination.setSelected(true);
         }         
      }
   }
   
   /**
    * Aborts with a Throwable when no profile is selected. Connection info is set from the selected
    * profile before the DeployModel is created.
    */
   public void set() throws Throwable {
      String destination = TabDialog.getText(m_edtDestination);
      if (destination == null) {
         destination = "";
      }
      
      ServerProfile profile = getProfile();
      if (profile == null) {
         throw new Throwable (getImplString(Resources.rscCannotDeployNoProfile));         
      }
      DeployReportTool.setConnectInfo (profile);
		DeployModel deploy = new DeployModel (DeployReportTool.getServer(), DeployReportTool.getAppServer());
      
      // The deploy option is read from the radio buttons. Deploy only (0) is the default.
      int deployOption = 0;
      if (m_rdbDeployPreview.isSelected()) {
         deployOption = 1;
      } else if (m_rdbDeployShow.isSelected()) {
         deployOption = 2;
      }
      // Version 1 means create a new version unless replace is selected (0). It is passed to
      // deploy as the boolean deployVersion == 0.
      int deployVersion = 1;

      if (m_rdbReplace.isSelected()) {
         deployVersion = 0;
      }
      // The warning counts only while it is enabled, which is when replace is selected.
      boolean bWarn = m_cbxWarning.isEnabled() && m_cbxWarning.isSelected();
      boolean bCopy = m_cbxCopyAttributes.isSelected();
      
      ServerProfile p = getProfile();
      // When the default box is ticked, the entered destination is stored in the profile and all
      // profiles are persisted before the deploy.
      if (m_cbxDefaultDestination.isSelected()) {
         p.setReportServerPath(destination);
         DeployReportTool.setServerProfiles();
      }

      // save to preferences
      DataPipesGuiPreferences prefs = DataManagerDlg.getPreferences();
      prefs.setDeployCurrentProfile(p.getName());
      prefs.setDeployOption(deployOption);
      prefs.setDeployVersion (deployVersion);
      prefs.setDeployWarning (bWarn);
      prefs.setDeployCopy (bCopy);
     
      // Maps the option to deploy flags, for example 0 to 1, 1 to 2 and 2 to 4. Any other value
      // falls back to 2.
      int flags = 0;
      switch (deployOption) {
      case 0:
         flags = 1;
         break;
      case 1:
         flags = 2;
         break;
      case 2:
         flags = 4;
         break;
      default:
         flags = 2;
         break;
      }

      // canDeploy saves the book and throws SilentException when the save fails, so it never
      // actually returns false.
      if (canDeploy() == false) {
         throw new Throwable (getImplString(Resources.rscCannotDeployNoSave));
      }
      
      // Removes the last extension and makes sure the name ends in ".vtf". For example,
      // "Sales.xls" becomes "Sales" and then "Sales.vtf", and a name without a dot just gains
      // ".vtf".
      String vtfName = ((BookImpl)getJBook().getBook()).getRealName();
      int iExt = vtfName.lastIndexOf('.');
      if (iExt >= 0) {
         vtfName = vtfName.substring(0, iExt);
      }

      if (!vtfName.endsWith(".vtf")) {
         vtfName = vtfName + ".vtf";
      }
      // Asks before overwriting only when the warning is on and the file already exists. The
      // message leaves out the folder when the destination is empty.
      if (bWarn && deploy.fileExists(destination, vtfName)) {
         int nOption = OptionPane.showConfirmDialog(
            this, 
            destination.length() > 0 ?
               RscBase.formatString(getImplString(Resources.rscDeployOverwrite), vtfName, destination, p.getVolumeName()) :
               RscBase.formatString(getImplString(Resources.rscDeployOverwrite1), vtfName, p.getVolumeName()),
            getJBook().getApplicationName(),
            1,
            3
         );
         // A result of 1 returns without deploying and without closing the dialog. A result of 2
         // throws SilentException. Any other result continues with the deploy.
         switch (nOption) {
         case 1:
            return;
         case 2:
            throw new com.f1j.swing.tools.Dialog.SilentException();
         default:
            break;
         }
      }
      
      try {
         deploy.deploy(
            destination, vtfName, 
            ((BookModelImpl)getJBook().getBookModelImpl()).writeVTF(), 
				deployVersion == 0,
				bCopy,
				"en_US", // the locale combo is not used here
				flags
       	);
      } catch (Throwable e) {
         // Any deploy failure is rethrown as one Exception naming the .vtf file, followed by the
         // cause's localized message.
         throw new Exception(RscBase.formatString (getImplString(Resources.rscUnableToDeploy), vtfName) + " - " + e.getLocalizedMessage());
      }
      
      // The dialog closes only after a successful deploy, and the confirmation is shown
      // afterwards.
      dispose();

      showMessage(destination.length() > 0 ?
         RscBase.formatString (getImplString(Resources.rscDeployConfirm), vtfName, destination, p.getVolumeName()) :
         RscBase.formatString (getImplString(Resources.rscDeployConfirm1), vtfName, p.getVolumeName())
      );
      
   }
   
   /**
    * Numbers the default name upward until isValidName accepts it. For example, default name + "1"
    * is tried first, then + "2", and so on. The new profile starts with the current destination
    * text as its report path.
    */
   private ServerProfile createProfile () {
      ServerProfile profile =m_profiles.createProfile();
      String defaultName = getImplString(Resources.rscServerProfileName);
      int i = 0;
      String name;
      do {
         name = defaultName + Integer.toString (++i);
      } while (!m_profiles.isValidName(profile, name));
      
      profile.setName (name);
      profile.setReportServerPath(TabDialog.getText(m_edtDestination));
      
      return profile;
   }
   
   /**
    * Persists all profiles. With a non-null profile, it also rebuilds the combo, reselects that
    * profile and refreshes the controls. A null profile only persists. Errors go to
    * handleException.
    */
   private void writeProfile (final ServerProfile profile) {
      try {
         DeployReportTool.setServerProfiles();
         if (profile != null) {
            initProfiles();
            m_cmbName.setSelectedItem(profile.getName());
            update();
         }
      } catch (Throwable e) {
         handleException(e);
      }
   }
   
   public void actionPerformed(ActionEvent e) {
      if (e.getSource() == m_rdbReplace || e.getSource() == m_rdbCreate) {
         m_cbxWarning.setEnabled (m_rdbReplace.isSelected());
      } else if (e.getSource() == m_btnAdd) {
         // The new profile joins the collection and is persisted only if the details dialog is
         // accepted, because that dialog's set() copies the edits into profileNew.
         ServerProfile profileNew = createProfile();
         DeployReportDetailsDlg dlg = new DeployReportDetailsDlg (this, getJBook(), profileNew);
         dlg.show();
         if (!dlg.wasCanceled()) {
            m_profiles.add (profileNew);
            writeProfile (profileNew);
         }
      }else if (e.getSource() == m_btnModify) {
         // The details dialog edits a clone and copies it into the selected profile on accept, and
         // only then is the collection persisted.
         ServerProfile profile = getProfile();
         DeployReportDetailsDlg dlg = new DeployReportDetailsDlg (this, getJBook(), profile);
         dlg.show();
         if (!dlg.wasCanceled()) {
            writeProfile (profile);
         }
      } else if (e.getSource() == m_btnDelete){
         ServerProfile profile = getProfile();
         if (profile != null) {
				// Removes the profile by name and persists before the combo changes.
				getServerProfiles().remove (profile.getName());
				writeProfile (null);
            // Keeps the same position after removal, or moves to the new last item. For example,
            // deleting index 2 of 3 selects index 1. When the list becomes empty, the index is -1,
            // which clears the selection.
            int i = m_cmbName.getSelectedIndex();
				m_cmbName.removeItemAt(i);
				if (i >= m_cmbName.getItemCount()) {
					i = m_cmbName.getItemCount() - 1;
				}
            m_cmbName.setSelectedIndex(i);
				update();
			}
		} else if (e.getSource() == m_btnDestination) {
			try {
				// Browses from the current destination text using the selected profile's
				// connection. A null result keeps the text.
				DeployReportBrowserDlg dlg = new DeployReportBrowserDlg (this, getJBook(), TabDialog.getText(m_edtDestination), getProfile());
				dlg.show();
				String dest = dlg.getPath();
				if (dest != null) {
					m_edtDestination.setText(dest);
				}
			} catch (Throwable th) {
				handleException(th);  
			}
      } else if (e.getSource() == m_cmbName) {
         update();
      }
      super.actionPerformed(e);
   }    
   
   /**
    * Saving the book is required before deploy. If the save fails, SilentException aborts without
    * a further message.
    */
   private boolean canDeploy () throws com.f1j.swing.tools.Dialog.SilentException {
      if (getJBook().saveCurrentBook() == false) {
         throw new com.f1j.swing.tools.Dialog.SilentException();
      }
      return true;
   }

   /**
    * Keeps "use as default" ticked only while the destination text exactly equals the profile's
    * non-blank saved path.
    */
   public void textUpdated() {
      ServerProfile profile = getProfile();
      if (profile == null) {
         m_cbxDefaultDestination.setSelected(false);
      } else {
         String defaultDest = profile.getReportServerPath();
         if (StringHelpers.isNullOrEmpty(defaultDest, true)) {
            m_cbxDefaultDestination.setSelected(false);
         } else {
            String txt = TabDialog.getText(m_edtDestination);
            if (txt == null) {
               m_cbxDefaultDestination.setSelected(false);
            } else {
               m_cbxDefaultDestination.setSelected(txt.equals(defaultDest));
            }
         }
      }
   }
}
