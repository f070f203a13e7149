/*
 * Builds the alignment tab of a shape formatting dialog from the rscTabObjAlignment resource and
 * supplies its three custom controls. All three controls are built around the one AlignFormat
 * passed to the constructor. The dialog asks createCustomControl for each control id, and the
 * panels it creates are kept in fields so that init can fill them later. init therefore works only
 * after those controls have been created.
 */
package com.f1j.swing.ui.ss;

import com.f1j.ss.AlignFormat;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.tools.AlignmentPanel;
import com.f1j.swing.tools.OrientationPicker;
import com.f1j.swing.tools.TextDirectionPanel;
import com.f1j.util.RscDialog;

import javax.swing.JComponent;

/**
 * Alignment Tab for the shape formatting dialog.
 */
class TabObjAlignment extends com.f1j.swing.ui.drawing.Tab {
   private AlignFormat m_format;
   private AlignmentPanel m_alignmentPanel;
   private OrientationPicker m_orientationPicker;
   private TextDirectionPanel m_textDirectionPanel;

   TabObjAlignment(com.f1j.swing.ui.drawing.TabDialog p_dialog,
                   AlignFormat p_format) {
      super(p_dialog, Resources.lockAndGetResources(p_dialog.getGroup()),
              Resources.rscTabObjAlignment,
              Resources.rscTabObjAlignment);
      m_format = p_format;
   }

   /**
    * Returns the control that matches the resource id, and keeps a reference to it for init; any
    * id other than these three is passed to the base class.
    */
   public JComponent createCustomControl(RscDialog p_ctrl) {
      int id = p_ctrl.m_nID;

      if (id == Resources.ctlAlignment) {
         m_alignmentPanel = new AlignmentPanel(this, m_format);
         return m_alignmentPanel;
      } else if (id == Resources.ctlOrientation) {
         m_orientationPicker = new OrientationPicker(m_format);
         return m_orientationPicker;
      }
      else if (id == Resources.ctlTextDirection) {
         m_textDirectionPanel = new TextDirectionPanel(this, m_format);
         return m_textDirectionPanel;
      }else {
         return super.createCustomControl(p_ctrl);
      }
   }

   /**
    * Expects createCustomControl to have run for the alignment and text direction ids first,
    * because both fields stay null until then.
    */
   public void init() throws java.lang.Throwable {
      m_alignmentPanel.init();
      m_textDirectionPanel.init();
   }

   public void set() throws Throwable {
      // nothing to apply here
   }
}
