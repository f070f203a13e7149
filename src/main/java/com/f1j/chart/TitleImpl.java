package com.f1j.chart;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Mutable;
import com.f1j.util.Value;

/**
 * The title of a chart. Its text comes from the data source; a title is shown while it has a
 * text, and deleting it removes the text.
 */
public class TitleImpl extends LabelImpl implements Title
{
	TitleImpl(ChartImpl chart)
	{
		super(chart);
	}

	protected TitleImpl(TitleImpl source, CopyInfo info)
	{
		super(source, info);
	}

	public Mutable sharedNewInstance(CopyInfo info)
	{
		return new TitleImpl(this, info);
	}

	public void sharedCopy(Const c, CopyInfo info)
	{
		super.sharedCopy(c, info);
	}

	/**
	 * The title font follows the chart font.
	 */
	LabelImpl getParentLabel()
	{
		return m_chart.m_label;
	}

	/**
	 * @return the text value of the title in the data source
	 */
	Value getTextValue()
	{
		DataSource source = getDataSource();
		return source == null ? null : source.getTitleValue();
	}

	/**
	 * @return the text of the title, null when it has none
	 */
	public String getText()
	{
		Value value = getTextValue();
		if (value == null)
			return null;
		// The text is taken from the chart's shared global buffer, so a later format into that
		// buffer does not change the returned string.
		String text = m_chart.valueToBuffer(value, null, m_chart.getGlobalBuffer()).toString();
		// An empty formatted text counts as no title, so isVisible is false for it.
		return text.length() == 0 ? null : text;
	}

	public boolean isVisible()
	{
		return getText() != null;
	}

	public FormatBuffer valueToBuffer(FormatBuffer buf)
	{
		return m_chart.valueToBuffer(getTextValue(), null, buf);
	}

	public void delete()
	{
		DataSource source = getDataSource();
		if (source != null)
			source.deleteTitle();
		// The change notice is sent even when there is no data source.
		updateData();
	}

	/**
	 * The text of the data source changed: the chart is laid out again.
	 */
	void updateData()
	{
		// Data changes and invalidation send the same change notice.
		m_chart.fireTitleChanged(1536);
	}

	void invalidate()
	{
		m_chart.fireTitleChanged(1536);
	}
}
