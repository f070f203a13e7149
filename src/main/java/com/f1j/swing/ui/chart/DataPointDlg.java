package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.common.Panel;
import com.f1j.util.F1Exception;

/**
 * Dialog that formats a data point.
 */
public class DataPointDlg extends TabDialog
{
	/** Shared by the dialogs of this type, so the tab used last is shown again. */
	private static int m_iDefaultIndex = 0;

	public DataPointDlg(Panel panel, ChartModel model) throws F1Exception
	{
		super(panel, model, true, Resources.rscDataPointDlg);
		checkSelection();
		addSeriesDataPointCommonTabs();
		addTabLabels(true);
	}

	protected int getDefaultIndex()
	{
		return m_iDefaultIndex;
	}

	protected void setDefaultIndex(int i)
	{
		m_iDefaultIndex = i;
	}

	boolean checkSelection(short key)
	{
		switch (key)
		{
		// Only selection key 11 is accepted by this dialog; any other key gives false.
		case 11:
			return true;
		}
		return false;
	}
}
