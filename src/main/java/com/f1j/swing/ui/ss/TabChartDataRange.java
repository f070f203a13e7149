/*
 * Edits the sample chart's whole data range as one entry: the range text, whether series run in
 * rows or columns, and whether the link range persists. A change of the rows/columns choice is
 * written to the range data at once, under the dialog lock. Leaving the tab commits the entry and
 * marks the Series tab as not inited, so it reloads from the new range. set writes the range only
 * when this tab is the active formula tab.
 */
package com.f1j.swing.ui.ss;

import com.f1j.ss.FcChartRangeData;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.Label;
import com.f1j.util.RscDialog;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

// Data Range Tab for the Chart Data Dialog
//
class TabChartDataRange extends TabChartDataBase
{
   TabChartDataRange(TabDialog Dialog)
   {
      super(Dialog, Resources.rscTabChartDataRange);
   }

   protected void initLayout()
   {
      super.initLayout();

      m_txtDataRange = getJTextField
         (Resources.ctlDataRange);
      m_lblTooComplex = getLabel
         (Resources.ctlTooComplex);
      m_rdoRows = getJRadioButton(1073872946);
      m_rdoCols = getJRadioButton(Resources.ctlColumns);

      m_chkPersist = getJCheckBox
         (Resources.ctlPersist);
   }

   /**
    * A persisted link range disables the Series tab, since per-series formulas are not used in
    * that mode.
    */
   protected void enableComponents()
   {
      // Disable/Enable "Series" tab when the persist is toggled
      getMainDialog().enableSeriesTab(!m_chkPersist.isSelected());
   }

   public void actionPerformed(ActionEvent event)
   {
      Object eventSrc = event.getSource();

      // Changing the orientation writes the formula right away, so the preview and the other tabs
      // see the new layout without the dialog being closed.
      if (eventSrc == m_rdoRows  ||
          eventSrc == m_rdoCols)
      {
         // Set the new "Series" formula (this will do all the required checks)
         getLock();    // convenience when changing rows/cols
         try
         {
            updateDataRangeFormula();
         }
         catch (Throwable pex)
         {}  // handled...
         finally
         {
            // The exception is left empty because updateDataRangeFormula already reported the
            // error through handleException.
            releaseLock();
         }
      }

      enableComponents();

      super.actionPerformed(event);
   }

   public JComponent createCustomControl(RscDialog dlgObj)
   {
      JComponent newComponent = null;

      switch (dlgObj.m_nID)
      {
         case Resources.ctlChartSampleDataRange:
            // The shared preview JChart from the base class fills the sample-chart slot of this
            // tab's layout.
            newComponent = m_jChart;
            break;
         default:
            newComponent = super.createCustomControl(dlgObj);
      }

      return (newComponent);
   }

   protected JComponent getFocusControl()
   {
      return (m_txtDataRange);
   }

   protected boolean becomingActive()
   {
      if (!super.becomingActive()) return (false);

      // Set the active formula tab (this will update and redraw the Dialog)
      setActiveFormulaTab();
      return (true);
   }

   protected boolean becomingInActive()
   {
      // If the commit fails, the error has already been shown and false is returned. The Series
      // tab is then not invalidated.
      if (updateDataRangeFormula())
      {
         // Forces init of the "Series" tab to re-init
         TabChartDataSeries tab = getTabChartDataSeries();
         // Clearing the inited flag of the Series tab makes it re-run init when it is next shown,
         // so its list reflects the new range.
         tab.setActiveInited(false);
         return (true);
      }

      return (false);
   }

   public void init()
   {
      FcChartRangeData crange = getSampleRangeData();
      String dataRange = crange.getLinkRangeEntry();

      // Handle the Chart's Data Range definition
      m_txtDataRange.setText(dataRange);
      // A null entry means the current range cannot be shown as a single entry. The "too complex"
      // label is then shown and the text field is left blank.
      m_lblTooComplex.setVisible(dataRange == null);

      // Handle the rows/cols radio buttons
      if (crange.isSeriesInRows())  m_rdoRows.setSelected(true);
      else                          m_rdoCols.setSelected(true);

      m_chkPersist.setSelected(crange.isPersistLinkRange());
   }

   public void set() throws Throwable
   {
      if (isActiveFormulaTab())
      {
         // Set the Data Range definition
         setDataRangeFormula();
      }
   }

   // -----------
   // Internal
   //
   private void setDataRangeFormula() throws Throwable
   {
      try
      {
         String entry = m_txtDataRange.getText();

         // Set the "Series" formula but only if necessary
         if (entry != null  &&  entry.length() > 0)
         {
            boolean seriesInRows = m_rdoRows.isSelected();
            boolean persistLinkRange = m_chkPersist.isSelected();
            getSampleRangeData().setLinkRangeEntry
               (entry, seriesInRows, persistLinkRange);
         }
      }
      catch (Exception e)
      {
         // Any failure is wrapped in a DialogDataException bound to the range field, so the caller
         // can point the user at that field.
         DialogDataException de = createDialogDataException();
         de.init(m_txtDataRange, e);
         throw (de);
      }
   }

   /**
    * Wraps setDataRangeFormula for callers that need a yes/no result. On success it returns true;
    * on failure the exception goes to handleException and it returns false.
    */
   private boolean updateDataRangeFormula()
   {
      try
      {
         setDataRangeFormula();
         return (true);
      }
      catch (Throwable pex)
      {
         handleException(pex);
      }

      // handled...
      return (false);
   }

   private JTextField m_txtDataRange;
   private Label m_lblTooComplex;
   private JRadioButton m_rdoRows;
   private JRadioButton m_rdoCols;
   private JCheckBox m_chkPersist;
}
