package com.f1j.chart;

import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

/**
 * The x (category) axis of an axes group; scatter and bubble charts give it a value scale.
 */
public class XAxisImpl extends AxisImpl
{
	XAxisImpl(AxesImpl axes)
	{
		super(axes);
	}

	protected XAxisImpl(XAxisImpl src, CopyInfo info)
	{
		super(src, info);
	}

	public Mutable sharedNewInstance(CopyInfo info)
	{
		// Returning the subclass keeps a copy an x axis.
		return new XAxisImpl(this, info);
	}

	short getDefaultScaleType()
	{
		return 0;
	}

	public short getType()
	{
		return 0;
	}

	public boolean isVertical()
	{
		// A bar chart is drawn sideways, so its category axis stands vertical.
		return getChart().isBar();
	}
}
