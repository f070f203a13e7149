package com.f1j.chart;

import com.f1j.paint.DC;

/**
 * The data label of a point of an axis plot (a marker, the end of a column): placed beside the
 * point by its position code, a small gap away.
 */
class PointLabelInfo extends DataLabelInfo
{
	PointLabelInfo(Painter painter, DataPointInfo dataPointInfo)
	{
		super(painter, dataPointInfo);
	}

	/**
	 * Places the label at the point (px, py).
	 *
	 * @param iOffset how far the point's mark reaches from the point (half a marker)
	 */
	void layout4Point(DC dc, int px, int py, int iOffset)
	{
		if (!isVisible())
			return;
		computeSize(dc);
		// The gap adds the mark's reach to one m_iX72 or m_iY72, so the label clears the mark.
		int iGapX = iOffset + m_painter.m_iX72;
		int iGapY = iOffset + m_painter.m_iY72;
		switch (getCurrentPosition())
		{
			case Helpers.eDataLabelPositionCenter:
				x = px - halfWidth();
				y = py - halfHeight();
				break;
			case Helpers.eDataLabelPositionAbove:
			// Outside is placed as above, and inside as below.
			case Helpers.eDataLabelPositionOutside:
				x = px - halfWidth();
				y = py - iGapY - height;
				break;
			case Helpers.eDataLabelPositionBelow:
			case Helpers.eDataLabelPositionInside:
				x = px - halfWidth();
				y = py + iGapY;
				break;
			case Helpers.eDataLabelPositionLeft:
				x = px - iGapX - width;
				y = py - halfHeight();
				break;
			default:
				// Right, and any other position code, puts the label to the right of the point.
				x = px + iGapX;
				y = py - halfHeight();
				break;
		}
		// The default location is the centre the label was just placed at. It is recorded before a
		// manual location replaces it.
		m_iDefaultX = midX();
		m_iDefaultY = midY();
		// An automatic location writes the new place to the model. A manual one takes its place
		// from the model instead.
		if (isAutoLocation())
			view2Model(false);
		else
			model2View();
		// The leader line is laid out from the final position, so it follows a moved label.
		layoutLine(px, py);
	}

	/**
	 * Places the label of a point of a radar: outside the point along its spoke from the centre
	 * (cx, cy), or on the point when centred.
	 */
	void layout4Polar(DC dc, int cx, int cy, int px, int py, double dAngle)
	{
		if (!isVisible())
			return;
		computeSize(dc);
		if (getCurrentPosition() == Helpers.eDataLabelPositionCenter)
		{
			x = px - halfWidth();
			y = py - halfHeight();
		}
		else
			PolarInfo.positionOutside(this, cx, cy, px, py, PolarInfo.getRadius(cx, cy, px, py), dAngle);
		m_iDefaultX = midX();
		m_iDefaultY = midY();
		if (isAutoLocation())
			view2Model(false);
		else
			model2View();
		layoutLine(px, py);
	}
}
