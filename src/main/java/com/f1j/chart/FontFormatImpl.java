package com.f1j.chart;

/**
 * The font part of a chart format.
 */
public class FontFormatImpl extends com.f1j.paint.FontFormatImpl implements FontFormat
{
	/**
	 * The holder gives the font format its palette and chart.
	 */
	public FontFormatImpl(FormatHolder holder)
	{
		super(holder);
	}
}
