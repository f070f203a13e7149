package com.f1j.chart;

import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

/**
 * The z (series, depth) axis of a 3-D chart; its scale has a position a series.
 */
public class ZAxisImpl extends AxisImpl
{
	ZAxisImpl(AxesImpl axes)
	{
		super(axes);
	}

	protected ZAxisImpl(ZAxisImpl src, CopyInfo info)
	{
		super(src, info);
	}

	public Mutable sharedNewInstance(CopyInfo info)
	{
		// There are no fields of its own, so the inherited sharedCopy copies all of its state.
		return new ZAxisImpl(this, info);
	}

	short getDefaultScaleType()
	{
		// Scale type 3 here, against 1 for the y axis. The type is reported as 2.
		return 3;
	}

	public short getType()
	{
		return 2;
	}
}
