/*
 * Edits the sample chart one series at a time. A list shows the series, and text fields hold the
 * selected series' name, Y values, X values or categories, and size values. The list position
 * m_iSeriesListIndex identifies whose formulas the fields currently hold. Before the selection
 * moves, those fields are committed; a failed commit puts the selection back. Add and Delete
 * change the series count under the dialog lock and rebuild the list. Leaving the tab marks the
 * Data Range tab as not inited. set writes the fields only when this is the active formula tab,
 * and nothing is written while the link range persists.
 */
package com.f1j.swing.ui.ss;

import com.f1j.chart.Chart;
import com.f1j.chart.Plot;
import com.f1j.ss.FcChartImpl;
import com.f1j.ss.FcChartRangeData;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.tools.ContainerImpl;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.DialogResourceManager;
import com.f1j.swing.tools.ScrollList;
import com.f1j.util.F1Exception;
import com.f1j.util.RscDialog;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;

// "Series" Tab for the Chart Data Dialog
//
class TabChartDataSeries extends TabChartDataBase
{
   TabChartDataSeries(TabDialog Dialog)
   {
      super(Dialog, Resources.rscTabChartDataSeries);

      // The placeholder is loaded once and used by fillSeriesList for series whose name is an
      // empty string.
      m_strBlankName =
         getImplString(Resources.rscChartDataBlankName);
   }

   protected void initLayout()
   {
      super.initLayout();

      m_txtName = getJTextField
         (1073873054);
      m_txtXValues = getJTextField
         (Resources.ctlXValues);
      m_txtYValues = getJTextField
         (Resources.ctlYValues);
      m_txtSizeValues = getJTextField
         (Resources.ctlZValues);
      m_txtCategories = getJTextField
         (Resources.ctlCategories);
         
      m_btnAdd = getJButton(1073873020);
      m_btnDelete = getJButton(Resources.ctlDelete);
      m_lstSeries = getScrollList
         (Resources.ctlSeriesList);

      // Hide/Show the following appropriately for Report data
      if (isReportData())
      {
         // Hide the group frame for Report data
         getTitleFrame
            (Resources.ctlSampleFrame).setVisible(false);

         // Make the Name textbox wider
         m_txtName.setColumns(30);
      }
      else
      {
         getLabel(Resources.ctlReportInfoLabel).setVisible(false);
      }
   }

   protected JComponent getFocusControl()
   {
      return (m_lstSeries);
   }

