package com.f1j.chart;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Obj;

/**
 * What a data label shows and where: the type (a combination of the data label flags, 0 for no
 * label), the position code, the separator between the parts and, instead of the automatic text,
 * a text of its own.
 */
public class DataLabelStyleImpl extends Obj
{
	public short m_sType;
	public short m_sPosition;
	public String m_separator;
	private String m_text;
	private boolean m_bAutoText;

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
		m_text = src.m_text;
		m_bAutoText = src.m_bAutoText;
	}

	/**
	 * No label, default position and separator, automatic text.
	 */
	void init()
	{
		m_sType = 0;
		m_sPosition = Helpers.eDataLabelPositionDefault;
		m_separator = null;
		m_text = null;
		m_bAutoText = true;
	}

	public boolean equals(DataLabelStyleImpl test)
	{
		return test != null && m_sType == test.m_sType && m_sPosition == test.m_sPosition
				&& (m_separator == null ? test.m_separator == null : m_separator.equals(test.m_separator))
				&& m_bAutoText == test.m_bAutoText
				&& (m_text == null ? test.m_text == null : m_text.equals(test.m_text));
	}

	public void setType(short sType)
	{
		m_sType = sType;
	}

	/**
	 * @return the text of its own, null while the text is automatic
	 */
	public String getText()
	{
		return m_bAutoText ? null : m_text;
	}

	public boolean isAutoText()
	{
		return m_bAutoText;
	}

	/**
	 * Sets a text of its own, or with bAutoText goes back to the automatic text.
	 */
	public void setText(String text, boolean bAutoText)
	{
		m_bAutoText = bAutoText || text == null;
		m_text = m_bAutoText ? null : text;
	}
}
