/*
 * Handles chart context-menu commands for a spreadsheet panel. onCommand runs the chart dialogs
 * and shape-ordering actions under the panel lock, and updateCommandUI sets each command's
 * visibility and enabled state. Command IDs that neither method handles are mapped through the
 * s_conversion pair table and passed to the chart base factory. updateCommandUIInfo caches
 * m_bReportChart, which updateCommandUI reads to choose between report-data rules and plain
 * data-source rules.
 */
package com.f1j.swing.ui.ss;

import com.f1j.chart.DataSource;
import com.f1j.drawing.UndoableEdit;
import com.f1j.ss.DrawingModel;
import com.f1j.ss.FcChartData;
import com.f1j.ss.FcChartImpl;
import com.f1j.ss.FcChartReportData;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.common.Panel;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.CommandUI;
import com.f1j.util.F1Exception;

import java.awt.Component;

public class UIFactoryChart extends com.f1j.swing.ui.chart.UIFactory
{
	public UIFactoryChart(Panel p)
	{ 
		super(p, Resources.lockAndGetResources(p.getAdapter().getGroup())); 
	}
	
	public int getMenuLayoutID()
	{
		return Resources.rscChartContextMenu;
	}

	public boolean onCommand(int nID, int flags, Component cancel)
	{
		boolean bHandled = true;
		Panel jSpreadSheetPanel = m_jPanel;
		
		// The lock is taken before the try and released in finally, so it is freed even when a
		// dialog or shape action throws; the fallback to the base class below runs after the
		// release.
		jSpreadSheetPanel.getLock();
		try
		{
			switch(nID)
			{
				case Resources.cmdDataSource:
				{
					FcChartImpl fcChart = getFcChart();
					// With no chart found, the dialog is skipped but bHandled stays true, so the
					// ID is not passed on.
					if (fcChart != null)
					{
						(new ChartDataSourceDlg(getJBook(), fcChart)).setVisible(true);
					}
					break;
				}

				case Resources.cmdDesignData:
				{
					FcChartReportData fcChartReportData = getFcChartReportData();
					if (fcChartReportData != null)
					{
						(new ChartDesignDataDlg(getJBook(), fcChartReportData)).setVisible(true);
					}
					break;
				}

				case Resources.cmdLocation:
				{
					FcChartImpl fcChart = getFcChart();
					if (fcChart != null)
					{
						(new ChartLocationDlg(getJBook(), fcChart)).setVisible(true);
					}
					break;
				}
	
				case Resources.cmdBringToFrontChart:
				{
					// The edit is built before the shapes are reordered and fired after the
					// change; it is null when undo is off.
					UndoableEdit edit = createUndoableOrderShapesEdit(nID);
					getDrawingModel().getSelectedShapes().bringToFront();
					fireUndoableEdit(edit);
					break;
				}
	
				case Resources.cmdSendToBackChart:
				{
					UndoableEdit edit = createUndoableOrderShapesEdit(nID);
					getDrawingModel().getSelectedShapes().sendToBack();
					fireUndoableEdit(edit);
					break;
				}
					
				default:
				{
					bHandled = false;
					break;
				}
			}
		}
		catch (F1Exception ex){}
		finally {jSpreadSheetPanel.releaseLock();}

		// the command might be an old chart command id
		// that is handled by the super class
		if (!bHandled)
		{
			// Only IDs listed in s_conversion reach the base class; for any other ID convert gives
			// -1 and bHandled stays false.
			int convertedID = convert(nID);
			if (convertedID >= 0)
			{
				bHandled = super.onCommand(convertedID, flags, cancel);
			}
		}
		
		return bHandled;
	}

