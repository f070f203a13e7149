package com.f1j.chart;

import com.f1j.util.F1Exception;

/**
 * The public view of a plot group; every call takes the chart lock.
 *
 * @see PlotGroupImpl.API
 */
public interface ChartGroup
{
	/**
	 * Setters declared with F1Exception can reject their argument. The boolean setters,
	 * setBopPopSplitValue, setBopPopTypeBar and setDisplayOrder declare none.
	 */
	public int getBarGapRatio();
	public int getBopPopGapRatio();
	public int getBopPopSizePercent();
	public int getBopPopSplitPercent();
	public int getBopPopSplitPosition();
	public short getBopPopSplitType();
	public double getBopPopSplitValue();
	public int getBubbleSize();
	public int[] getDisplayOrder();
	public int getDoughnutPercent();
	public int getStartAngle();
	public int getXGapRatio();
	public boolean isBopPopAutoSplit();
	/**
	 * Declares F1Exception on the index.
	 */
	public boolean isBopPopSplitCustom(int index) throws F1Exception;
	public boolean isBopPopTypeBar();
	public boolean isDropLinesVisible();
	public boolean isHighLowLinesVisible();
	public boolean isOpenCloseBarsVisible();
	public boolean isPercent();
	public boolean isPiesWeighted();
	public boolean isRadarCategoryLabelsVisible();
	public boolean isSeriesLinesVisible();
	public boolean isStacked();
	public boolean isVaryColors();
	public void setBarGapRatio(int ratio) throws F1Exception;
	public void setBopPopGapRatio(int ratio) throws F1Exception;
	public void setBopPopSizePercent(int percent) throws F1Exception;
	public void setBopPopSplitCustom(int index, boolean bSecondary) throws F1Exception;
	public void setBopPopSplitPercent(int percent) throws F1Exception;
	public void setBopPopSplitPosition(int position, boolean isLeftOrBottom) throws F1Exception;
	public void setBopPopSplitType(short type) throws F1Exception;
	public void setBopPopSplitValue(double dSplitValue);
	public void setBopPopTypeBar(boolean isBar);
	public void setBubbleSize(int size) throws F1Exception;
	public void setDisplayOrder(int[] indexes);
	public void setDoughnutPercent(int percent) throws F1Exception;
	public void setDropLinesVisible(boolean b);
	public void setHighLowLinesVisible(boolean b);
	public void setOpenCloseBarsVisible(boolean b);
	public void setPercent(boolean b);
	public void setPiesWeighted(boolean b);
	public void setSeriesLinesVisible(boolean b);
	public void setStacked(boolean b);
	public void setStartAngle(int startAngle) throws F1Exception;
	public void setRadarCategoryLabelsVisible(boolean b);
	public void setVaryColors(boolean b);
	public void setXGapRatio(int value) throws F1Exception;
	public boolean usesErrorBars(boolean isXValue);
	public boolean usesTrendLines();
	public boolean usesVaryColors();
}

