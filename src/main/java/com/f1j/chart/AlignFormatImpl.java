package com.f1j.chart;

/**
 * The alignment part of a chart format.
 */
public class AlignFormatImpl extends com.f1j.paint.AlignFormatImpl implements AlignFormat
{
	public AlignFormatImpl(FormatHolder holder)
	{
		// The holder is the chart format this alignment part belongs to.
		super(holder);
	}
}
