package com.f1j.swing.ui.drawing;

import com.f1j.drawing.FillFormat;
import com.f1j.stdgui.ui.drawing.Resources;
import com.f1j.util.RscDialog;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

class TabPattern extends Tab {
   //
   // Constructor.
   //
   TabPattern(TabDialog parent) {
      super(parent, Resources.rscTabPattern);
      // The fill format is shared with the enclosing FillEffectsDlg, so edits here change the
      // dialog's format directly.
      m_fillFormat = getFillEffectsDlg().m_format;
   }

   public void setModified(boolean isModified) {
      super.setModified(isModified);
      if (isModified) {
         // Any modification enables OK, but clearing the flag never disables OK again.
         getDialog().getOkButton().setEnabled(true);
      }
   }

   protected void initLayout() {
      super.initLayout();
      m_lblPatternName.setBorder(new BevelBorder(BevelBorder.LOWERED));
      m_lblPatternName.setHorizontalAlignment(SwingConstants.CENTER);
   }

   public void init() throws Throwable {
      final String patternName = m_fillFormat.getPatternName();
      // A null pattern name leaves the label's current text in place (initially a single space).
      if (patternName != null) {
         m_lblPatternName.setText(patternName);
      }
   }

   //
   // Creates a custom control.
   //
   // @param dlg The dialog in which the control
   // is located.
   // @return The new control.
   public JComponent createCustomControl(RscDialog dlg) {
      // The pickers and the label are created here, when the layout asks for these IDs, so the
      // fields stay null until then.
      switch (dlg.m_nID) {
      case Resources.ctlFillPattern:
         return m_ctlPatternPicker = new PatternPicker(m_fillFormat);
      case Resources.ctlPatternName:
         return m_lblPatternName = new JLabel(" ");
      case Resources.ctlForegroundColor:
         return m_ctlForegroundColorPicker = new PopupColorPicker(m_fillFormat, (short) 0);
      case Resources.ctlBackgroundColor:
         return m_ctlBackgroundColorPicker = new PopupColorPicker(m_fillFormat, (short) 1);
      default:
         return super.createCustomControl(dlg);
      }
   }

   //
   // Saves page's state.
   //
   public void set() throws Throwable {
      // If the fill is automatic, reset the foreground color index.
      if (m_fillFormat.isAuto()) {
         // An automatic fill saves foreground color index 0, whatever was picked.
         m_fillFormat.setForeColorIndex(0);
      }
   }

   //
   // Invoked when an action occurs.
   //
   // @param ae The action event.
   public void actionPerformed(ActionEvent ae) {
      super.actionPerformed(ae);

      // The picker's own events update the name label. Any other action, such as a color change,
      // repaints the picker view instead, so its swatches show the new colors.
      if (ae.getSource() == m_ctlPatternPicker) {
         m_lblPatternName.setText(m_fillFormat.getPatternName());
      } else {
         m_ctlPatternPicker.getView().invalidate();
      }

      // Update the sample to reflect changes.
      //
      getFillEffectsDlg().updateSample();
   }

   //
   // @return The enclosing dialog.
   private FillEffectsDlg getFillEffectsDlg() {
      // This tab only works inside a FillEffectsDlg, and any other dialog makes this cast throw.
      return (FillEffectsDlg) getDialog();
   }

   // Member fields.
   //
   PatternPicker m_ctlPatternPicker;
   PopupColorPicker m_ctlForegroundColorPicker, m_ctlBackgroundColorPicker;
   JLabel m_lblPatternName;
   FillFormat m_fillFormat;
}
