package com.f1j.chart;

import com.f1j.util.F1Exception;

/**
 * The data label of a series or of a data point.
 *
 * @see DataLabelImpl
 */
public interface DataLabel
{
	/**
	 * @return the style (text and what is shown) of the label, shared with the series when the
	 *         point has none of its own
	 */
	public DataLabelStyleImpl getStyle();

	/**
	 * @return the style of the label itself, created when the label has none yet
	 */
	public DataLabelStyleImpl createStyle();

	/**
	 * getStyle may return the series' style, so change a point's own label through createStyle.
	 */
	public Format getFormat();

	public void setFormat(Format format) throws F1Exception;

	/**
	 * @return the type of the series the label belongs to
	 */
	public short getSeriesType();
}
