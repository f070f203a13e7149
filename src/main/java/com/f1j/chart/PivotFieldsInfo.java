package com.f1j.chart;

import com.f1j.paint.Rectangle;

/**
 * The room of a row of pivot field buttons on a pivot chart (the buttons themselves are drawn
 * over the chart by its host): one button high and at least one button wide.
 */
class PivotFieldsInfo extends Rectangle
{
	PivotFieldsInfo()
	{
	}

	/** Takes the size of a button: a quarter inch high, an inch wide (in device units). */
	void size(Painter painter)
	{
		// The row is four m_iX360 wide and one m_iY360 high.
		width = 4 * painter.m_iX360;
		height = painter.m_iY360;
	}
}
