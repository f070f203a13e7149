package com.f1j.chart;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

/**
 * The label of the plot area: its background and the font of the axis labels and titles.
 */
public class PlotLabelImpl extends LabelImpl
{
	PlotLabelImpl(ChartImpl chart)
	{
		super(chart);
	}

	protected PlotLabelImpl(PlotLabelImpl source, CopyInfo info)
	{
		super(source, info);
	}

	public Mutable sharedNewInstance(CopyInfo info)
	{
		// A copy stays a PlotLabelImpl, so it still takes the chart label as its parent.
		return new PlotLabelImpl(this, info);
	}

	public void sharedCopy(Const c, CopyInfo info)
	{
		super.sharedCopy(c, info);
	}

	/**
	 * The plot font follows the chart font.
	 */
	LabelImpl getParentLabel()
	{
		return m_chart.m_label;
	}

	void invalidate()
	{
		// A change to the label invalidates the plot, since the plot's axis labels and titles use
		// this font.
		m_chart.m_plot.invalidate(false);
	}
}
