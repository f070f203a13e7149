package com.f1j.chart;

/**
 * The fill part of a chart format; fills of charts support the same patterns, gradients and
 * textures as the fills of shapes.
 */
public class FillFormatImpl extends com.f1j.drawing.FillFormatImpl implements FillFormat
{
	public FillFormatImpl(FormatHolder holder)
	{
		super(holder);
	}
}
