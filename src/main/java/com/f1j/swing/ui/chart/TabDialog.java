/*
 * Base for chart formatting dialogs. It holds the panel, the chart model, a snapshot of the
 * selection format taken at construction and a 3D flag taken at the same time. Subclasses build
 * their tabs through the addTab helpers; afterSetTabs then reapplies the snapshot to the
 * selection. The panel is told that a child is active on construction and on every activation.
 * windowClosed drops the panel, model and format references.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.chart.Constants;
import com.f1j.chart.Format;
import com.f1j.mvc.UndoableEdit;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.common.Panel;
import com.f1j.util.F1Exception;
import com.f1j.util.Obj;

import java.awt.event.WindowEvent;

abstract class TabDialog extends com.f1j.swing.tools.TabDialog implements Constants
{
	private Panel m_jPanel;        
	private ChartModel m_chartModel;
	private Format m_format;
	private boolean m_b3Dimensional;

	public TabDialog(Panel jPanel, ChartModel chartModel, boolean modal, int resIDTitle)
	{
		this(jPanel, chartModel, modal, resIDTitle, false);
	}

  /** 
   * TabDialog constructor.
   *
   * @param   jPanel - Panel
   * @param   chartModel - ChartModel
   * @param   modal - whether the dialog is modal
   * @param   resIDTitle - resource id of the title
   * @param   chartOptionsDlg - whether this is the chart options dialog
   */
	public TabDialog(Panel jPanel, ChartModel chartModel, boolean modal, int resIDTitle, boolean chartOptionsDlg)
	{
		super(jPanel, jPanel.getAdapter(), modal, Resources.lockAndGetResources(jPanel.getAdapter().getGroup())
			.getString(resIDTitle), chartOptionsDlg);
		m_jPanel = jPanel;
		m_chartModel = chartModel;
		// The format is read once, and a failure leaves it null, which makes afterSetTabs skip
		// reapplying it.
		m_format = getFormatDontThrow();
		// The 3D flag is captured once, so is3D does not follow later changes to the model.
		m_b3Dimensional = m_chartModel.do3Dimensional();
		
		// This call needs m_jPanel, so it comes after the field is set.
		childIsActive();
	}

	protected Panel getPanel()
	{
		return m_jPanel;
	}        
		
	protected ChartModel getChartModel()
	{
		return m_chartModel;
	}
	
	protected boolean is3D()
	{
		return m_b3Dimensional;
	}

	public void windowActivated(WindowEvent e)
	{
		childIsActive();
	}

	public void windowClosed(WindowEvent event)
	{
		super.windowClosed(event);
		// After close, getPanel, getChartModel and getFormatDirect return null.
		m_jPanel = null;
		m_chartModel = null;
		m_format = null;
	}
	
	protected UndoableEdit createUndoableEdit() throws F1Exception
	{
		return m_chartModel.createUndoableEdit(getTitle());
	}
	
	protected void afterSetTabs()
	{
		// The snapshot is written back to the selection once the tabs are set, and any error is
		// ignored.
		if (m_format != null)
		{
			try
			{
				setFormat(m_format);
			}
			catch (Throwable e)
			{
				// nothing				
			}
		}		
	}

	void addTabAlignment(int id)
	{
		addTab(new TabAlignment(this, id));
	}

	void addTabErrorBars(boolean isYTab)
	{
		addTab(new TabErrorBars(this, isYTab));
	}

	void addTabFont()
	{
		addTab(new TabFont(this));
	}

	void addTabLabels(boolean isDataLabels)
	{
		addTab(new TabLabels(this, isDataLabels));
	}


	void addTabLegend(boolean isLegend)
	{
		addTab(new TabLegend(this, isLegend));
	}

	void addTabNumber()
	{
		addTab(new TabNumber(this));
	}

	TabPatterns addTabPatterns(short seriesType)
	{
		TabPatterns tpatterns = new TabPatterns(this, seriesType);
		addTab(tpatterns);
		return tpatterns;
	}
	
	/**
	 * @throws F1Exception
	 */
	void addSeriesDataPointCommonTabs()
		throws F1Exception
	{
		short seriesType = m_chartModel.getSeriesType();
		// In 2D, series types 1, 8 and 11 get patterns variant 5; otherwise types 0 and 4 get 4
		// and the rest get 3. A type 8 series in 3D, for example, gets 3.
		boolean barColumnType = seriesType == 1 
				|| seriesType == 8 
				|| seriesType == 11;
		barColumnType = barColumnType && !m_b3Dimensional;
		if (barColumnType)
		{
			addTabPatterns((short)5);
		}
		else
		{
			addTabPatterns(seriesType != 0 && seriesType != 4 ? (short)3 : (short)4);
		}		
	}

	/**
	 *
	 * @throws F1Exception
	 */
	void checkSelection()
		throws F1Exception
	{
		// The base check accepts every type, so the invalid-selection error arises only when
		// checkSelection(short) is overridden to return false.
		if (!checkSelection(getSelectionType()))
			Obj.throwF1InvalidSelection();
	}

	/**
	 *
	 * @param selectionType
	 * @return
	 */
	boolean checkSelection(short selectionType)
	{
		return true;
	}

	private Format getFormatDontThrow()
	{
		Format format = null;
		try
		{
			format = getFormat();
		}
		catch (Throwable error)
		{
			// nothing
		}
		return format;
	}
	
  protected Format getFormatDirect()
  {  	
  	return m_format;
  }

	protected com.f1j.chart.Format getFormat()
		throws Throwable
	{
		// Unlike getFormatDirect, this reads the live selection format from the model on every
		// call.
		return m_chartModel.getSelectionFormat();
	}

	short getSelectionType()
	{
		return m_chartModel.getSelection().getType();
	}

	//================
	// package access
	//================
	void setFormat(Format format)
		throws Throwable
	{
		m_chartModel.setSelectionFormat(format);
	}

	private void childIsActive()
	{
		m_jPanel.childIsActive();
	}
}	// TabDialog
