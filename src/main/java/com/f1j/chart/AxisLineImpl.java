package com.f1j.chart;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Mutable;
import com.f1j.util.Value;

/**
 * A line drawn across the plot at a value of an axis (as a target line), with an entry of its
 * own in the legend. It is drawn behind the data points unless it is set in front of them.
 */
public class AxisLineImpl extends LineImpl
{
	public LegendItemAxisLineImpl m_legendItem;
	private AxisImpl m_axis;
	private Value m_value;
	private String m_strName;
	private boolean m_bBehindPoints;

	AxisLineImpl(AxisImpl axis)
	{
		m_axis = axis;
		m_legendItem = new LegendItemAxisLineImpl(this);
		init();
	}

	/**
	 * The copy constructor sets none of the fields here; sharedCopy fills them.
	 */
	protected AxisLineImpl(AxisLineImpl src, CopyInfo info)
	{
		super(src, info);
	}

	public Mutable sharedNewInstance(CopyInfo info)
	{
		return new AxisLineImpl(this, info);
	}

	public void sharedCopy(Const c, CopyInfo info)
	{
		AxisLineImpl src = (AxisLineImpl) c;
		super.sharedCopy(c, info);
		m_axis = (AxisImpl) Helpers.getDstCopy(src.m_axis, info);
		m_value = src.m_value;
		m_strName = src.m_strName;
		m_bBehindPoints = src.m_bBehindPoints;
		// The copy gets a legend item of its own, bound to it; only the visibility is taken from
		// the source's item.
		m_legendItem = new LegendItemAxisLineImpl(this);
		m_legendItem.m_bVisible = src.m_legendItem.m_bVisible;
	}

	/**
	 * An automatic line behind the points, at no value yet.
	 */
	void init()
	{
		super.init();
		m_bBehindPoints = true;
		m_value = null;
		m_strName = null;
	}

	ChartImpl getChart()
	{
		return m_axis.getChart();
	}

	void invalidate()
	{
		m_axis.invalidate(false);
	}

	LegendImpl getLegend()
	{
		return getChart().m_legend;
	}

	public boolean isBehindPoints()
	{
		return m_bBehindPoints;
	}

	public void setBehindPoints(boolean bBehindPoints)
	{
		m_bBehindPoints = bBehindPoints;
		invalidate();
	}

	/**
	 * Sets the name the legend shows for the line.
	 */
	public void setName(String name)
	{
		m_strName = name;
		// The name shows only in the legend, so the legend items are refreshed rather than the
		// axis.
		getLegend().invalidateItems();
	}

	public void setValue(Value value)
	{
		m_value = value;
		invalidate();
	}

	/**
	 * @return the value the line is drawn at, 0 while it has no number
	 */
	public double getPlotValue()
	{
		// A null value or one that is not a number puts the line at 0.
		return m_value == null || m_value.m_eType != Value.eNumber ? 0.0 : m_value.getNumber();
	}

	FormatBuffer getLegendBuffer(FormatBuffer buffer)
	{
		// With no name the buffer is left empty.
		buffer.clear();
		if (m_strName != null)
			buffer.append(m_strName);
		return buffer;
	}
}
