/*
 * Base for the tabs of the chart data dialog that share one sample chart. The constructor builds a
 * preview JChart from the main dialog's sample chart, and subclasses place that preview through
 * createCustomControl. The accessors forward to the ChartDataSourceDlg, which owns the sample
 * chart, its range data and the sibling tabs. Locking takes both this tab's lock and the main
 * dialog's lock, so edits to the shared chart are serialized across all tabs.
 */
package com.f1j.swing.ui.ss;

import com.f1j.chart.Chart;
import com.f1j.ss.FcChartImpl;
import com.f1j.ss.FcChartRangeData;
import com.f1j.swing.engine.chart.JChart;

// Base Sheet Tab for the Chart Data Dialog
//
class TabChartDataBase extends Tab
{
   TabChartDataBase(TabDialog Dialog, int tabID)
   {
      super(Dialog, tabID);

      // The preview is created in the constructor, so it already exists when a subclass's
      // createCustomControl hands it out during layout.
      m_jChart = JChart.create(getSampleChart());
   }

   // Provide synchronization with the whole ChartDataSourceDlg
   //
   public void getLock()
   {
      super.getLock();
      // The base lock is taken first and the dialog lock second; releaseLock releases them in the
      // same order.
      getMainDialog().getLock();
   }
   public void releaseLock()
   {
      super.releaseLock();
      getMainDialog().releaseLock();
   }

   protected void windowClosed()
   {
      // Get rid of the preview JChart
      remove(m_jChart);
      // The preview is removed from the container before it is destroyed, and the field is nulled
      // so the destroyed chart cannot be reused.
      m_jChart.destroy();
      m_jChart = null;
      super.windowClosed();
   }

   FcChartImpl getFcChart()
   {
      return (getMainDialog().getFcChart());
   }
   ChartDataSourceDlg getMainDialog()
   {
      return ((ChartDataSourceDlg)getDialog());
   }
   Chart getSampleChart()
   {
      return (getSampleFcChart().getChart());
   }
   FcChartImpl getSampleFcChart()
   {
      return (getMainDialog().getSampleFcChart());
   }
   FcChartRangeData getSampleRangeData()
   {
      return (getMainDialog().getSampleRangeData());
   }
   TabChartDataRange getTabChartDataRange()
   {
      return (getMainDialog().getTabChartDataRange());
   }
   TabChartDataSeries getTabChartDataSeries()
   {
      return (getMainDialog().getTabChartDataSeries());
   }
   boolean isReportData()
   {
      return (getMainDialog().isReportData());
   }
   boolean isActiveFormulaTab()
   {
      // Only one tab at a time is the "formula" tab; its set() writes the formulas, and the other
      // tabs skip theirs.
      return (getMainDialog().isActiveFormulaTab(this));
   }
   void setActiveFormulaTab()
   {
      getMainDialog().setActiveFormulaTab(this);
   }

   // -----------
   // Chart Preview support
   //
   JChart m_jChart;
}
