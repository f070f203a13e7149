package com.f1j.chart;

/**
 * The holder of the sub-formats (fill, line, marker, data label ...) of a chart format: it gives
 * them the palette and the chart they belong to.
 *
 * @see FormatImpl
 */
public interface FormatHolder extends com.f1j.drawing.FormatHolder
{
	/**
	 * Sub-formats built with this holder reach their chart through it.
	 */
	public ChartImpl getChart();
}
