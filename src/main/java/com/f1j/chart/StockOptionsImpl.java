package com.f1j.chart;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;

/**
 * The stock chart options of a plot group: drop lines, high-low lines and the up and down
 * (open-close) bars.
 */
public class StockOptionsImpl extends SharedObj
{
	public PlotLineImpl m_dropLines;
	public PlotLineImpl m_highLowLines;
	public OpenCloseBarImpl m_upBars;
	public OpenCloseBarImpl m_downBars;
	public boolean m_bOpenCloseBarsVisible;

	StockOptionsImpl(PlotGroupImpl plotGroup)
	{
		PlotImpl plot = plotGroup.getPlot();
		m_dropLines = new PlotLineImpl(plot);
		m_highLowLines = new PlotLineImpl(plot);
		m_upBars = new OpenCloseBarImpl(plot.m_chart, true);
		m_downBars = new OpenCloseBarImpl(plot.m_chart, false);
		init();
	}

	protected StockOptionsImpl(StockOptionsImpl src, CopyInfo info)
	{
		super(src, info);
	}

	public Mutable sharedNewInstance(CopyInfo info)
	{
		return new StockOptionsImpl(this, info);
	}

	public void sharedCopy(Const c, CopyInfo info)
	{
		StockOptionsImpl src = (StockOptionsImpl) c;
		m_dropLines = Helpers.clone(src.m_dropLines, info);
		m_highLowLines = Helpers.clone(src.m_highLowLines, info);
		m_upBars = Helpers.clone(src.m_upBars, info);
		m_downBars = Helpers.clone(src.m_downBars, info);
		m_bOpenCloseBarsVisible = src.m_bOpenCloseBarsVisible;
	}

	/**
	 * No drop lines, no high-low lines and no bars; the bars are automatic once shown.
	 */
	void init()
	{
		m_dropLines.init();
		m_dropLines.m_line.setNone();
		m_highLowLines.init();
		m_highLowLines.m_line.setNone();
		m_upBars.init(false);
		m_downBars.init(false);
		m_bOpenCloseBarsVisible = false;
	}

	/**
	 * @return whether any stock option is shown
	 */
	boolean isStockOptions()
	{
		return m_dropLines.isVisible() || m_highLowLines.isVisible() || m_bOpenCloseBarsVisible;
	}

	boolean isOpenCloseBarsVisible()
	{
		return m_bOpenCloseBarsVisible;
	}

	void setOpenCloseBarsVisible(boolean bVisible)
	{
		m_bOpenCloseBarsVisible = bVisible;
	}
}
