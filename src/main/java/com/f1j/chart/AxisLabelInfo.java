package com.f1j.chart;

import com.f1j.paint.Rectangle;

/**
 * One laid-out label of an axis: its text and the rectangle the text takes.
 */
class AxisLabelInfo extends Rectangle
{
	/**
	 * Starts empty, so a label that was never laid out holds no null text.
	 */
	String m_text = "";

	AxisLabelInfo()
	{
	}
}
