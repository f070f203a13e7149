package com.f1j.chart;

import com.f1j.drawing.ShapeAnchor;

/**
 * The anchor of a shape drawn on a chart as the shape API hands it out: the rectangle of the
 * client anchor in the chart's model space (0 to 4000 across the inner area).
 */
public class ShapeAnchorImpl extends ShapeAnchor
{
	int m_iLeft;
	int m_iTop;
	int m_iRight;
	int m_iBottom;

	public ShapeAnchorImpl(ClientAnchorImpl ca)
	{
		m_iLeft = ca.left;
		m_iTop = ca.top;
		m_iRight = ca.right;
		m_iBottom = ca.bottom;
	}
}
