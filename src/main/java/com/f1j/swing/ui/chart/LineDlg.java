package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.swing.common.Panel;
import com.f1j.util.F1Exception;

/**
 * Dialog that formats a line of the chart (gridlines, drop lines, high-low lines, series lines).
 */
public class LineDlg extends TabDialog
{
	/** Shared by the dialogs of this type, so the tab used last is shown again. */
	private static int m_iDefaultIndex = 0;

	public LineDlg(Panel panel, ChartModel model) throws F1Exception
	{
		super(panel, model, true, 1073741863);
		checkSelection();
		addTabPatterns(TabPatterns.eBasicLine);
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
		// Accepts only selection keys 7, 8, 13, 14, 15 and 16; every other key gives false.
		switch (key)
		{
		case 7:
		case 8:
		case 13:
		case 14:
		case 15:
		case 16:
			return true;
		}
		return false;
	}
}
