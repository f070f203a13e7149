package com.f1j.chart;

/**
 * The delegate of a category axis (and of the series axis of a 3D chart): where the categories
 * lie between the ticks the labels stay within the axis; where they lie on the ticks the end
 * labels reach half their size past the ends.
 */
public class CategoryAxisInfoDelegate extends AxisInfoDelegate
{
	public CategoryAxisInfoDelegate(AxisInfoBase axisInfo)
	{
		super(axisInfo);
	}

	public int adjustInsetsForHorizontal(int nInset)
	{
		// Between the ticks the labels fit inside the axis and need no inset. On the ticks the end
		// labels reach half their size past the ends.
		return m_axisInfo.m_bCrossBetween ? 0 : nInset / 2;
	}

	public int adjustInsetsForVertical(int nInset)
	{
		return m_axisInfo.m_bCrossBetween ? 0 : nInset / 2;
	}

	public String getSelectedTip()
	{
		int iRsc;
		// Type 2 gets the series axis tip, a time scale gets the time axis tip, and any other axis
		// gets the category tip.
		if (m_axisInfo.m_axis.getType() == 2)
			iRsc = Resources.rscSeriesAxis;
		else if (m_axisInfo.m_scale instanceof TimeScaleImpl)
			iRsc = Resources.rscTimeAxis;
		else
			iRsc = Resources.rscCategoryAxis;
		return m_axisInfo.m_painter.getRscString(iRsc);
	}
}
