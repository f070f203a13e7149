package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Polygon;
import com.f1j.paint.Rectangle;
import com.f1j.paint.Rgn;
import com.f1j.util.Array;

/**
 * Lays out and paints a column or bar series of a flat axis plot: one rectangle per plotted
 * point, from the point's base (the stacked values below it, else 0) to its value. The clustered
 * series of a group share a category's division, with the group's gap ratio left between the
 * clusters; stacked series take the whole cluster width.
 */
class BarSeriesInfo extends AxisSeriesInfo
{
	private final Array m_bars = new Array(Rectangle.class);

	BarSeriesInfo(Painter painter)
	{
		super(painter);
	}

	public boolean checkType(Series series)
	{
		short s = series.getType();
		return s == 0 || s == 4;
	}

	public DataPointInfo createDataPointInfo()
	{
		return new BarDataPointInfo(this);
	}

	public void init(Series series)
	{
		super.init(series);
		// One rectangle per point, resized on each init.
		Painter.initRects(m_bars, getSize());
	}

	Rectangle getRect(int i)
	{
		return (Rectangle) m_bars.getObject(i);
	}

	public void layout(DC dc)
	{
		AxisInfo xAxisInfo = getXAxisInfo();
		AxisInfo yAxisInfo = getYAxisInfo();
		PlotGroupImpl plotGroup = getPlotGroup();
		PlotValues plotValues = getPlotValues();
		boolean bStacked = plotGroup.doStack();
		// Stacked bars fill the whole cluster; clustered bars take one slot per plottable series,
		// at least 1, so the division below never uses 0 bars.
		int nBars = bStacked ? 1 : Math.max(1, plotGroup.getPlottableSeriesCount());
		// A negative index puts the bar in the first slot.
		int iBar = bStacked ? 0 : Math.max(0, m_series.getPlottablePlotGroupIndex());
		// the gap ratio is a percent of one bar's width
		double dGap = plotGroup.getXGapRatio() / 100.0;
		boolean bHorizontalX = !xAxisInfo.m_bVertical;
		for (int i = 0; i < getSize(); i++)
		{
			PlotValue plotValue = plotValues.getValue(i);
			double dX = plotValue.getXValue();
			// the category's division: from half way to the one before to half way to the next
			int nStart = xAxisInfo.getPointOfValue(dX - 0.5, false);
			int nEnd = xAxisInfo.getPointOfValue(dX + 0.5, false);
			double dDivision = nEnd - nStart;
			// With a 100 pixel division, 3 bars and a 50 percent gap, each bar is 100 / 3.5, about
			// 28.6 pixels.
			double dBar = dDivision / (nBars + dGap);
			// The unused gap is split on both sides: (100 - 85.7) / 2 is about 7.1, so the second
			// bar starts near 35.7.
			double dFrom = nStart + (dDivision - dBar * nBars) / 2 + iBar * dBar;
			int nFrom = (int) Math.round(dFrom);
			int nTo = (int) Math.round(dFrom + dBar);
			// The extra value is the bar's base.
			int nBase = yAxisInfo.getPointOfValue(plotValue.getExtraValue(), true);
			int nValue = yAxisInfo.getPointOfValue(plotValue.getYValue(), true);
			Rectangle rect = getRect(i);
			// min and abs keep the size non-negative whichever way the axes run.
			if (bHorizontalX)
				rect.setBounds(Math.min(nFrom, nTo), Math.min(nBase, nValue), Math.abs(nTo - nFrom), Math.abs(nValue - nBase));
			else
				rect.setBounds(Math.min(nBase, nValue), Math.min(nFrom, nTo), Math.abs(nValue - nBase), Math.abs(nTo - nFrom));
			BarDataPointInfo pointInfo = (BarDataPointInfo) getPointInfo(i);
			// A larger device y (downwards) on a vertical value axis, or a smaller x on a
			// horizontal one, means the bar runs the other way.
			pointInfo.m_bReverseLayout = bHorizontalX ? nValue > nBase : nValue < nBase;
			int nMid = (nFrom + nTo) / 2;
			// The label sits at the bar's centre across it and at its value end along it.
			getPointLabelInfo(i).layout4Point(dc, bHorizontalX ? nMid : nValue, bHorizontalX ? nValue : nMid, 0);
		}
	}

	public void draw(DC dc)
	{
		for (int i = 0; i < getSize(); i++)
		{
			DataPoint dataPoint = getDataPoint(i);
			selectBrush(dc, dataPoint);
			selectPen(dc, dataPoint);
			dc.rectangle(getRect(i));
		}
	}

	public void add2PlotPaintRect(Rectangle paintRect)
	{
		super.add2PlotPaintRect(paintRect);
		for (int i = 0; i < getSize(); i++)
			paintRect.add(getRect(i));
	}

	void checkGUISelection(SelectionInfo selectionInfo)
	{
		for (int i = 0; i < getSize(); i++)
			if (getRect(i).contains(selectionInfo.m_x, selectionInfo.m_y))
			{
				compareGUISelection(selectionInfo, getPointInfo(i));
				// Only the first hit counts, so where bars overlap the earlier point is selected.
				break;
			}
	}

	public Polygon getImageMapPolygon(int i)
	{
		return getRect(i).createPolygon();
	}

	public void getSelectionRgn(Rgn rgn)
	{
		SelectionInfo.getSelRgn4RectsCenter(rgn, m_bars);
	}

	public void getSelectionRgn4DataPoint(Rgn rgn, int i)
	{
		SelectionInfo.getSelRgn4RectCenter(rgn, getRect(i));
	}
}
