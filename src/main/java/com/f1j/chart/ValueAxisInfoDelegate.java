package com.f1j.chart;

import com.f1j.paint.DC;

/**
 * The delegate of a value axis: the labels sit on the ticks, so the first and the last reach
 * half their size past the ends of the axis.
 */
public class ValueAxisInfoDelegate extends AxisInfoDelegate
{
	public ValueAxisInfoDelegate(AxisInfoBase axisInfo)
	{
		super(axisInfo);
	}

	/** The scale takes its minimum, maximum and units from the data where they are automatic. */
	public void initScale(DC dc)
	{
		// The automatic minimum, maximum and units are brought up to date before the base class
		// uses the scale.
		if (m_axisInfo.m_scale instanceof ValueScaleImpl)
			((ValueScaleImpl) m_axisInfo.m_scale).validate();
		super.initScale(dc);
	}

	public int adjustInsetsForHorizontal(int nInset)
	{
		// Integer halving: an inset of 41 gives 20.
		return nInset / 2;
	}

	public int adjustInsetsForVertical(int nInset)
	{
		return nInset / 2;
	}

	public String getSelectedTip()
	{
		return m_axisInfo.m_painter.getRscString(Resources.rscValueAxis);
	}
}
