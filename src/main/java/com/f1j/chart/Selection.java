package com.f1j.chart;

import com.f1j.util.F1Exception;

/**
 * The selection of a chart in the terms of the API: the selection type (0 for none) and the
 * parameters that name the selected element (series, point or axis type and index ...). It is
 * taken from the selection of a view and can be given back to it, also after the chart was laid
 * out again.
 */
public class Selection
{
	private short m_sType;
	/**
	 * Four slots, as many as SelectionInfo compares; the slots an element does not name hold
	 * Helpers.kSelectionDefaultIndex.
	 */
	private int[] m_params = new int[4];
	private boolean m_bRestoring;

	public Selection()
	{
		init();
	}

	/**
	 * Nothing selected.
	 */
	public void init()
	{
		m_sType = 0;
		for (int i = 0; i < m_params.length; i++)
			m_params[i] = Helpers.kSelectionDefaultIndex;
		m_bRestoring = false;
	}

	public short getType()
	{
		return m_sType;
	}

	void setRestoring(boolean bRestoring)
	{
		m_bRestoring = bRestoring;
	}

	/**
	 * Takes the selection of the view.
	 */
	void info2Selection(SelectionInfo info)
	{
		m_sType = info.getCurSelectedType();
		// The view resets every slot to the default index first, so no parameters of an earlier
		// selection remain.
		info.getAPISelectionParams(m_params);
	}

	/**
	 * Selects the element this selection names in the view.
	 */
	void selection2Info(SelectionInfo info) throws F1Exception
	{
		// The restoring flag holds only for this selectAPI; the finally clears it on the view even
		// when the selection throws.
		info.setRestoring(m_bRestoring);
		try
		{
			info.selectAPI(m_sType, m_params);
		}
		finally
		{
			info.setRestoring(false);
		}
	}
}
