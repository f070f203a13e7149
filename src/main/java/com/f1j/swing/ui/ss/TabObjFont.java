/*
 * Font tab for shape formatting: createCustomControl builds a FontChooser when asked for the font
 * chooser id, init loads the FontFormat into it, and set copies the user's choice back into that
 * same format object.
 */
package com.f1j.swing.ui.ss;

import com.f1j.paint.FontFormat;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.tools.FontChooser;
import com.f1j.util.RscDialog;

import javax.swing.JComponent;

/**
 * Tab for shape font formatting.
 */
class TabObjFont extends com.f1j.swing.ui.drawing.Tab {

   private FontChooser m_fontChooser;
   private FontFormat m_format;

   TabObjFont(com.f1j.swing.ui.drawing.TabDialog p_dialog,
                         FontFormat p_format) {
      super(p_dialog, Resources.lockAndGetResources(p_dialog.getGroup()),
         Resources.rscTabObjFont, Resources.rscTabObjFont);
      m_format = p_format;
   }

   public JComponent createCustomControl(RscDialog p_ctrl) {
      if (p_ctrl.m_nID == Resources.ctlFontChooser) {
         m_fontChooser = createFontChooser (this, 65519);
         return m_fontChooser;
      }else {
         return super.createCustomControl(p_ctrl);
      }
   }

   /**
    * Works only after createCustomControl has created m_fontChooser for the font chooser id.
    */
   public void init() throws java.lang.Throwable {
      m_fontChooser.setFormat(m_format, false);
   }

   /**
    * Writes into the FontFormat given to the constructor and does not return a new one.
    */
   public void set() throws Throwable {
      m_fontChooser.getFormat(m_format);
   }
}
