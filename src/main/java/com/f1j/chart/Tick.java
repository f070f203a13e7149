package com.f1j.chart;

import com.f1j.util.F1Exception;

/**
 * The major or minor tick marks of an axis: their style and, for the major ticks, where the tick
 * labels are placed.
 *
 * @see TickImpl
 */
public interface Tick
{
	public short getStyle();

	/**
	 * In TickImpl, a style or label position outside 0 to 3 throws a bad-argument F1Exception.
	 */
	public void setStyle(short style) throws F1Exception;

	public short getLabelPosition();

	public void setLabelPosition(short position) throws F1Exception;

	public boolean isVisible();
}
