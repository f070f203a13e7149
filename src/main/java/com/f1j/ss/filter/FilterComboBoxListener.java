package com.f1j.ss.filter;

import com.f1j.ss.FcComboBox;
import com.f1j.ss.FormComboBoxListener;
import com.f1j.util.F1Exception;

/**
 * Applies the entry chosen in an autofilter's drop down: "(All)" shows all rows, "(Top 10...)"
 * applies the filter's top ten settings, a value shows the rows holding it, "(Blanks)" and
 * "(NonBlanks)" the rows whose cell is empty or not. "(Custom...)" keeps the custom criteria.
 */
class FilterComboBoxListener extends FormComboBoxListener
{
	private final FilterImpl m_filter;

	FilterComboBoxListener(FilterImpl filter, FcComboBox.View view)
	{
		super(view);
		m_filter = filter;
	}

	protected boolean isAllowPopup()
	{
		// The list opens only when the filter allows use of the autofilter.
		return m_filter.isAllowUseAutoFilter();
	}

	public void onSelection()
	{
		super.onSelection();
		FilterComboBoxHandler handler = m_filter.getHandler();
		int selection = handler.getSelection();
		try
		{
			switch (selection)
			{
				case FilterComboBoxHandler.kNone:
				case FilterComboBoxHandler.kCustom:
					break;
				case FilterComboBoxHandler.kAll:
					m_filter.showAll();
					break;
				case FilterComboBoxHandler.kTop10:
					// This re-applies the filter's current top ten settings unchanged.
					m_filter.setTopTenCriteria(m_filter.wantsTop(), m_filter.getTopTenValue(),
						m_filter.wantsPercentage());
					break;
				default:
				{
					// This uses the same layout as getItemText: the values, then (Blanks) at
					// nValues, then (NonBlanks).
					int i = handler.getAdjustedSelection();
					int nValues = m_filter.getNumUniqueValues();
					// Op 2 with a value shows the rows holding it, and with null the blank rows.
					// Op 5 with null shows the non-blank rows.
					if (i < nValues)
						m_filter.setFilterCriteria((short) 2, m_filter.getAPI().getUniqueValue(i));
					else if (i == nValues)
						m_filter.setFilterCriteria((short) 2, null);
					else
						m_filter.setFilterCriteria((short) 5, null);
					break;
				}
			}
		}
		catch (F1Exception e)
		{
			// the filter stays as it was
		}
	}
}
