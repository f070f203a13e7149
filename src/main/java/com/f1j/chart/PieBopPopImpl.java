package com.f1j.chart;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;

/**
 * The bar-of-pie / pie-of-pie settings of a plot group. The points of the (first) series that go
 * to the second plot are marked as secondary values of the series' data points; updateData marks
 * them by the split type, a custom split keeps the marks the user set.
 */
public class PieBopPopImpl extends BopPopProperties
{
	private PlotGroupImpl m_plotGroup;

	PieBopPopImpl(PlotGroupImpl plotGroup)
	{
		m_plotGroup = plotGroup;
	}

	/**
	 * The plot group is not taken from the source here; copy points m_plotGroup at the copied plot
	 * group.
	 */
	protected PieBopPopImpl(PieBopPopImpl src, CopyInfo info)
	{
		super(src, info);
	}

	public void copy(Const c, CopyInfo info)
	{
		super.copy(c, info);
		m_plotGroup = (PlotGroupImpl) Helpers.getDstCopy(((PieBopPopImpl) c).m_plotGroup, info);
	}

	private SeriesImpl getSeries()
	{
		// Only the first series carries the split marks. With no series this is null, and the
		// setters then just store the value.
		return m_plotGroup.getSeriesCount() == 0 ? null : m_plotGroup.getSeriesImpl(0);
	}

	private void invalidate()
	{
		m_plotGroup.invalidate(false);
	}

	public boolean isAutoSplit()
	{
		return m_bAutoSplit;
	}

	public short getSplitType()
	{
		return m_sSplitType;
	}

	public void setSplitType(short type)
	{
		// Setting any split by hand turns the automatic split off.
		m_bAutoSplit = false;
		m_sSplitType = type;
		updateData();
		invalidate();
	}

	public int getSplitPosition()
	{
		return m_iSplitPosition;
	}

	/**
	 * @param isLeftOrBottom whether the position counts the points of the second plot (else the
	 *                       points staying in the first)
	 */
	public void setSplitPosition(int position, boolean isLeftOrBottom)
	{
		SeriesImpl series = getSeries();
		// When the position counts the points that stay in the first plot, it is turned into a
		// count for the second plot. With 8 points and position 3, 5 points go to the second plot.
		// A position above the count gives 0.
		if (!isLeftOrBottom && series != null)
			position = Math.max(0, series.getDataPointCount() - position);
		m_bAutoSplit = false;
		m_iSplitPosition = position;
		updateData();
		invalidate();
	}

	public double getSplitValue()
	{
		return m_dSplitValue;
	}

	public void setSplitValue(double value)
	{
		m_bAutoSplit = false;
		m_dSplitValue = value;
		updateData();
		invalidate();
	}

	public int getSplitPercent()
	{
		return m_iSplitPercent;
	}

	public void setSplitPercent(int percent)
	{
		m_bAutoSplit = false;
		m_iSplitPercent = percent;
		updateData();
		invalidate();
	}

	public int getSizePercent()
	{
		return m_iSizePercent;
	}

	public void setSizePercent(int percent)
	{
		m_iSizePercent = percent;
		invalidate();
	}

	public int getGapRatio()
	{
		return m_iGapRatio;
	}

	public void setGapRatio(int ratio)
	{
		m_iGapRatio = ratio;
		invalidate();
	}

	public boolean isBarOfPie()
	{
		return m_bBarOfPie;
	}

	public void setBarOfPie(boolean bBarOfPie)
	{
		m_bBarOfPie = bBarOfPie;
		invalidate();
	}

	/**
	 * @return whether the point goes to the second plot
	 */
	public boolean isSplitCustom(int index)
	{
		SeriesImpl series = getSeries();
		return series != null && index >= 0 && index < series.getDataPointCount()
				&& series.getDataPointImpl(index).m_bSecondaryValue;
	}

	/**
	 * Moves a point to the second plot or back; the split becomes custom.
	 */
	public void setSplitCustom(int index, boolean bSecondary)
	{
		SeriesImpl series = getSeries();
		if (series == null || index < 0 || index >= series.getDataPointCount())
			return;
		m_bAutoSplit = false;
		// Type 3 is the custom split, which updateData leaves alone.
		m_sSplitType = 3;
		series.getDataPointImpl(index).m_bSecondaryValue = bSecondary;
		invalidate();
	}

	/**
	 * Marks the points of the second plot by the split type.
	 */
	void updateData()
	{
		SeriesImpl series = getSeries();
		// A custom split keeps the marks set by setSplitCustom.
		if (series == null || m_sSplitType == 3)
			return;
		int count = series.getDataPointCount();
		double dTotal = 0.0;
		// The percent split needs the total of the absolute values before any point is tested.
		if (m_sSplitType == 2)
			for (int i = 0; i < count; i++)
				dTotal += Math.abs(series.getDataPointImpl(i).getYValue());
		for (int i = 0; i < count; i++)
		{
			DataPointImpl point = series.getDataPointImpl(i);
			double dValue = point.getYValue();
			boolean bSecondary;
			switch (m_sSplitType)
			{
			case 1:
				bSecondary = dValue < m_dSplitValue;
				break;
			case 2:
				// Values 50, 30, 15 and 5 give a total of 100, so a split percent of 10 marks only
				// the 5. A zero total marks no point.
				bSecondary = dTotal > 0 && Math.abs(dValue) * 100.0 / dTotal < m_iSplitPercent;
				break;
			default:
				// With 6 points and position 2, points 4 and 5 go to the second plot. Position 0
				// marks none, and a position of count or more marks all.
				bSecondary = i >= count - m_iSplitPosition;
				break;
			}
			point.m_bSecondaryValue = bSecondary;
		}
	}
}
