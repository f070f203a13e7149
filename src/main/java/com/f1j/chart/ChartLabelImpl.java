package com.f1j.chart;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

/**
 * The label of the chart area: its background and the font every other label of the chart
 * starts from.
 */
public class ChartLabelImpl extends LabelImpl
{
	ChartLabelImpl(ChartImpl chart)
	{
		super(chart);
	}

	protected ChartLabelImpl(ChartLabelImpl source, CopyInfo info)
	{
		super(source, info);
	}

	public Mutable sharedNewInstance(CopyInfo info)
	{
		return new ChartLabelImpl(this, info);
	}

	public void sharedCopy(Const c, CopyInfo info)
	{
		super.sharedCopy(c, info);
	}

	/**
	 * The chart label is the top of the label tree.
	 */
	LabelImpl getParentLabel()
	{
		return null;
	}

	void invalidate()
	{
		m_chart.invalidate(false);
	}
}
