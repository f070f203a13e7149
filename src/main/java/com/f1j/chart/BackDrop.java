package com.f1j.chart;

import com.f1j.util.F1Exception;

/**
 * The background of a chart element: its fill and border line, and its format.
 *
 * @see BackDropImpl
 */
public interface BackDrop
{
	public Fill getFill();

	public LineStyle getLineStyle();

	public Format getFormat();

	/**
	 * Implementations may throw F1Exception for a format they cannot take.
	 */
	public void setFormat(Format format) throws F1Exception;
}
