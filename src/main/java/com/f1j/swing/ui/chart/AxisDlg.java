package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.swing.common.Panel;
import com.f1j.util.F1Exception;

/**
 * Dialog that formats an axis: its line, its display, its scale (category, value or time, as
 * the axis has), its font and its number format.
 */
public class AxisDlg extends TabDialog
{
	/** Shared by the dialogs of this type, so the tab used last is shown again. */
	private static int m_iDefaultIndex = 0;

	public AxisDlg(Panel panel, ChartModel model) throws F1Exception
	{
		super(panel, model, true, 1073741854);
		checkSelection();
		addTabPatterns(TabPatterns.eBasicLine);
		addTab(new TabAxis(this));
		// The scale tab follows the axis: 0 category, 1 value, 2 time. Any other scale type adds
		// no scale tab.
		switch (model.getAxisScaleType())
		{
		case 0:
			addTab(new TabCatScale(this));
			break;
		case 1:
			addTab(new TabValScale(this));
			break;
		case 2:
			addTab(new TabTimeScale(this));
			break;
		}
		addTabFont();
		addTabNumber();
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
		// Only selection key 5 is accepted here.
		return key == 5;
	}
}
