/*
 * Base for tabs that can run inside the chart options dialog. In that mode the constructor builds
 * a 275 by 200 JChart preview from the model's chart. Every action then pushes the tab's state
 * into the model through updateChartModel and reapplies the current selection format. windowClosed
 * removes and destroys the preview before the base close runs.
 */
package com.f1j.swing.ui.chart;

import com.f1j.swing.engine.chart.JChart;

import java.awt.event.ActionEvent;

abstract class TabChartOptionsBase
	extends Tab
{
  private JChart m_jChart;
  
  private boolean m_bChartOptionsDlg;
  
  TabChartOptionsBase(TabDialog parent, int resID, boolean chartOptionsDlg)
  {
    super(parent, resID);
    m_bChartOptionsDlg = chartOptionsDlg;
    if (chartOptionsDlg)
      m_jChart = JChart.create(getChartModel().getChart(), 275, 200);    
  }
  
  protected JChart getChart()
  {
    return m_jChart;
  }
  
  protected boolean isChartOptionsDlg()
  {
    return m_bChartOptionsDlg;
  }  
  
	public void actionPerformed(ActionEvent e)
	{		
		// The base handler runs first, and then the model is updated; a failure in either update
		// step is ignored.
		super.actionPerformed(e);
		
		if (m_bChartOptionsDlg)
		{
			try
			{				
				updateChartModel();
				
				getChartModel().setChartFormat(getFormat());
			}
			catch (Throwable t)
			{
				// ignore
			}
		}
	}	
  
  protected void windowClosed()
  {
    if (m_bChartOptionsDlg)
    {
    	// The preview is detached from the tab before it is destroyed, and the reference is
    	// cleared.
    	remove(m_jChart);
      m_jChart.destroy();
      m_jChart = null;
    }
    
    super.windowClosed();
  }
  	
	abstract void updateChartModel() throws Throwable;	
}
