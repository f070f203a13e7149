package com.f1j.chart;

import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

/**
 * The walls or the floor of a 3-D plot.
 */
public class WallImpl extends BackDropImpl
{
	WallImpl(ChartImpl chart)
	{
		super(chart);
	}

	protected WallImpl(WallImpl src, CopyInfo info)
	{
		super(src, info);
	}

	public Mutable sharedNewInstance(CopyInfo info)
	{
		// Copies made through CopyInfo stay walls.
		return new WallImpl(this, info);
	}
}
