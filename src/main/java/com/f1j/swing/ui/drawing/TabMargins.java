/*
 * Tab that edits a textbox's margins with an Automatic check box and four text fields. init loads
 * the check box state and the field texts from the format. Toggling the check box writes the
 * auto-margin flag to the format at once, enables or disables the margin panel, and refreshes the
 * fields. set parses the fields only when Automatic is off. A blank field marks that margin
 * undefined, and unparsable or out-of-range input goes to throwDialogDataException.
 */
package com.f1j.swing.ui.drawing;

import com.f1j.drawing.Helpers;
import com.f1j.drawing.TextboxFormat;
import com.f1j.stdgui.tools.Units;
import com.f1j.stdgui.ui.drawing.Resources;
import com.f1j.swing.tools.ContainerImpl;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class TabMargins extends Tab {
   private JCheckBox m_chkAutomatic;
   private JTextField m_txtLeft, m_txtRight, m_txtTop, m_txtBottom;
   private Units m_units;
   private TextboxFormat m_format;

   public TabMargins(TabDialog dlg, TextboxFormat format) {
      super(dlg, Resources.rscTabMargins);
      m_format = format;

      m_units = new Units(dlg.getGroup());
      m_units.setDecimalPlaces(2);
   }

   protected void initLayout() {
      super.initLayout();

      m_chkAutomatic = getJCheckBox(Resources.ctlAutomatic);
      m_txtLeft = getJTextField(1073872944);
      m_txtRight = getJTextField(Resources.ctlRight);
      m_txtTop = getJTextField(1073872946);
      m_txtBottom = getJTextField(Resources.ctlBottom);
   }

   public void actionPerformed(ActionEvent e) {
      if (e.getSource() == m_chkAutomatic) {
         getLock();
         try {
            // The flag is written under the lock before the fields are refreshed, so formatValue
            // sees the new check box state.
            m_format.setAutoMargins(m_chkAutomatic.isSelected());
            enableComponents();
            // While Automatic is checked every field shows an empty string; unchecking it refills
            // the fields with the format's current margins.
            initMarginValues();
         } finally {
            releaseLock();
         }
      }

      // Every action, not only the check box, is still passed to the base tab.
      super.actionPerformed(e);
   }

   protected void enableComponents() {
      ContainerImpl.enablePanel(getJPanel(Resources.ctlMarginPanel), !m_chkAutomatic.isSelected());
   }

   public void init() throws Throwable {
      // An undefined auto-margin setting is shown as checked, so a mixed selection starts in
      // automatic mode.
      m_chkAutomatic.setSelected(m_format.isUndefined(TextboxFormat.eAutoMargins) || m_format.isAutoMargins());
      initMarginValues();
   }

   public void set() throws Throwable {
      // In automatic mode the typed values are ignored and the stored margins are left as they
      // were.
      if (!m_chkAutomatic.isSelected()) {
         // NaN means the field was blank and the property is already marked undefined, so the
         // setter is skipped. Fields are applied bottom, left, right, top, and a rejected field
         // stops the ones after it.
         double value = parseValue(TextboxFormat.eMarginBottom, m_txtBottom);
         if (!Double.isNaN(value)) {
            m_format.setMarginBottom(value);
         }
         value = parseValue(TextboxFormat.eMarginLeft, m_txtLeft);
         if (!Double.isNaN(value)) {
            m_format.setMarginLeft(value);
         }
         value = parseValue(TextboxFormat.eMarginRight, m_txtRight);
         if (!Double.isNaN(value)) {
            m_format.setMarginRight(value);
         }
         value = parseValue(TextboxFormat.eMarginTop, m_txtTop);
         if (!Double.isNaN(value)) {
            m_format.setMarginTop(value);
         }
      }
   }

   private void initMarginValues() {
      m_txtBottom.setText(formatValue(TextboxFormat.eMarginBottom, m_format.getMarginBottom()));
      m_txtLeft.setText(formatValue(TextboxFormat.eMarginLeft, m_format.getMarginLeft()));
      m_txtRight.setText(formatValue(TextboxFormat.eMarginRight, m_format.getMarginRight()));
      m_txtTop.setText(formatValue(TextboxFormat.eMarginTop, m_format.getMarginTop()));
   }

   private String formatValue(TextboxFormat.EProperty property, double value) {
      // An empty string appears for an undefined margin or in automatic mode; otherwise the API
      // value is converted to display units with two decimals.
      return m_format.isUndefined(property) || m_chkAutomatic.isSelected() ? ""
            : m_units.format(value, getDisplayUnits(), getAPIUnits());
   }

   private double parseValue(TextboxFormat.EProperty property, JTextField widget) throws Throwable {
      final String uiValue = widget.getText();
      // A field holding only whitespace counts as blank.
      if (uiValue.trim().length() == 0) {
         m_format.setUndefined(property);
         return Double.NaN;
      }

      // parseInput converts from display units to API units into m_rResult, and that result must
      // also pass Helpers.checkTextMargin.
      if (!m_units.parseInput(uiValue, getDisplayUnits(), getAPIUnits()) || !Helpers.checkTextMargin(m_units.m_rResult)) {
         throwDialogDataException(widget);
      }
      return m_units.m_rResult;
   }

   /**
    * The same fixed display and API unit codes serve formatValue and parseValue, so a shown value
    * parses back to the same amount.
    */
   private final short getDisplayUnits() {
      return 2;
   }

   private final short getAPIUnits() {
      return 4;
   }
}
