package com.f1j.swing.ui.chart;

import com.f1j.chart.Chart;
import com.f1j.chart.ChartImpl;
import com.f1j.chart.ChartModel;
import com.f1j.chart.Constants;
import com.f1j.chart.Format;
import com.f1j.stdgui.ui.chart.Resources;

/**
 * Base of the tabs of the chart tab dialogs; it reaches the chart model and the format being
 * edited by its dialog.
 */
abstract class Tab extends com.f1j.swing.tools.Tab implements Constants
{
	private final TabDialog m_dialog;

	Tab(TabDialog dialog, int nID)
	{
		// The same resource id is passed for both id arguments of the base, with the resources of
		// the adapter's group.
		super(dialog, Resources.lockAndGetResources(dialog.getAdapter().getGroup()), nID, nID);
		m_dialog = dialog;
	}

	protected TabDialog getTabDialog()
	{
		return m_dialog;
	}

	protected ChartModel getChartModel()
	{
		return m_dialog.getChartModel();
	}

	protected boolean is3D()
	{
		return m_dialog.is3D();
	}

	/** The format of the selection as the dialog read it when it opened. */
	protected Format getFormat()
	{
		return m_dialog.getFormatDirect();
	}

	/** Whether the chart plots its x values on a value scale (scatter, bubble). */
	protected boolean isXValueScale()
	{
		Chart chart = getChartModel().getChart();
		// A chart that is not a ChartImpl counts as having no x value scale.
		return chart instanceof ChartImpl && ((ChartImpl) chart).isXValueScale();
	}
}
