package com.f1j.chart;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;

/**
 * What a data label shows and where: the type (a combination of the data label flags, 0 for no
 * label), the position code, the separator between the parts and, instead of the automatic text,
 * a text of its own.
 */
public class DataLabelStyleImpl extends StyleImpl
{
	public short m_sType;
	public short m_sPosition;
	public String m_separator;

	public DataLabelStyleImpl()
	{
		init();
	}

	protected DataLabelStyleImpl(DataLabelStyleImpl src, CopyInfo info)
	{
		super(src, info);
	}

	public void copy(Const c, CopyInfo info)
	{
		DataLabelStyleImpl src = (DataLabelStyleImpl) c;
		m_sType = src.m_sType;
		m_sPosition = src.m_sPosition;
		m_separator = src.m_separator;
		// The text is copied with the other fields, so a copied style shows the same text.
		copyText(src);
	}

	/**
	 * No label, default position and separator, automatic text.
	 */
	void init()
	{
		m_sType = 0;
		m_sPosition = Helpers.eDataLabelPositionDefault;
		m_separator = null;
		setTextDirect(null, true);
	}

	/**
	 * An overload taking this type; it does not override Object.equals. Two null separators count
	 * as equal.
	 */
	public boolean equals(DataLabelStyleImpl test)
	{
		return test != null && m_sType == test.m_sType && m_sPosition == test.m_sPosition
				&& (m_separator == null ? test.m_separator == null : m_separator.equals(test.m_separator))
				&& equalsText(test);
	}

	public void setType(short sType)
	{
		m_sType = sType;
	}
}
