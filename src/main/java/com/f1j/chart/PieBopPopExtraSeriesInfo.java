package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Rectangle;
import com.f1j.paint.Rgn;

/**
 * The second plot of a pie of pie or bar of pie chart: the points the split moved out of the main
 * pie, drawn as a smaller pie or as a stacked bar right of the main pie. The gap and the size
 * follow the plot group (gap ratio and size percent of the main pie's diameter; a bar takes half
 * the width of a pie of the same size).
 */
class PieBopPopExtraSeriesInfo extends PieSeriesInfo
{
	private final PieBopPopSeriesInfo m_mainSeriesInfo;

	PieBopPopExtraSeriesInfo(Painter painter, PieBopPopSeriesInfo mainSeriesInfo)
	{
		super(painter, false);
		m_mainSeriesInfo = mainSeriesInfo;
	}

	public void getSelectionRgn(Rgn rgn, boolean bOnlyGraphic)
	{
		getSelectionRgn(rgn);
	}

	/** Places the second plot beside the main pie and lays its points out. */
	public void layout(DC dc)
	{
		PieSeriesInfoDelegate delegate = getPieDelegate();
		Rectangle mainRect = m_mainSeriesInfo.getPieDelegate().m_rect;
		PlotGroupImpl plotGroup = getPlotGroup();
		boolean bBar = isBarOfPie();
		int iDiameter = mainRect.width;
		// The divisor is 200 for a pie and 400 for a bar. For a diameter of 400 and a gap ratio of
		// 100, the gap is 200 for a pie and 100 for a bar.
		int iGap = iDiameter * plotGroup.getBOPPOPGapRatio() / (bBar ? 400 : 200);
		// For example, 75 percent of 400 gives a height of 300, and a bar is then 150 wide.
		int iHeight = iDiameter * plotGroup.getBOPPOPSizePercent() / 100;
		int iWidth = bBar ? iHeight / 2 : iHeight;
		Rectangle rect = delegate.m_rect;
		// The second plot is centred vertically on the main pie.
		rect.setBounds(mainRect.right() + iGap, mainRect.midY() - iHeight / 2, iWidth, iHeight);
		// Labels are sized before the points are laid out.
		delegate.sizeLabels(dc);
		if (bBar)
			layoutBar(dc);
		else
			layoutSlices(dc, false);
	}

	/**
	 * The points stacked from the bottom of the bar, each as high as its share of the total;
	 * the labels go right of the bar.
	 */
	private void layoutBar(DC dc)
	{
		Rectangle rect = getPieDelegate().m_rect;
		double dTotal = getPieDelegate().m_dAbsoluteSeriesYValueTotal;
		int iBottom = rect.bottom();
		double dSum = 0.0;
		for (int i = 0, n = getSize(); i < n; i++)
		{
			double dValue = Math.abs(getDataPoint(i).getYValueAbsolute());
			// Each top is rounded from the running sum, so rounding errors do not add up. For a
			// height of 100 and values 1, 1, 1, the tops are 33, 67 and 100 above the bottom. A
			// zero total makes every slice zero high at the bottom.
			int iTop = rect.bottom() - (dTotal > 0 ? (int) (rect.height * (dSum + dValue) / dTotal + 0.5) : 0);
			dSum += dValue;
			PieSlice slice = getPieSlice(i);
			// The polygon is emptied before its four corners are added.
			slice.npoints = 0;
			slice.addPoint(rect.x, iBottom);
			slice.addPoint(rect.right(), iBottom);
			slice.addPoint(rect.right(), iTop);
			slice.addPoint(rect.x, iTop);
			slice.m_rect.setBounds(rect.x, iTop, rect.width, iBottom - iTop);
			// A bar segment has no angles.
			slice.m_dStartAngle = 0.0;
			slice.m_dAngle = 0.0;
			getPiePointLabelInfo(i).layout4BarOfPie(dc, slice.m_rect, 0.0);
			// The next slice starts where this one ends.
			iBottom = iTop;
		}
	}
}
