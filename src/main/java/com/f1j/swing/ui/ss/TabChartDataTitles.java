/*
 * Edits the sample chart's title formulas: the main title, the X-axis title, the primary Y-axis
 * title, and one extra Y-axis title chosen from a combo box. The combo lists every Y axis beyond
 * the first. m_iListIndex tracks which of them the extra field currently holds, and choosing
 * another one first commits the field for the old axis. Leaving the tab, and set, write the main
 * titles and then the extra Y title. Any failure is reported against the field that caused it.
 */
package com.f1j.swing.ui.ss;

import com.f1j.chart.Plot;
import com.f1j.ss.FcChartRangeData;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.util.F1Exception;
import com.f1j.util.RscDialog;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

// "Titles" Tab for the Chart Data Dialog
//
class TabChartDataTitles extends TabChartDataBase
{
   TabChartDataTitles(TabDialog Dialog)
   {
      super(Dialog, Resources.rscTabChartDataTitles);
   }

   protected void initLayout()
   {
      super.initLayout();

      m_txtMain = getJTextField
         (Resources.ctlMainTitle);
      m_txtXAxis = getJTextField
         (Resources.ctlXAxisTitle);
      m_txtYAxis = getJTextField
         (Resources.ctlYAxisTitle);
      m_txtYAxis2 = getJTextField
         (Resources.ctlYAxis2Title);

      m_cboYAxis2 = getJComboBox
         (Resources.ctlYAxis2TitleList);
      
      // Hide the title frame for Report data
      if (isReportData())
         getTitleFrame(Resources.ctlSampleFrame).setVisible(false);
   }

   protected void enableComponents()
   {
      // Only show Y2 stuff when there are multiple Y-Axes
      getJPanel(Resources.ctlPanel2).setVisible(isMultipleYAxes());
   }

   protected JComponent getFocusControl()
   {
      return (m_txtMain);
   }

   public JComponent createCustomControl(RscDialog dlgObj)
   {
      JComponent newComponent = null;

      switch (dlgObj.m_nID)
      {
         case Resources.ctlChartSampleTitles:
            newComponent = m_jChart;
            break;
         default:
            newComponent = super.createCustomControl(dlgObj);
      }

      return (newComponent);
   }

   public void actionPerformed(ActionEvent event)
   {
      Object source = event.getSource();

      // Make sure to lock the Chart (we might toggle Y2)
      getLock();
      try
      {
         if (source == m_cboYAxis2)
         {
            int selectedIndex = m_cboYAxis2.getSelectedIndex();
            // The field's text is written to the axis being left before the new axis is loaded. If
            // that fails, the combo goes back to the old axis, so the field keeps matching it.
            if (m_iListIndex != selectedIndex)
            {
               if (updateY2Formula(m_iListIndex))
               {
                  m_iListIndex = selectedIndex;
         
                  // Get the new Y2-Axis formulas
                  getY2Formula(selectedIndex);
               }
               else
                  m_cboYAxis2.setSelectedIndex(m_iListIndex);
            }
         }
      }
      catch (Throwable pex) { /* ignore */ }
      finally
      {
         releaseLock();
      }
      super.actionPerformed(event);
   }

   protected boolean becomingInActive()
   {
      // The main titles are committed first; if they fail, the extra Y title is not attempted and
      // false is returned.
      return (updateMainFormulas() && updateY2Formula(m_iListIndex));
   }

   public void init()
   {
      // Resetting to -1 means the first commit through updateY2Formula(-1) writes nothing, because
      // setY2Formula skips index -1.
      m_iListIndex = -1;
      getMainFormulas();

      // Fill the list and get the current Y2-Axis formulas
      fillY2List(0);
   }

   public void set() throws Throwable
   {
      setMainFormulas();
      setY2Formula(m_cboYAxis2.getSelectedIndex());
   }

