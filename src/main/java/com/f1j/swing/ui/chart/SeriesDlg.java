package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.swing.common.Panel;
import com.f1j.util.F1Exception;

/**
 * Dialog that formats a series.
 */
public class SeriesDlg extends TabDialog
{
	/** Shared by the dialogs of this type, so the tab used last is shown again. */
	private static int m_iDefaultIndex = 0;

	public SeriesDlg(Panel panel, ChartModel model) throws F1Exception
	{
		super(panel, model, true, 1073741866);
		checkSelection();
		addSeriesDataPointCommonTabs();
		addTab(new TabSeriesAxis(this));
		addTabLabels(true);
		addTab(new TabSeriesOrder(this));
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
		// Only selection key 9 is accepted by this dialog; any other key gives false.
		case 9:
			return true;
		}
		return false;
	}
}
