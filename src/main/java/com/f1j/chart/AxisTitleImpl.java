package com.f1j.chart;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Value;

/**
 * The title of an axis; its text is the axis title of the data source.
 */
public class AxisTitleImpl extends TitleImpl
{
	AxisImpl m_axis;

	AxisTitleImpl(AxisImpl axis)
	{
		super(axis.getChart());
		m_axis = axis;
	}

	/**
	 * The copy constructor leaves m_axis unset; sharedCopy fills it.
	 */
	protected AxisTitleImpl(AxisTitleImpl source, CopyInfo info)
	{
		super(source, info);
	}

	public Mutable sharedNewInstance(CopyInfo info)
	{
		return new AxisTitleImpl(this, info);
	}

	public void sharedCopy(Const c, CopyInfo info)
	{
		// The axis is mapped to its copy before the base copy runs.
		m_axis = (AxisImpl) Helpers.getDstCopy(((AxisTitleImpl) c).m_axis, info);
		super.sharedCopy(c, info);
	}

	/**
	 * Axis titles follow the plot font.
	 */
	LabelImpl getParentLabel()
	{
		return m_chart.m_plot.m_label;
	}

	Value getTextValue()
	{
		DataSource source = getDataSource();
		// With no data source the title has no text.
		return source == null ? null : source.getAxisTitleValue(m_axis.getType(), m_axis.getIndex());
	}

	public void delete()
	{
		DataSource source = getDataSource();
		if (source != null)
			source.deleteAxisTitle(m_axis.getType(), m_axis.getIndex());
		// The data is updated even when there is no data source.
		updateData();
	}
}