   // -----------
   // Internal
   //
   private void fillY2List(int newSelectedIndex)
   {
      // With a single Y axis the combo is left as it is and nothing is selected.
      if (isMultipleYAxes())
      {
         // Nuke old stuff
         if (m_cboYAxis2.getItemCount() > 0)
            m_cboYAxis2.removeAllItems();

         // Fill with Y2-Axis items
         Plot plot = getSampleChart().getPlot();
         int yAxisCount = plot.getYAxisCount();
         // Combo item k holds Y axis k+1. Axis 1 gets the second-Y-axis label with "2"; axes from
         // 2 up get the study-axis label numbered ii-1, so axis 2 is study axis 1 and axis 3 is
         // study axis 2.
         for(int ii = 1/*Y2*/; ii < yAxisCount; ii++)
         {
            // The second Y-Axis is named specially
            if (ii == 1)
            {
               m_cboYAxis2.addItem(getResources().formatString
                        (Resources.rscSSChartDataYAxisTitle,
                         String.valueOf(2)));
            }
            else
            {
               m_cboYAxis2.addItem(getResources().formatString
                        (Resources.rscSSChartDataStudyAxisTitle,
                         String.valueOf(ii-1)));
            }
         }

         // Initialize the selected index
         m_cboYAxis2.setSelectedIndex(newSelectedIndex);
      }
   }

   private void getMainFormulas()
   {
      try
      {
         FcChartRangeData crange = getSampleRangeData();
         m_txtMain.setText(crange.getTitleEntry());
         // Axis type 0 with index 0 is the X axis, and type 1 with index 0 is the primary Y axis;
         // setMainFormulas writes with the same pairs.
         m_txtXAxis.setText(crange.getAxisTitleEntry
                               ((short)0, 0/*X-Axis*/));
         m_txtYAxis.setText(crange.getAxisTitleEntry
                               ((short)1, 0/*primary Y-Axis*/));
      }
      catch (Exception pex)
      {}
   }

   private void getY2Formula(int newIndex) throws F1Exception
   {
      if (isMultipleYAxes()  &&  newIndex != -1)
      {
         // Get the formulas
         FcChartRangeData crange = getSampleRangeData();
         m_txtYAxis2.setText
            (crange.getAxisTitleEntry((short)1, newIndex+1));
      }
   }

   private boolean isMultipleYAxes()
   {
      return (getSampleChart().getPlot().getYAxisCount() > 1);
   }

   private void setMainFormulas() throws Throwable
   {
      // startField is moved forward before each write, so the exception is bound to the field
      // whose setter failed; it is null only if the range data itself cannot be fetched.
      JTextField startField = null;
      try
      {
         FcChartRangeData crange = getSampleRangeData();
         startField = m_txtMain;
         crange.setTitleEntry(m_txtMain.getText());
         startField = m_txtXAxis;
         crange.setAxisTitleEntry
            ((short)0, 0/*X-Axis*/, m_txtXAxis.getText());
         startField = m_txtYAxis;
         crange.setAxisTitleEntry
            ((short)1, 0/*primary Y-Axis*/, m_txtYAxis.getText());
      }
      catch (Exception pex)
      {
         DialogDataException de = createDialogDataException();
         de.init(startField, pex);
         throw (de);
      }
   }
   
   private void setY2Formula(int index) throws Throwable
   {
      // With one Y axis, or no selection (-1), nothing is written and no error is raised.
      if (isMultipleYAxes()  &&  index != -1)
      {
         try
         {
            // Set the Y2-Axis formula
            getSampleRangeData().setAxisTitleEntry
               ((short)1, index+1, m_txtYAxis2.getText());
         }
         catch (Exception pex)
         {
            DialogDataException de = createDialogDataException();
            de.init(m_txtYAxis2, pex);
            throw (de);
         }
      } 
   }

   /**
    * Runs setMainFormulas and reports the outcome as a boolean: true on success, false after
    * handleException has reported the error.
    */
   private boolean updateMainFormulas()
   {
      try
      {
         setMainFormulas();
         return (true);
      }
      catch (Throwable pex)
      {
         handleException(pex);
      }

      // handled...
      return (false);
   }
   
   /**
    * Runs setY2Formula for the given combo index and reports the outcome as a boolean, as
    * updateMainFormulas does.
    */
   private boolean updateY2Formula(int index)
   {
      try
      {
         setY2Formula(index);
         return (true);
      }
      catch (Throwable pex)
      {
         handleException(pex);
      }

      // handled...
      return (false);
   }

   private int m_iListIndex = -1;
   private JTextField m_txtMain;
   private JTextField m_txtXAxis;
   private JTextField m_txtYAxis;
   private JTextField m_txtYAxis2;
   private JComboBox m_cboYAxis2;
}