	public boolean updateCommandUI(CommandUI cui, Component cancel)
	{
		boolean bHandled = true;
		switch (cui.m_nID)
		{
			case Resources.cmdDataSource:
			{
				if (m_bReportChart)
				{
					// For report charts, visible and enabled share one value, true only when data
					// sources are supported and the report data is in design mode.
					cui.m_bVisible = cui.m_bEnabled = m_uiHelper.isDataSourceSupported() && getFcChartReportData().isDesignMode();
				}
				else
				{
					cui.m_bVisible = m_uiHelper.isDataSourceSupported();
					cui.m_bEnabled = m_uiHelper.isDataSourceEnabled();
				}
				break;
			}

			case Resources.cmdDesignData:
			{
				// Because of the && order, getFcChartReportData is cast and queried only when
				// m_bReportChart is true.
				cui.m_bVisible = cui.m_bEnabled = m_bReportChart && m_uiHelper.isDataSourceSupported() && getFcChartReportData().isDesignMode();
				break;
			}

			case Resources.cmdLocation:
			{
				cui.m_bVisible = cui.m_bEnabled = m_uiHelper.m_bSelChart || m_uiHelper.m_bSelPlot;
				break;
			}

			case Resources.cmdBringToFrontChart:
			case Resources.cmdSendToBackChart:
			{
				cui.m_bVisible = cui.m_bEnabled = m_uiHelper.m_bSelChart;
				break;
			}
			
			default:
			{
				bHandled = false;
				break;
			}
		}

		// the command might be an old chart command id
		// that is handled by the super class
		if (!bHandled)
		{
			int convertedID = convert(cui.m_nID);
			if (convertedID >= 0)
			{
				// The base class reads cui.m_nID, so the ID is swapped to the converted value for
				// the call and then restored, and the caller's object keeps its own ID.
				int nID = cui.m_nID;
				cui.m_nID = convertedID;
				bHandled = super.updateCommandUI(cui, cancel);
				cui.m_nID = nID;
			}
		}
		
		return bHandled;
	}

	public void updateCommandUIInfo() throws Throwable
	{
		super.updateCommandUIInfo();
		// Set after the base refresh; updateCommandUI uses this value until the next call, so this
		// call must come before menu state is updated.
		m_bReportChart = getFcChart().isReportDataWithReportRange();
	}
		
	private UndoableEdit createUndoableOrderShapesEdit(int orderShapeKind)
	{
		UndoableEdit edit = null;
		if (wantsUndoableEdit())
		{
			// The undo label is the resource string keyed by the command ID passed in.
			edit = UndoableEdit.getOrderShapesEdit(getDrawingModel().getDrawingModelImpl().getView(), m_rscImpl.getString(orderShapeKind));
		}
		return edit;
	}
	
	private DrawingModel getDrawingModel()
	{
		return getJBook().getDrawing();
	}
	
	private FcChartReportData getFcChartReportData()
	{
		return (FcChartReportData)getDataSource();
	}

	private FcChartData getFcChartData()
	{
		return (FcChartData)getDataSource();
	}
	
	private FcChartImpl getFcChart()
	{
		// Report data reaches the chart through its actual spreadsheet data; any other source is
		// cast to FcChartData.
		return (getDataSource() instanceof FcChartReportData)
		? getFcChartReportData().getActualSSData().m_fcChart
		:  getFcChartData().m_fcChart;
	}
	
	private DataSource getDataSource()
	{
		return m_chartModel.getDataSource();
	}
	
	private JBook getJBook()
	{
		// The dialogs and getDrawingModel rely on the panel given to the constructor being a
		// JBook.
		return (JBook)m_jPanel;
	}
	
	// maps an old chart command id to the id used by the super class, or -1
	private int convert(int nID)
	{
		// Scans two slots at a time and returns the partner of the first match: for
		// Resources.cmdChartType, i=0 misses, i=2 matches and 1073742002 is returned.
		for (int i = 0; i < s_conversion.length; i+=2)
		{
			if (s_conversion[i] == nID)
			{
				return s_conversion[i + 1];
			}
		}
		return -1;
	}

	public boolean m_bReportChart;

	// pairs of (old id, converted id)
	private static final int[] s_conversion = new int[]{
		Resources.cmdFormatSelection, 1073742000,
		Resources.cmdChartType, 1073742002,
		Resources.cmdChartOptions, 1073742003,
		1073742005, 1073742004,
		Resources.cmdAddTrendLine, 1073742005,
		Resources.cmdUnExplode, 1073742006,
		Resources.cmdBopPopMove, 1073742007,
		Resources.cmdReset, 1073742008,
		Resources.cmdAutoLayout, 1073742009,
		Resources.cmdPageSetup, 1073742010,
		Resources.cmdPrint, 1073742011,
		Resources.cmdReadXML, 1073742012,
		Resources.cmdWriteXML, 1073742013,
		Resources.cmdClear, 1073742014,
	};

}
