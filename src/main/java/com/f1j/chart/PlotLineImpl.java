package com.f1j.chart;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

/**
 * A line element of the plot: the series lines of a plot group, the drop and high-low lines of
 * stock options and the data label lines.
 */
public class PlotLineImpl extends LineImpl
{
	private PlotImpl m_plot;

	PlotLineImpl(PlotImpl plot)
	{
		m_plot = plot;
		// init runs after m_plot is set.
		init();
	}

	protected PlotLineImpl(PlotLineImpl src, CopyInfo info)
	{
		// m_plot is not taken from the source here; sharedCopy maps it.
		super(src, info);
	}

	public Mutable sharedNewInstance(CopyInfo info)
	{
		return new PlotLineImpl(this, info);
	}

	public void sharedCopy(Const src, CopyInfo info)
	{
		super.sharedCopy(src, info);
		// The copied line points at the copy of the source's plot, so it invalidates that plot
		// rather than the original.
		m_plot = (PlotImpl) Helpers.getDstCopy(((PlotLineImpl) src).m_plot, info);
	}

	ChartImpl getChart()
	{
		return m_plot.m_chart;
	}

	void invalidate()
	{
		m_plot.invalidate(false);
	}
}
