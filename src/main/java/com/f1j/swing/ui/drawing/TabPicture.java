/*
 * Tab that edits a picture's four crop values, using the same load and save pattern as the margins
 * tab but with no automatic mode. init fills each text field from the format, leaving it empty
 * where the crop is undefined. set parses each field and writes only the values that are not NaN.
 * A blank field marks that crop undefined. Input must parse and stay within plus or minus 169093
 * in API units, or the field goes to throwDialogDataException.
 */
package com.f1j.swing.ui.drawing;

import com.f1j.drawing.PictureFormat;
import com.f1j.stdgui.tools.Units;
import com.f1j.stdgui.ui.drawing.Resources;

import javax.swing.JTextField;

public class TabPicture extends Tab {
   private JTextField m_txtLeft, m_txtRight, m_txtTop, m_txtBottom;
   private Units m_units;
   private PictureFormat m_format;

   TabPicture(TabDialog dlg, PictureFormat format) {
      super(dlg, Resources.rscTabPicture);
      m_format = format;

      m_units = new Units(dlg.getGroup());
      m_units.setDecimalPlaces(2);
   }

   protected void initLayout() {
      super.initLayout();

      // Ids are taken as they stand from the dialog resource.
      m_txtLeft = getJTextField(1073872944);
      m_txtRight = getJTextField(Resources.ctlRight);
      m_txtTop = getJTextField(1073872946);
      m_txtBottom = getJTextField(Resources.ctlBottom);
   }

   /**
    * Each field is converted from API units to display units with two decimals.
    */
   public void init() throws Throwable {
      m_txtBottom.setText(formatValue(PictureFormat.eCropBottom, m_format.getCropBottom()));
      m_txtLeft.setText(formatValue(PictureFormat.eCropLeft, m_format.getCropLeft()));
      m_txtRight.setText(formatValue(PictureFormat.eCropRight, m_format.getCropRight()));
      m_txtTop.setText(formatValue(PictureFormat.eCropTop, m_format.getCropTop()));
   }

   /**
    * Fields are applied bottom, left, right, top; a rejected field stops the ones after it, and
    * the earlier ones stay applied.
    */
   public void set() throws Throwable {
      double value = parseValue(PictureFormat.eCropBottom, m_txtBottom);
      if (!Double.isNaN(value)) {
         m_format.setCropBottom(value);
      }
      value = parseValue(PictureFormat.eCropLeft, m_txtLeft);
      if (!Double.isNaN(value)) {
         m_format.setCropLeft(value);
      }
      value = parseValue(PictureFormat.eCropRight, m_txtRight);
      if (!Double.isNaN(value)) {
         m_format.setCropRight(value);
      }
      value = parseValue(PictureFormat.eCropTop, m_txtTop);
      if (!Double.isNaN(value)) {
         m_format.setCropTop(value);
      }
   }

   private String formatValue(PictureFormat.EProperty property, double value) {
      return m_format.isUndefined(property) ? "" : m_units.format(value, getDisplayUnits(), getAPIUnits());
   }

   private double parseValue(PictureFormat.EProperty property, JTextField widget) throws Throwable {
      final String uiValue = widget.getText();
      if (uiValue.trim().length() == 0) {
         m_format.setUndefined(property);
         return Double.NaN;
      }

      // The bounds are inclusive, so 169093 is accepted and 169094 is rejected, and the same holds
      // for the negative side.
      if (!m_units.parseInput(uiValue, getDisplayUnits(), getAPIUnits()) || m_units.m_rResult < -169093
            || m_units.m_rResult > 169093) {
         throwDialogDataException(widget);
      }
      return m_units.m_rResult;
   }

   /**
    * The unit pair matches parseValue, so a formatted crop value parses back unchanged.
    */
   private final short getDisplayUnits() {
      return 2;
   }

   private final short getAPIUnits() {
      return 4;
   }
}
