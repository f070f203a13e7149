package com.f1j.chart;

import com.f1j.paint.Rectangle;

/**
 * Converts rectangles given in the coordinates of a chart's model (as its locations are kept)
 * into pixels, points or twips.
 */
public class CoordinateSystem
{
	private ChartImpl m_chart;

	/**
	 * Made for one chart; every conversion goes to that chart.
	 */
	CoordinateSystem(ChartImpl chart)
	{
		m_chart = chart;
	}

	public void modelToPixels(Rectangle src, Rectangle dst)
	{
		m_chart.modelCoordinatesToPixels(src, dst);
	}

	public void modelToPoints(Rectangle src, Rectangle dst)
	{
		m_chart.modelCoordinatesToPoints(src, dst);
	}

	public void modelToTwips(Rectangle src, Rectangle dst)
	{
		m_chart.modelCoordinatesToTwips(src, dst);
	}
}
