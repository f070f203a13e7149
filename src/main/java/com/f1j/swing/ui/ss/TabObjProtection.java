/*
 * Protection tab for drawing objects that maps the locked and lock-text flags of a
 * ProtectionFormat to two checkboxes. init and set treat checkbox state 2 as a flag that is
 * undefined for the selection, so a mixed value comes back out of the dialog as undefined unless
 * the user changes it.
 */
package com.f1j.swing.ui.ss;

import com.f1j.ss.ProtectionFormat;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.tools.CheckBox;

/**
 * Drawing object protection tab.
 */
class TabObjProtection extends com.f1j.swing.ui.drawing.Tab {

   private CheckBox m_chkLocked;
   private CheckBox m_chkLockText;
   private ProtectionFormat m_format;

   TabObjProtection(com.f1j.swing.ui.drawing.TabDialog p_dialog,
                    ProtectionFormat p_format) {
      super(p_dialog, Resources.lockAndGetResources(p_dialog.getGroup()),
            Resources.rscTabObjProtection,
            Resources.rscTabObjProtection);
      m_format = p_format;
   }

   protected void initLayout() {
      super.initLayout();
      m_chkLocked = getCheckBox(Resources.ctlLocked);
      m_chkLockText = getCheckBox(Resources.ctlLockText);
   }

   protected void enableComponents() {
      // The lock-text checkbox is hidden when the format reports that flag as unused, but init and
      // set still read and write it.
      m_chkLockText.setVisible(m_format.isUsed(ProtectionFormat.eLockText));
   }

   public void init() throws java.lang.Throwable {

      // state 2 marks an undefined (mixed) value
      if (m_format.isUndefined(ProtectionFormat.eLocked))
         m_chkLocked.setState(2);
      else
         m_chkLocked.setSelected(m_format.isLocked());

      if (m_format.isUndefined(ProtectionFormat.eLockText))
         m_chkLockText.setState(2);
      else
         m_chkLockText.setSelected(m_format.isLockText());
   }

   public void set() throws java.lang.Throwable {

      // Reverses init: state 2 maps back to undefined, and any other state maps to the checkbox's
      // selected value.
      if (m_chkLocked.getState() == 2)
         m_format.setUndefined(ProtectionFormat.eLocked);
      else
         m_format.setLocked(m_chkLocked.isSelected());

      if (m_chkLockText.getState() == 2)
         m_format.setUndefined(ProtectionFormat.eLockText);
      else
         m_format.setLockText(m_chkLockText.isSelected());
   }
}
