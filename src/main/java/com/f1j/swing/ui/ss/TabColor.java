/*
 * Edits two color indexes of the current sheet view: the background color and an extra color.
 * createCustomControl builds a ColorPicker for each from the adapter's palette and keeps it in a
 * field. init and set then read and write the indexes through SheetViewInfo, so the layout must be
 * created before either of them runs.
 */
package com.f1j.swing.ui.ss;

import com.f1j.ss.SheetViewInfo;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.tools.ColorPicker;
import com.f1j.util.RscDialog;

import javax.swing.JComponent;

// Color Tab
//
class TabColor extends Tab
{
   TabColor(TabDialog Dialog)
   {
      super(Dialog, Resources.rscTabColor);
   }

   public JComponent createCustomControl(RscDialog dlgObj)
   {
      JComponent newComponent = null;

      switch (dlgObj.m_nID)
      {
         case Resources.ctlBackColor:
               // The picker is kept in a field and returned at once, because init and set use it
               // after layout. The two pickers differ only in their fourth argument.
               m_backColor = new ColorPicker(getGroup(),
                                             getAdapter().getPalette(),
                                             1, 1, false);
               return (m_backColor);
         case Resources.ctlExtraColor:
               m_extraColor = new ColorPicker(getGroup(),
                                              getAdapter().getPalette(),
                                              1, 2, false);
               return (m_extraColor);
         default:
            newComponent = super.createCustomControl(dlgObj);
      }

      return (newComponent);
   }

   public void init() throws Throwable
   {
      SheetViewInfo curSheetInfo = getBookModel().getSheetViewInfo();

      // Both pickers take the raw palette indexes from the sheet view, and set writes the selected
      // indexes back to the same two properties.
      m_backColor.setColorIndex(curSheetInfo.getBackColor());
      m_extraColor.setColorIndex(curSheetInfo.getExtraColor());
   }

   public void set() throws Throwable
   {
      SheetViewInfo curSheetInfo = getBookModel().getSheetViewInfo();

      curSheetInfo.setBackColor(m_backColor.getColorIndex());
      curSheetInfo.setExtraColor(m_extraColor.getColorIndex());
   }


   private ColorPicker m_backColor;
   private ColorPicker m_extraColor;
}
