package com.f1j.chart;

import com.f1j.util.CopyInfo;
import com.f1j.util.Obj;

/**
 * The text style of a chart label: the automatic text (made from the chart's data) or a text of
 * its own.
 */
public class StyleImpl extends Obj
{
	/**
	 * A null text always means automatic, so m_text is null exactly while m_bAutoText is true.
	 */
	private String m_text;
	private boolean m_bAutoText = true;

	public StyleImpl()
	{
	}

	protected StyleImpl(StyleImpl src, CopyInfo info)
	{
		super(src, info);
	}

	void copyText(StyleImpl src)
	{
		m_text = src.m_text;
		m_bAutoText = src.m_bAutoText;
	}

	boolean equalsText(StyleImpl test)
	{
		// Two null texts count as equal; the flag must match as well.
		return m_bAutoText == test.m_bAutoText && (m_text == null ? test.m_text == null : m_text.equals(test.m_text));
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
		setTextDirect(text, bAutoText);
	}

	/**
	 * Sets the text as read from a file, without telling anyone.
	 */
	void setTextDirect(String text, boolean bAutoText)
	{
		// Asking for a text of its own with a null text falls back to the automatic text.
		m_bAutoText = bAutoText || text == null;
		m_text = m_bAutoText ? null : text;
	}
}
