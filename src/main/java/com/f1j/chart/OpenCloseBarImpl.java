package com.f1j.chart;

import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

/**
 * The up or down bars of a stock chart (the bars between open and close).
 */
public class OpenCloseBarImpl extends BackDropImpl
{
	private boolean m_bUp;

	OpenCloseBarImpl(ChartImpl chart, boolean bUp)
	{
		super(chart);
		// Up or down is fixed at construction and carried over to copies.
		m_bUp = bUp;
	}

	protected OpenCloseBarImpl(OpenCloseBarImpl src, CopyInfo info)
	{
		super(src, info);
		m_bUp = src.m_bUp;
	}

	public Mutable sharedNewInstance(CopyInfo info)
	{
		return new OpenCloseBarImpl(this, info);
	}

	/**
	 * Up bars are white, down bars black.
	 */
	public int getAutoPaletteForeColorIndex()
	{
		return m_bUp ? 9 : 8;
	}
}
