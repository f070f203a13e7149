package com.f1j.chart;

/**
 * A group of series in a plot that share one chart type and one pair of axes (the
 * primary or the secondary group), with the options of that type: gaps, overlap, hole size,
 * pie angles, bar shape, drop/series/high-low lines and up/down bars.
 *
 * @see PlotGroupImpl
 */
public interface PlotGroup
{
	/**
	 * Most getters here have a matching setter. The settings belong to this group only, not to the
	 * whole plot.
	 */
	public ChartGroup getAPI();
	public int getBarGapRatio();
	public int getBubbleSize();
	/**
	 * The BOPPOP members have the same names as the bar-of-pie and pie-of-pie settings of
	 * PieBopPopImpl: gap ratio, size percent, split percent, position and custom marks, and the
	 * bar type.
	 */
	public int getBOPPOPGapRatio();
	public int getBOPPOPSizePercent();
	public int getBOPPOPSplitPercent();
	public int getBOPPOPSplitPosition();
	public int[] getDisplayOrder();
	public int getDoughnutPercent();
	public int getFixedPieWidth();
	public float getOpacity();
	public int getPlottableSeriesCount();
	public int getStartAngle();
	public BackDrop getStockDownBars();
	public Line getSeriesLines();
	public Line getStockDropLines();
	public Line getStockHighLowLines();
	public BackDrop getStockUpBars();
	public short getType();
	public boolean doStack();
	public int getXGapRatio();
	public boolean isBOPPOPAutoSplit();
	public boolean isBOPPOPSplitCustom(int index);
	public boolean isBOPPOPTypeBar();
	public boolean isPercent();
	public boolean isPieWeighting();
	public boolean isRadarAxisLabels();
	public boolean isStacked();
	public boolean isStockOpenCloseBarsVisible();
	public boolean isVaryColors();
	public void setBarGapRatio(int ratio);
	public void setBOPPOPGapRatio(int ratio);
	public void setBOPPOPSizePercent(int percent);
	public void setBOPPOPSplitCustom(int index, boolean bSecondary);
	public void setBOPPOPSplitPercent(int percent);
	/**
	 * isLeftOrBottom follows the meaning given in PieBopPopImpl.setSplitPosition.
	 */
	public void setBOPPOPSplitPosition(int position, boolean isLeftOrBottom);
	public void setBOPPOPTypeBar(boolean isBar);
	public void setBubbleSize(int size);
	/**
	 * indexes sets the display order that getDisplayOrder gives back.
	 */
	public void setDisplayOrder(int[] indexes);
	public void setDoughnutPercent(int percent);
	public void setOpacity(float opacity);
	public void setPercent(boolean b);
	public void setPieWeighting(boolean b);
	public void setRadarAxisLabels(boolean b);
	public void setStacked(boolean b);
	public void setStartAngle(int startAngle);
	public void setStockOpenCloseBarsVisible(boolean b);
	public void setSurfaceFill(boolean b);
	public void setVaryColors(boolean b);
	public void setXGapRatio(int value);
}

