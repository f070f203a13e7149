package com.f1j.chart;

/**
 * The font format of a chart element. Beside the common font properties a chart font can be
 * scaled automatically with the chart.
 */
public interface FontFormat extends com.f1j.paint.FontFormat
{
	/**
	 * Whether the font size follows the size of the chart.
	 */
	public static final FontFormat.EProperty eAutoScale = new FontFormat.EProperty();
}
