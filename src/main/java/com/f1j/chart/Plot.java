package com.f1j.chart;

import com.f1j.util.Array;
import com.f1j.util.F1Exception;

/**
 * The plot area of a chart: its plot groups and series, axes, walls and floor, 3-D view
 * and the options of the primary plot group.
 *
 * @see PlotImpl
 */
public interface Plot
{
	public int getYAxisCount();
	public int getSeriesCount();
	public Series getSeries(int i);
	public int getExplosionForLayout();
	public Axis getZAxis(int iSeries);
	public Axis getXAxis(int iSeries);
	public Axis getYAxis(int iSeries);
	public Series getSeriesFromID(int id);
	public boolean do3Dimensional();
	public BackDrop getFloor();
	public BackDrop getWalls();
	public PlotGroup getPrimaryPlotGroup();
	public Array getSeriesArray();
	public void setAxesCountExtended(int nAnum, boolean bUpdateRequested);
	public AxesImpl getAxesImpl(int i);
	public XAxisImpl getXAxisImpl(int iSeries);
	public int getExplosion();
	public short getEmptyValuesType();
	public boolean isAnyExploded();
	public int getBarGapRatio();
	public int getXGapRatio();
	public int getBubbleSize();
	public Line getDataLabelLines();
	public int getDoughnutPercent();
	public PlotGroup getFirstStockPlotGroup();
	/**
	 * The plot area reports this format as its selected format.
	 */
	public Format getFormat();
	public PlotGroup getFirstPlotGroup();
	public String[] getSeriesNames();
	public int getStartAngle();
	public boolean is3Dimensional();
	public boolean isPieWeighting();
	public boolean isStacked();
	public boolean isVaryColors();
	public boolean isPercent();
	public void set3Dimensional(boolean b, boolean bRepaint);
	public void setBarGapRatio(int nRatio);
	public void setXGapRatio(int nRatio);
	public void setBubbleSize(int nRatio);
	public void setDoughnutPercent(int n);
	public Array getStockPlotGroups();
	public void setPercent(boolean b);
	public void setPieWeighting(boolean b);
	public void setEmptyValuesType(short sType);
	/**
	 * PlotInfo.setSelectedFormat passes the format of a selected plot area to this method. Any
	 * F1Exception therefore reaches whoever set the selected format.
	 */
	public void setFormat(Format format) throws F1Exception;
	public void setStacked(boolean b);
	public void setExplosion(int n);
	/**
	 * bReorderSeries is passed through as given.
	 */
	public Array getPlotGroups(boolean bReorderSeries);
	public void setStartAngle(int n);
	public void setVaryColors(boolean b);
	public void unexplode();
	public Threed getThreed();
}