   public JComponent createCustomControl(RscDialog dlgObj)
   {
      JComponent newComponent = null;

      switch (dlgObj.m_nID)
      {
         case Resources.ctlChartSampleSeries:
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

      // Make sure to lock the Chart (in case we toggle series or XY scale)
      getLock();
      // The lock is held across the commit, the add or delete, and the control refresh, so the
      // shared sample chart is not seen half-updated.
      try
      {
         if (source == m_btnAdd)
         {
            int seriesIndex = m_lstSeries.getSelectedIndex();
            
            // Set the currently selected series
            if (updateSeriesFormulas(seriesIndex))
            {
               // Add the new Series to the Chart and put the data in the list
               FcChartImpl fcChart = getSampleFcChart();
               fcChart.addSeries();
               // The list is rebuilt with the last row selected, i.e. the series just added, since
               // addSeries grows the series count by one.
               fillSeriesList(getSampleRangeData().getSeriesCount()-1);
            }
         }
         else if (source == m_btnDelete)
            deleteSeries();
         
         enableComponents();
      }
      catch (Throwable pex) { /* ignore */ }
      finally
      {
         releaseLock();
      }
      super.actionPerformed(event);
   }

   public void valueChanged(ListSelectionEvent event)
   {
      getLock();  // Make sure we lock for series item change
      try
      {
         int selectedIndex = m_lstSeries.getSelectedIndex();
         // Nothing is done when the list reports the index already tracked, such as a selection
         // set back after a failed commit.
         if (m_iSeriesListIndex != selectedIndex)
         {
            // The formulas of the series being left are committed first. The new series is loaded
            // only if that succeeds. Otherwise the selection goes back to the old row, so the
            // fields still match the series they were loaded from.
            if (updateSeriesFormulas(m_iSeriesListIndex))
            {
               // Get the new series formulas
               getSeriesFormulas(selectedIndex);
            }
            else
               m_lstSeries.setSelectedIndex(m_iSeriesListIndex);
         }
      }
      catch (Throwable pex)
      {}  // handled...
      finally
      {
         releaseLock();
      }
   }

   protected void enableComponents()
   {
      // Enable/Disable the common series definitions
      FcChartImpl fcChart = getSampleFcChart();
      int itemCount = m_lstSeries.getItemCount();
      boolean seriesFormulasEnabled = itemCount > 0;
      // Add stays enabled while the list holds fewer than 255 series. For example, 254 items still
      // allow one more and 255 disable it.
      m_btnAdd.setEnabled(itemCount < 255);
      m_btnDelete.setEnabled(itemCount > 1);    // Must have at least one
      DialogResourceManager rc = getResourceManager();
      ContainerImpl.enableControls(rc.getCtl(Resources.ctlNameLabel),
                     m_txtName, seriesFormulasEnabled);
      ContainerImpl.enableControls(rc.getCtl(Resources.ctlYValuesLabel),
                     m_txtYValues, seriesFormulasEnabled);
      // Categories and X values are alternatives. An X-value scale enables X values and disables
      // categories, and a category axis does the reverse.
      ContainerImpl.enableControls(rc.getCtl(Resources.ctlCategoriesLabel),
                     m_txtCategories, seriesFormulasEnabled && !fcChart.isXValueScale());
      ContainerImpl.enableControls(rc.getCtl(Resources.ctlXValuesLabel),
                     m_txtXValues, seriesFormulasEnabled &&  fcChart.isXValueScale());
      // Size values are enabled only for charts that use them.
      ContainerImpl.enableControls(rc.getCtl(Resources.ctlZValuesLabel),
                     m_txtSizeValues,
                     seriesFormulasEnabled &&  fcChart.usesSizeValues());
   }

   protected boolean becomingActive()
   {
      if (!super.becomingActive())
         return (false);

      // Set the active formula tab (this will update and redraw the Dialog)
      setActiveFormulaTab();
      return (true);
   }

   protected boolean becomingInActive()
   {
      // Leaving the tab commits the fields of the tracked series. On success the Data Range tab is
      // forced to re-init so it shows the range as the series now define it.
      if (updateSeriesFormulas(m_iSeriesListIndex))
      {
         // Forces init of the "Data Range" tab to re-init
         TabChartDataRange tab = getTabChartDataRange();
         tab.setActiveInited(false);
         return (true);
      }

      return (false);
   }

   public void init()
   {
      // -- SERIES --
      // Fill the Series Listbox and get the current formulas
      m_iSeriesListIndex = -1;
      fillSeriesList(0);
   }

   public void set() throws Throwable
   {
      if (isActiveFormulaTab())
      {
         // Set the current Series item
         int oldSeriesListIndex = m_lstSeries.getSelectedIndex();
         setSeriesFormulas(oldSeriesListIndex);
      }
   }

   // -----------
   // Internal
   //
   private void deleteSeries() throws F1Exception
   {
      int curIndex = m_lstSeries.getSelectedIndex();
      // The new selection is the series before the deleted one, or the first series. For example,
      // deleting row 3 selects row 2, and deleting row 0 keeps row 0.
      int newIndex = Math.max(0/*first*/, curIndex-1/*previous*/);

      FcChartImpl fcChart = getSampleFcChart();
      // The list position is mapped to the series' own index before removal, because the list
      // follows the plot's visible order.
      fcChart.removeSeries(orderedIndex2Index(curIndex));

      m_bValidateSeriesFormulas = false;
      fillSeriesList(newIndex);
      
      // Initialize the new series list selection (if necessary)
      if (curIndex == newIndex)
      {
         // Just set the formulas since the above will do nothing
         m_bValidateSeriesFormulas = true;
         getSeriesFormulas(curIndex);
      }
   }

   private void fillSeriesList(int newSelectedIndex)
   {
      Chart chart = getSampleChart();
      // The chart's data is validated before series are counted and named, so the list matches the
      // current range data.
      chart.validateData();
      FcChartRangeData crange = getSampleRangeData();
      int seriesCount = crange.getSeriesCount();
      Vector items = new Vector(seriesCount);

      for(int ii=0; ii<seriesCount; ii++)
      {
         String itemStr;
         // Report data shows the chart's default names, which follow the visible order; other
         // charts show each plot series' own name.
         if (isReportData())
         {
            // Get the default (this is based on the visible order)
            itemStr = chart.getDefaultSeriesName(ii).toString();
         }
         else
         {
            // Get the name of the series
            itemStr = chart.getPlot().getSeries(ii).getName();
            if (itemStr.length() == 0)
               itemStr = m_strBlankName;
         }
         items.addElement(itemStr);
      }

      // Fill the listbox
      m_lstSeries.setItems(items);
      
      // Check to make sure there are any series
      if (seriesCount > 0  &&  newSelectedIndex < seriesCount)
         m_lstSeries.setSelectedIndex(newSelectedIndex);
   }

   private void getSeriesFormulas(int newSeriesListIndex) throws F1Exception
   {
      // The tracked index is updated before mapping, even to a row that maps to -1. Later commits
      // then target this row, and setSeriesFormulas skips a -1 mapping.
      m_iSeriesListIndex = newSeriesListIndex;
      int newSeriesIndex = orderedIndex2Index(newSeriesListIndex);
      if (newSeriesIndex != -1)
      {
         FcChartImpl fcChart = getSampleFcChart();
         FcChartRangeData crange = getSampleRangeData();
         m_txtName.setText(crange.getSeriesNameEntry(newSeriesIndex));
         m_txtYValues.setText(crange.getSeriesYValueEntry(newSeriesIndex));
         if (fcChart.isXValueScale())
            m_txtXValues.setText(crange.getSeriesXValueEntry(newSeriesIndex));
         else
            m_txtCategories.setText(crange.getCategoryEntry());
         if (fcChart.usesSizeValues())
            m_txtSizeValues.setText(crange.getSeriesSizeValueEntry(newSeriesIndex));
      }
   }

   private void setSeriesFormulas(int oldSeriesListIndex) throws Throwable
   {
      FcChartImpl fcChart = getSampleFcChart();
      FcChartRangeData crange = getSampleRangeData();
      // When the link range is persistent, per-series formulas are not written, and the method
      // returns without error.
      if (!crange.isPersistLinkRange())
      {
         // Setup the formulas for the current series
         int seriesIndex = orderedIndex2Index(oldSeriesListIndex);
         if (seriesIndex != -1)
         {
            DialogDataException de = createDialogDataException();
            try
            {
               // The component is set before each write, so a failing setter is reported against
               // the field whose text it was writing.
               de.setComponent(m_txtName);
               crange.setSeriesNameEntry(seriesIndex, m_txtName.getText());
               de.setComponent(m_txtYValues);
               crange.setSeriesYValueEntry(seriesIndex, m_txtYValues.getText());
               if (fcChart.isXValueScale())
               {
                  de.setComponent(m_txtXValues);
                  crange.setSeriesXValueEntry
                     (seriesIndex, m_txtXValues.getText());
               }
               else
               {
                  de.setComponent(m_txtCategories);
                  crange.setCategoryEntry(m_txtCategories.getText());
               }
               if (fcChart.usesSizeValues())
               {
                  de.setComponent(m_txtSizeValues);
                  crange.setSeriesSizeValueEntry
                     (seriesIndex, m_txtSizeValues.getText());
               }
            }
            catch (Exception e)
            {
               // The wrapped exception is re-inited with the component last set, i.e. the field
               // that failed.
               de.init(de.getComponent(), e);
               throw (de);
            }
         } 
      }
   }

   // Cleared after a deletion so that the next update skips validating
   // the formulas of the removed series once.
   private boolean m_bValidateSeriesFormulas = true;
   /**
    * Commits the fields for a list row and reports success as a boolean. When validation was
    * cleared, nothing is written, and the flag is set again so that later calls commit normally.
    */
   private boolean updateSeriesFormulas(int seriesListIndex)
   {
      try
      {
         if (m_bValidateSeriesFormulas)
            setSeriesFormulas(seriesListIndex);
         m_bValidateSeriesFormulas = true;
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
    * Returns -1 for a row outside 0..seriesCount-1. Otherwise it returns the plot series' own
    * index at that visible position, or the row itself when the plot holds fewer series than the
    * row number.
    */
   private int orderedIndex2Index(int orderedIndex)
   {
      FcChartRangeData crange = getSampleRangeData();
      if (orderedIndex < 0  ||  orderedIndex >= crange.getSeriesCount())
         return (-1);

      Plot plot = getSampleChart().getPlot();

      // Map the visible (ordered) index to the actual index
      return (plot.getSeriesCount() > orderedIndex
                  ? plot.getSeries(orderedIndex).getIndex() : orderedIndex);
   }
   private int m_iSeriesListIndex = -1;
   private String m_strBlankName;
   private JTextField m_txtName;
   private JTextField m_txtXValues;
   private JTextField m_txtYValues;
   private JTextField m_txtSizeValues;
   private JTextField m_txtCategories;
   private JButton m_btnAdd;
   private JButton m_btnDelete;
   private ScrollList m_lstSeries;
}
