/*
 * Lets the user edit one deployment server profile: name, application server and its port, context
 * path, report server and its port, volume, user, password and destination folder. The constructor
 * clones the given profile, and all edits go into that clone. init fills the combos from every
 * stored profile and loads the clone's values. Text changes and button actions go through
 * updateURL to update(false), which copies the control values into the clone without validation.
 * Only set() validates every field with update(true) and then copies the clone back into the
 * original profile, so cancelling leaves the original unchanged.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.deploy.DeployModel;
import com.f1j.deploy.profile.ServerProfile;
import com.f1j.deploy.profile.ServerProfiles;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.JPasswordField;
import com.f1j.swing.tools.Label;
import com.f1j.swing.tools.NumberTextField;
import com.f1j.util.RscDialog;
import com.f1j.util.StringArray;
import com.f1j.util.StringHelpers;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

class DeployReportDetailsDlg extends DeployReportDlgBase {
   
   /**
    * Working copy that receives every edit. The destination browser and the connection test read
    * it, so they see unsaved values.
    */
   private ServerProfile m_profNew;
   /**
    * The profile passed in by the caller. It is changed only by set(), after full validation
    * passes.
    */
   private ServerProfile m_profOld;
   
   // controls
   private Label       m_lblName;
   private JTextField  m_edtName;
   private Label       m_lblAppServer;
   private JComboBox   m_cmbAppServer;
   private Label       m_lblAppServerPort;
   private NumberTextField m_edtAppServerPort;
   private Label       m_lblPath;
   private JComboBox   m_cmbPath;
   private Label       m_lblRepServer;
   private JComboBox   m_cmbRepServer;
   private Label       m_lblRepServerPort;
   private NumberTextField m_edtRepServerPort;
   private Label       m_lblVolume;
   private JComboBox   m_cmbVolume;
   private Label       m_lblUser;
   private JTextField  m_edtUser;
   private Label       m_lblPassword;
   private JPasswordField m_edtPassword;
   private Label       m_lblDestination;
   private JTextField  m_edtDestination;
   private JButton     m_btnDestination;
   
   /**
    * Re-entrancy guard. While it is true, updateURL does nothing, so control changes made by init,
    * or a nested call during update, don't start another update.
    */
   private boolean     m_bInInit = false;
   private  JButton    m_btnTest;

   /**
    * Clones with the book's null copy info. Any exception from clone is ignored.
    */
   DeployReportDetailsDlg(Component parent, JBook book, ServerProfile profile) {
      super(parent, book, Resources.rscDeployReportDetailsDlg);
      m_profOld = profile;
      try {
         m_profNew = (ServerProfile)profile.clone(getJBook().getBook().getNullCopyInfo());
      } catch (Exception e) {}
   }
   
   /**
    * Creates custom control
    * @param r the part containing the custom control
    * @return the custom control
    */
   public JComponent createCustomControl(RscDialog r) {
         
      switch (r.m_nID) {
         case Resources.edtPassword:
            return m_edtPassword = new JPasswordField (20);
      }
      
      return null;
   }

   /**
    * Binds the controls from the dialog resource by id. The password field is not fetched here
    * because createCustomControl creates and stores it.
    */
   protected void initLayout() {
      super.initLayout();
      
      m_lblName = getLabel (1073872953);
      m_edtName = getJTextField(1073872954);
      
      m_lblAppServer = getLabel(Resources.lblAppServer);
      m_cmbAppServer = getJComboBox (Resources.cmbAppServer);
      
      m_lblAppServerPort = getLabel (Resources.lblAppServerPort);
      m_edtAppServerPort = (NumberTextField)getCtrl (Resources.edtAppServerPort);

      m_lblPath = getLabel(1073873099);
      m_cmbPath = getJComboBox (1073873100);
      
      m_lblRepServer = getLabel (1073873101);
      m_cmbRepServer = getJComboBox (1073873102);
      
      m_lblRepServerPort = getLabel (Resources.lblRepServerPort);
      m_edtRepServerPort = (NumberTextField) getCtrl (Resources.edtRepServerPort);

      m_lblVolume = getLabel(Resources.lblVolume);
      m_cmbVolume = getJComboBox (Resources.cmbVolume);
      
      m_lblUser = getLabel (1073873107);
      m_edtUser = getJTextField (1073873108);

      m_lblPassword = getLabel (Resources.lblPassword);
      
      m_lblDestination = getLabel (Resources.lblDestination);
      m_edtDestination = getJTextField (Resources.edtDestination);
      m_btnDestination = getJButton (Resources.btnDestination);
     
   }

   
   /**
    * Sets the flag first so the setText and setSelectedItem calls below can't trigger
    * update(false) before all controls hold the profile's values.
    */
   public void init() {
      m_bInInit = true;
      m_cmbAppServer.removeAllItems();
      ServerProfiles profiles = getServerProfiles();
      if (profiles != null) {
         StringArray appServers = new StringArray (null, true, false, false);
         StringArray paths = new StringArray (null, true, false, false);
         StringArray repServers = new StringArray (null, true, false, false);
         StringArray volumes = new StringArray (null, true, false, false);
         // Each profile adds one value to each of the four lists, and the lists then fill the app
         // server, path, report server and volume combos.
         for (Iterator it = profiles.iterator(); it.hasNext(); ) {
            ServerProfile profile = (ServerProfile)it.next();
            appServers.add (profile.getAppServer());            
            paths.add (profile.getAppServerCtxPath());            
            repServers.add (profile.getReportServer());            
            volumes.add (profile.getVolumeName());            
         }
         for (int i = 0; i < appServers.getSize(); i++) {
            m_cmbAppServer.addItem(appServers.getString(i));
         }         
         for (int i = 0; i < paths.getSize(); i++) {
            m_cmbPath.addItem(paths.getString(i));
         }         
         for (int i = 0; i < repServers.getSize(); i++) {
            m_cmbRepServer.addItem(repServers.getString(i));
         }         
         for (int i = 0; i < volumes.getSize(); i++) {
            m_cmbVolume.addItem(volumes.getString(i));
         }         
      }
      
      m_edtName.setText (m_profNew.getName());
      // Selecting an item in an editable combo also shows values that are not in its list, such as
      // a new profile's blank server.
      m_cmbAppServer.setSelectedItem (m_profNew.getAppServer());
      m_cmbPath.setSelectedItem (m_profNew.getAppServerCtxPath());
      m_cmbRepServer.setSelectedItem (m_profNew.getReportServer());
      m_cmbVolume.setSelectedItem (m_profNew.getVolumeName());
      m_edtUser.setText(m_profNew.getUsername());
      m_edtPassword.setText(m_profNew.getPassword());
      String destination = m_profNew.getReportServerPath();
      // A profile with no stored report path shows "~" as its destination.
      if (destination == null) {
         destination = "~";
      }
      m_edtDestination.setText(destination);
      m_edtAppServerPort.setText(Integer.toString (m_profNew.getAppServerPort()));
      m_edtRepServerPort.setText(Integer.toString (m_profNew.getReportServerPort()));
      // The flag is cleared before updateURL, because updateURL skips all work while it is true.
      m_bInInit = false;
      
      // Syncs the clone with the controls once, so its name and fields match what is shown before
      // any user edit.
      updateURL();
   }
   
   /**
    * A negative idError makes the field optional. Otherwise a null result from TabDialog.getText
    * raises DialogDataException on that field with the given message id. A null text is returned
    * as "".
    */
   private String getText (JTextField ed, int idError) throws DialogDataException {
      String t = TabDialog.getText(ed);
      if (t == null && idError >= 0) {
         throw new DialogDataException(
            ed, Resources.class, idError
         );
      }
      return (t == null ? "" : t);
   }
   
   private String getText (JComboBox ed, int idError) throws DialogDataException {
      String t = TabDialog.getText(ed);
      if (t == null && idError >= 0) {
         throw new DialogDataException(
            ed, Resources.class, idError
         );
      }
      return (t == null ? "" : t);
   }

   /**
    * With bAll false, no field is required and nothing is checked for duplicates, so partial input
    * can be stored while typing. With bAll true, all fields except password and destination must
    * be filled.
    */
   private void update (boolean bAll) throws DialogDataException {
      String name = getText (m_edtName, bAll ? Resources.rscServerProfileNameEmpty : -1);            
      String appServer = getText (m_cmbAppServer, bAll ? Resources.rscServerProfileAppServerEmpty : -1);    
      String appServerPort = getText (m_edtAppServerPort, bAll ? Resources.rscServerProfileAppPortEmpty : -1);    
      String appServerCtxPath = getText (m_cmbPath, bAll ? Resources.rscServerProfilePathEmpty : -1);    
      String repServer = getText (m_cmbRepServer, bAll ? Resources.rscServerProfileRepServerEmpty : -1);    
      String repPort = getText (m_edtRepServerPort, bAll ? Resources.rscServerProfileRepPortEmpty : -1);    
      String volume = getText (m_cmbVolume, bAll ? Resources.rscServerProfileVolumeEmpty : -1);    
      String username = getText (m_edtUser, bAll ? Resources.rscServerProfileUserEmpty : -1);
      String password = getText (m_edtPassword, -1);
      String destination = getText(m_edtDestination, -1);
      
      // The duplicate-name check runs only for full validation, and only when the clone's name
      // (written by the last update call) differs from the original's. Keeping the same name
      // therefore never collides with the profile itself.
      if (bAll && !StringHelpers.equals(m_profOld.getName(), m_profNew.getName(), true, false, true)) {
         if (!getServerProfiles().isValidName(m_profNew, name)) {
            throw new DialogDataException(
               m_edtName, Resources.class, Resources.rscServerProfileNameDuplicate
            );
         }
      }
      
      // Any exception from setName is ignored, and the remaining fields are still stored.
      try {
         m_profNew.setName (name);
      } catch (Exception e) {}
      m_profNew.setAppServer(appServer);              
      m_profNew.setAppServerCtxPath(appServerCtxPath);
      // An empty port falls back to a default. For example, a blank app server port stores 8900
      // and a blank report server port stores 8000, while "9090" is parsed to 9090.
      m_profNew.setAppServerPort (StringHelpers.isNullOrEmpty(appServerPort) ? 8900 : Integer.parseInt (appServerPort));
      m_profNew.setReportServer(repServer);              
      m_profNew.setReportServerPath(destination);
      m_profNew.setReportServerPort (StringHelpers.isNullOrEmpty(repPort) ? 8000 : Integer.parseInt (repPort));              
      m_profNew.setVolumeName(volume);    
      m_profNew.setUsername(username);
      m_profNew.setPassword(password);
      
      m_btnDestination.setEnabled (repServer != null && repPort != null && volume != null && username != null);
      m_btnTest = getJButton (Resources.btnTest);
   }
   
   /**
    * Runs update(false) and discards any DialogDataException. The finally block clears the flag
    * even when update throws.
    */
   private void updateURL() {
      if (m_bInInit == false) {
         m_bInInit = true;
         try {
            update(false);
         } catch (DialogDataException e) {
         } finally {
            // do not stay in the initialization loop
            m_bInInit = false;
         }
      }
   }

   /**
    * update(true) throws before the copy when any field is invalid, so the original profile
    * receives only a fully validated set of values.
    */
   public void set () throws Throwable {
      // make sure all the data is valid
      update(true);
      // copy the edited values back into the original profile
      m_profOld.copy (m_profNew, null);
   }

   /**
    * Both buttons validate all fields first, because the browser and the test connect with the
    * clone's current values. Any failure is passed to handleException.
    */
   public void actionPerformed(ActionEvent e) {
      if (e.getSource() == m_btnDestination) {
         updateURL();
         try {
            update(true);
            // Opens the browser at the current destination text. A null path from the browser
            // leaves the field unchanged.
            DeployReportBrowserDlg dlg = new DeployReportBrowserDlg (this, getJBook(), TabDialog.getText(m_edtDestination), m_profNew);
            dlg.show();
            String dest = dlg.getPath();
            if (dest != null) {
               m_edtDestination.setText(dest);
            }            
         } catch (Throwable th) {
            handleException(th);   
         }
      } else if (e.getSource() == m_btnTest) {
         try {
            update(true);
            // Connection info comes from the unsaved clone, so the user can test values before
            // accepting the dialog.
            DeployReportTool.setConnectInfo(m_profNew);
            DeployModel deploy = new DeployModel (DeployReportTool.getServer(), DeployReportTool.getAppServer());
            deploy.test();
            Resources r = Resources.getResources (null);
            showMessage(r.getString(Resources.rscServerProfileTestCompletedSuccessfully));
         } catch (Throwable th) {
            handleException(th);
         }
      }
      updateURL();
      super.actionPerformed(e);
   }

   /**
    * Each text change syncs the clone with the controls.
    */
   public void textUpdated() {
      updateURL();
   }
}
