package com.f1j.chart;

import com.f1j.util.ValueFormat;

/**
 * The number part of a chart format: the value format and whether it is linked to the data
 * source.
 */
public class NumberFormatImpl extends com.f1j.util.NumberFormatImpl implements NumberFormat
{
	private boolean m_bLinked;

	public NumberFormatImpl(FormatHolder holder)
	{
		super(holder);
	}

	public void init()
	{
		super.init();
		m_bLinked = false;
	}

	public boolean isLinkedToDataSource()
	{
		return m_bLinked;
	}

	public void setLinkedToDataSource(boolean bLinked)
	{
		m_bLinked = bLinked;
		// The property is marked defined for false as well, so unlinking is written too.
		setDefineProp(eLinked, true);
	}

	/**
	 * A linked format that no longer matches the value format of the data source is unlinked.
	 */
	void checkLinked(ValueFormat format)
	{
		// Only a linked, defined format is checked. A null source format keeps the link.
		if (m_bLinked && isDefineProp(eFormat) && format != null && !format.equals(getValueFormatObject()))
			setLinkedToDataSource(false);
	}
}
