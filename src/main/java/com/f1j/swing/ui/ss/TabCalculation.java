/*
 * Copies the workbook's recalculation settings into the tab's controls and writes them back.
 * initLayout binds the checkboxes and text fields and must run before init or set. init reads the
 * values from the BookModel. set writes the iteration limits first, then the recalc and iteration
 * flags, and finally the precision flag, after an optional confirmation.
 */
package com.f1j.swing.ui.ss;

import com.f1j.ss.BookModel;
import com.f1j.stdgui.ui.ss.Resources;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

// Calculation Tab
class TabCalculation extends Tab
{
   TabCalculation(TabDialog Dialog)
   {
      super(Dialog, Resources.rscTabCalculation);
   }

   protected void initLayout()
   {
      super.initLayout();

      m_chkAuto = getJCheckBox(1073872939);
      m_chkIteration = getJCheckBox(Resources.ctlIteration);
      m_chkPrecision = getJCheckBox(Resources.ctlPrecision);
      m_txtIteration = getJTextField(Resources.ctlMaxIter);
      m_txtChange = getJTextField(Resources.ctlMaxChange);
   }

   public void init() throws Throwable
   {
      BookModel bmodel = getBookModel();

      // Each control mirrors one BookModel property; the iteration count and maximum change are
      // shown as plain Integer/Double text.
      m_chkAuto.setSelected(bmodel.isAutoRecalc());
      m_chkIteration.setSelected(bmodel.isIterationEnabled());
      m_chkPrecision.setSelected(bmodel.isPrecisionAsDisplayed());
      m_txtIteration.setText(Integer.toString(bmodel.getIterationMax()));
      m_txtChange.setText(Double.toString(bmodel.getIterationMaxChange()));
   }

   public void set() throws Throwable
   {
      BookModel bmodel = getBookModel();

      // The text fields are converted with text2Int/text2Double before anything else is written
      // back to the model.
      bmodel.setIterationMax(text2Int(m_txtIteration));
      bmodel.setIterationMaxChange(text2Double(m_txtChange));

      bmodel.setAutoRecalc(m_chkAuto.isSelected());
      bmodel.setIterationEnabled(m_chkIteration.isSelected());
   
      boolean bPrecisionAsDisplayed;
      
      bPrecisionAsDisplayed = m_chkPrecision.isSelected();
      
      // The user is only asked when precision-as-displayed is being switched on while the model
      // currently has it off; leaving it on, or turning it off, needs no confirmation.
      if (bPrecisionAsDisplayed && !bmodel.isPrecisionAsDisplayed())
      {
         // check with the user first!!
         int iAns = showConfirm(getImplString(Resources.rscMsgPrecision));
         // An answer of 2 unchecks the box and clears the local flag, so the model is left with
         // precision-as-displayed off.
         if (iAns == 2)
         {
            m_chkPrecision.setSelected(bPrecisionAsDisplayed = false);
         }
      }
      
      // This runs on every path, so the model always receives the final state of the checkbox,
      // including a value reset by the prompt above.
      bmodel.setPrecisionAsDisplayed(bPrecisionAsDisplayed);
   }

   private JCheckBox m_chkAuto;
   private JCheckBox m_chkIteration;
   private JCheckBox m_chkPrecision;
   private JTextField m_txtIteration;
   private JTextField m_txtChange;
}
