package com.f1j.chart;

import com.f1j.util.Array;
import com.f1j.util.Shared;
import com.f1j.util.Value;

/**
 * The source of the data of a chart: its series, their names and data point values (dimension
 * 0 the y value, 1 the x value, 2 the size value), the category labels of the axes and the
 * texts of the titles.
 *
 * @see DataSourceAdapter
 */
public interface DataSource extends Shared
{
	/**
	 * Brings the data up to date before the chart reads them.
	 */
	public void validateData();

	public void clear();

	public int getSeriesCount();

	public void setSeriesCount(int iCount);

	public void deleteSeries(int iSeries);

	public int getDataPointCount(int iSeries);

	public void setDataPointCount(int iSeries, int iCount);

	/**
	 * valueDimIndex 0 is the y value, 1 the x value and 2 the size; DataSourceAdapter returns null
	 * for any index out of range.
	 */
	public Value getDataPointValue(int iSeries, int pointIndex, int valueDimIndex);

	/**
	 * DataSourceAdapter adds missing series and points first.
	 */
	public void setDataPointValue(int iSeries, int pointIndex, int valueDimIndex, Value value);

	public Value getSeriesNameValue(int iSeries);

	public void setSeriesNameValue(int iSeries, Value value);

	/**
	 * DataSourceAdapter answers true for any series it holds.
	 */
	public boolean isDataSeriesVisible(int iSeries);

	/**
	 * Fills findCatValIds with the label values of an axis, an array of values for each label
	 * level, and returns it.
	 */
	public Array getAxisScaleValues(short iAxisGroup, int iAxis, Array findCatValIds);

	public void setAxisScaleValue(short iAxisGroup, int iAxis, int iLevel, int iIndex, Value value);

	public Value getAxisTitleValue(short iAxisGroup, int iAxis);

	public void setAxisTitleValue(short iAxisGroup, int iAxis, Value value);

	public void deleteAxisTitle(short iAxisGroup, int iAxis);

	public Value getTitleValue();

	public void setTitleValue(Value value);

	public void deleteTitle();

	/**
	 * @return whether the values may be set through the chart
	 */
	public boolean isDataSettable();
}
