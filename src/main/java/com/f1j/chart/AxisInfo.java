package com.f1j.chart;

/**
 * Base of the axes of a flat axis plot: an axis maps the values of its scale onto positions along
 * its line on the device.
 */
abstract class AxisInfo extends AxisInfoBase
{
	AxisInfo(Painter painter)
	{
		super(painter);
	}

	/**
	 * The device position (x for a horizontal axis, y for a vertical one) of the value.
	 *
	 * @param bClip whether a value off the scale is placed at the nearer end of the axis
	 */
	public abstract int getPointOfValue(double dValue, boolean bClip);
}
