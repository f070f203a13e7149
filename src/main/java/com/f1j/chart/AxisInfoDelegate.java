package com.f1j.chart;

import com.f1j.paint.DC;

/**
 * What differs between the kinds of axis while an axis is laid out: how its scale is prepared,
 * how far its end labels reach past the ends of the axis, and its name in tips.
 */
public abstract class AxisInfoDelegate
{
	/**
	 * A delegate serves one axis for its whole life.
	 */
	protected final AxisInfoBase m_axisInfo;

	protected AxisInfoDelegate(AxisInfoBase axisInfo)
	{
		m_axisInfo = axisInfo;
	}

	/**
	 * Prepares the scale before the labels are laid out, then sizes the grid, tick and label
	 * arrays of the axis to it; the labels' font is selected.
	 */
	public void initScale(DC dc)
	{
		// This base does not prepare the scale itself; grid and ticks are sized before the labels.
		m_axisInfo.initGridAndTicks();
		m_axisInfo.initLabels();
	}

	/**
	 * How far the labels of a horizontal axis reach past its ends, given the widths of the
	 * labels stacked over all label levels.
	 */
	public abstract int adjustInsetsForHorizontal(int nInset);

	/** The same along a vertical axis, given the stacked heights. */
	public abstract int adjustInsetsForVertical(int nInset);

	public abstract String getSelectedTip();
}
