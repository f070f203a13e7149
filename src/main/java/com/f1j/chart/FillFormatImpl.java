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

	/**
	 * Puts the fill of the format into a chart fill.
	 */
	void get(Fill fill)
	{
		// Visibility is tested first, so a hidden automatic fill becomes none. Solid, or no
		// pattern, gives type 1.
		if (!isVisible())
			fill.setNone();
		else if (isAuto())
			fill.setAuto();
		else
			fill.set(isSolid() || getPattern() == null ? (short) 1 : getPattern().getValue(), getForeColorIndex(), getBackColorIndex());
	}
}
