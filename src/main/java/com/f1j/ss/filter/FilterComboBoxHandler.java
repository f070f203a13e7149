package com.f1j.ss.filter;

import com.f1j.ss.ComboBoxHandler;
import com.f1j.ss.FcComboBox;
import com.f1j.ss.Resources;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

/**
 * The list of an autofilter's drop down: after an empty first entry come "(All)", "(Top 10...)"
 * and "(Custom...)", then the unique values of the filter's column and, when the column has blank
 * cells, "(Blanks)" and "(NonBlanks)". The adjusted selection counts from the first value.
 */
public class FilterComboBoxHandler extends ComboBoxHandler
{
	/**
	 * The handler type a file gives an autofilter drop down.
	 */
	static final short kFilterHandler = 3;

	/**
	 * These are the fixed entry indexes. The values start at kFirstValue and must come after these
	 * four.
	 */
	static final int kNone = 0;
	static final int kAll = 1;
	static final int kTop10 = 2;
	static final int kCustom = 3;
	static final int kFirstValue = 4;

	private FilterImpl			m_autoFilter;
	private int					m_nColumn = -1;
	/**
	 * The drop down starts on (All).
	 */
	private int					m_nSelection = kAll;

	public FilterComboBoxHandler(FcComboBox.Model model)
	{
		super(model);
		// Type 3 is what marks this handler as an autofilter drop down in a file.
		setType(kFilterHandler);
	}

	protected FilterComboBoxHandler(FilterComboBoxHandler src, CopyInfo info)
	{
		super(src, info);
	}

	public Mutable newInstance(CopyInfo info)
	{
		return new FilterComboBoxHandler(this, info);
	}

	public void copy(Const src, CopyInfo info)
	{
		super.copy(src, info);
		FilterComboBoxHandler handler = (FilterComboBoxHandler) src;
		m_nColumn = handler.m_nColumn;
		m_nSelection = handler.m_nSelection;
	}

	void setAutoFilter(FilterImpl autoFilter)
	{
		m_autoFilter = autoFilter;
	}

	FilterImpl getAutoFilter()
	{
		return m_autoFilter;
	}

	/**
	 * The sheet column the drop down filters: that of its filter once the drop down is attached
	 * to one, else the column it was given.
	 */
	int getColumn()
	{
		if (m_autoFilter != null)
			return m_autoFilter.getColumn();
		return m_nColumn;
	}

	void setColumn(int nColumn)
	{
		m_nColumn = nColumn;
	}

	boolean isShowAllSelected()
	{
		// The empty entry also counts as showing all rows.
		return m_nSelection <= kAll;
	}

	/**
	 * The selection counted from the first value (negative for the entries before the values).
	 */
	int getAdjustedSelection()
	{
		return m_nSelection - kFirstValue;
	}

	/**
	 * Selects the entry of a value index (-1 for none).
	 */
	void adjustSelection(int index)
	{
		// For example, index 0 selects entry 4, the first value, and -1 selects the empty entry.
		m_nSelection = index < 0 ? kNone : index + kFirstValue;
	}

	private int getNumValues()
	{
		// With no filter attached the list has no values, only the four fixed entries.
		return m_autoFilter == null ? 0 : m_autoFilter.getNumUniqueValues();
	}

	private boolean hasBlanks()
	{
		return m_autoFilter != null && m_autoFilter.hasBlankEntries();
	}

	public int getNumItems()
	{
		// For example, 5 values with blanks give 4 + 5 + 2 = 11 entries.
		return kFirstValue + getNumValues() + (hasBlanks() ? 2 : 0);
	}

	public CharBuffer getItemText(int index, boolean bSelected)
	{
		Resources rsc = Resources.getResources(m_model == null ? null : m_model.getGroup());
		switch (index)
		{
			case kNone:
				return new CharBuffer();
			case kAll:
				return new CharBuffer(rsc.getString(Resources.rscAutoFilterAll));
			case kTop10:
				return new CharBuffer(rsc.getString(Resources.rscAutoFilterTop10));
			case kCustom:
				return new CharBuffer(rsc.getString(Resources.rscAutoFilterCustom));
			default:
				break;
		}
		// After the values, (Blanks) sits at i == nValues and (NonBlanks) comes after it. Both
		// exist only when hasBlanks is true.
		int i = index - kFirstValue;
		int nValues = getNumValues();
		// nValues is 0 with no filter, so m_autoFilter is read here only when it is set.
		if (i < nValues)
			return new CharBuffer(m_autoFilter.getAPI().getUniqueValue(i));
		if (i == nValues)
			return new CharBuffer(rsc.getString(Resources.rscAutoFilterBlanks));
		return new CharBuffer(rsc.getString(Resources.rscAutoFilterNonBlanks));
	}

	public int getSelection()
	{
		return m_nSelection;
	}

	public void setSelection(int selection, boolean bRecalc)
	{
		// Only the index is stored; FilterComboBoxListener acts on it.
		m_nSelection = selection;
	}

	/**
	 * An autofilter drop down has no linked cell; its list is made anew when its filter is
	 * validated.
	 */
	public void recalc()
	{
		if (m_autoFilter != null)
			m_autoFilter.invalidate();
	}
}
