package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Rectangle;

/**
 * A series of a doughnut chart: one ring of the doughnut. All series share the tile of the plot;
 * the hole takes the doughnut percent of the diameter and the series divide the rest into rings
 * from the outside in, in their layout order. A point is the part of the ring over its share of
 * the circle.
 */
class DoughnutSeriesInfo extends PieSeriesInfo
{
	DoughnutSeriesInfo(Painter painter)
	{
		super(painter);
	}

	public boolean checkType(Series series)
	{
		return series.getType() == 7;
	}

	public void layout(DC dc)
	{
		PieSeriesInfoDelegate delegate = getPieDelegate();
		delegate.sizeLabels(dc);
		getPiePlotInfoDelegate().getTile(delegate, dc);
		layoutRing(dc);
	}

	private void layoutRing(DC dc)
	{
		PieSeriesInfoDelegate delegate = getPieDelegate();
		Rectangle rect = delegate.m_rect;
		// There is at least one ring, so the ring width never divides by zero; a negative layout
		// index counts as the outer ring.
		int nRings = Math.max(1, getPlotInfo().getSize());
		int iRing = Math.max(0, getLayoutIndex());
		int iRadius = rect.width / 2;
		int iHole = iRadius * getPlot().getDoughnutPercent() / 100;
		double dRingWidth = (iRadius - iHole) / (double) nRings;
		// Example: width 200, doughnut 50 %, 2 rings give radius 100, hole 50 and ring width 25,
		// so ring 0 runs from 100 to 75 and ring 1 from 75 to 50. Both edges round the same way,
		// so neighbouring rings meet.
		int iOuter = iRadius - (int) (iRing * dRingWidth + 0.5);
		int iInner = iRadius - (int) ((iRing + 1) * dRingWidth + 0.5);
		int cx = rect.midX(), cy = rect.midY();
		delegate.m_centerX = cx;
		delegate.m_centerY = cy;
		delegate.m_majorAxis = delegate.m_minorAxis = iOuter;
		double dTotal = delegate.m_dAbsoluteSeriesYValueTotal;
		double dStart = getStartAngleForLayout();
		PlotValues plotValues = getPlotValues(true);
		for (int i = 0, n = getSize(); i < n; i++)
		{
			// A zero total gives every point the whole circle.
			double dSpan = dTotal > 0 ? 360 * (Math.abs(plotValues.getValue(i).getYValue()) / dTotal) : 360.0;
			PieSlice slice = getPieSlice(i);
			ring(slice, cx, cy, iOuter, iInner, dStart, dSpan);
			getPiePointLabelInfo(i).layout4Doughnut(dc, slice);
			dStart += dSpan;
		}
	}

	/**
	 * The part of the ring from the start angle over the span: the outer arc forward, then the
	 * inner arc back.
	 */
	private static void ring(PieSlice slice, int cx, int cy, int iOuter, int iInner, double dStart, double dSpan)
	{
		slice.npoints = 0;
		slice.m_rect.setBounds(cx - iOuter, cy - iOuter, 2 * iOuter, 2 * iOuter);
		slice.m_dStartAngle = dStart;
		slice.m_dAngle = dSpan;
		// One step per 5 degrees, at least one: a 90 degree span gives 18 steps, so 19 points on
		// each arc.
		int nSteps = Math.max(1, (int) Math.ceil(Math.abs(dSpan) / 5.0));
		for (int i = 0; i <= nSteps; i++)
		{
			double a = dStart + dSpan * i / nSteps;
			slice.addPoint((int) Math.round(cx + PolarInfo.getAdjacent(iOuter, a)),
					(int) Math.round(cy + PolarInfo.getOpposite(iOuter, a)));
		}
		for (int i = nSteps; i >= 0; i--)
		{
			double a = dStart + dSpan * i / nSteps;
			slice.addPoint((int) Math.round(cx + PolarInfo.getAdjacent(iInner, a)),
					(int) Math.round(cy + PolarInfo.getOpposite(iInner, a)));
		}
	}

	public void draw(DC dc)
	{
		for (int i = 0, n = getSize(); i < n; i++)
		{
			DataPoint point = getDataPoint(i);
			dc.setPen(point.getBackDrop().getLineStyle());
			selectBrush(dc, point);
			Painter.translateAndFillPolygon(dc, getPieSlice(i));
		}
	}

	public boolean isDataPointSelectionDraggable()
	{
		return false;
	}
}
