package com.f1j.ss;

import com.f1j.chart.PivotGraphSource;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

/**
 * The data of a pivot graph (data source type 1): the series, categories and titles are set on
 * it by the pivot range it shows and held by the data source adapter underneath, so they are
 * settable, unlike range data. It also tells the chart whether to show the field buttons.
 */
public class FcChartPivotData extends FcChartData implements PivotGraphSource
{
	boolean m_bHideFieldButtons;

	FcChartPivotData(FcChartImpl fcChart)
	{
		super(fcChart);
	}

	protected FcChartPivotData(FcChartPivotData src, CopyInfo info)
	{
		super(src, info);
	}

	public Mutable sharedNewInstance(CopyInfo info)
	{
		return new FcChartPivotData(this, info);
	}

	public void sharedCopy(Const src, CopyInfo info)
	{
		super.sharedCopy(src, info);
		m_bHideFieldButtons = ((FcChartPivotData) src).m_bHideFieldButtons;
	}

	public short getType()
	{
		return 1;
	}

	public boolean isHideFieldButtons()
	{
		return m_bHideFieldButtons;
	}

	/**
	 * The pivot graph's data stay as the pivot range set them.
	 */
	public void validateData()
	{
		m_bNeedsValidated = false;
	}
}
