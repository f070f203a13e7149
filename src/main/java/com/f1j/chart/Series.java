package com.f1j.chart;

import com.f1j.util.F1Exception;

/**
 * A data series of a chart: its type, axes group, data points, trend lines, error bars
 * and bar/pie shape options.
 *
 * @see SeriesImpl
 */
public interface Series
{
	public short getType();
	public int getDataPointCount();
	public DataPoint getDataPoint(int n);
	public int getTrendLineCount();
	public TrendLine getTrendLine(int n);
	public int getYAxisIndex();
	public boolean checkType(short type);
	public void setType(short sType);
	public PlotGroup getPlotGroup();
	public boolean isBarAsLine();
	public boolean isCylinder();
	public String getName();
	public int getIndex();
	public int addTrendLine() throws F1Exception;
	public int getNumSides();
	public int getTopRatio();
	public String[] getDataPointNames();
	public Format getFormat() throws F1Exception;
	public int getDisplayOrder();
	public boolean isInvertNegative();
	public void removeTrendLine(int iIndex) throws F1Exception;
	public void setNumSides(int iNumSides);
	public void setTopRatio(int iTopRatio);
	public void setInvertNegative(boolean bInvert);
	public void setBarAsLine(boolean bBarAsLine);
	public void setFormat(com.f1j.chart.Format f) throws F1Exception;
	public void setDisplayOrder(int iOrder) throws F1Exception;
	public void setYAxisIndex(int iIndex) throws F1Exception;
	public ErrorBar getErrorBarsFromType(short sType) throws F1Exception;
	public DataLabel getDataLabel();
}
