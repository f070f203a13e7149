package com.f1j.chart;

import com.f1j.util.Array;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;
import com.f1j.util.Value;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

/**
 * A data source that holds its data itself: the series with their names and data point values,
 * the label values of the axes and the title texts. It is the base of the data sources of the
 * spreadsheet, which override what they take from elsewhere.
 */
public class DataSourceAdapter extends SharedObj implements DataSource
{
	/**
	 * The number of values of a data point: y, x and size.
	 */
	private static final int kValueDims = 3;

	private ModelSource m_modelSource;
	/**
	 * SeriesData in series index order; the index of a series is its place here.
	 */
	private Vector m_series = new Vector();
	/**
	 * Keyed by axisKey. Each value is an Array of label levels, and each level an Array of Value;
	 * levels never set stay null.
	 */
	private HashMap m_axisScaleValues = new HashMap();
	private HashMap m_axisTitleValues = new HashMap();
	private Value m_titleValue;

	/**
	 * The name and the values (an array of kValueDims values a point) of a series.
	 */
	private static class SeriesData
	{
		Value m_name;
		Vector m_points = new Vector();
	}

	public DataSourceAdapter(ModelSource modelSource)
	{
		m_modelSource = modelSource;
	}

	// Copy constructor
	protected DataSourceAdapter(DataSourceAdapter src, CopyInfo copyInfo)
	{
		super(src, copyInfo);
	}

	public Mutable sharedNewInstance(CopyInfo copyInfo)
	{
		return new DataSourceAdapter(this, copyInfo);
	}

	public void sharedCopy(Const mutableSrc, CopyInfo copyInfo)
	{
		DataSourceAdapter src = (DataSourceAdapter) mutableSrc;
		m_modelSource = (ModelSource) com.f1j.util.Helpers.getDstCopy(src.m_modelSource, copyInfo);
		// Emptied first, so data already held do not mix with the copied ones.
		clearData();
		for (int i = 0; i < src.m_series.size(); i++)
		{
			SeriesData srcData = (SeriesData) src.m_series.elementAt(i);
			SeriesData data = new SeriesData();
			data.m_name = copyValue(srcData.m_name);
			for (int j = 0; j < srcData.m_points.size(); j++)
			{
				Value[] srcValues = (Value[]) srcData.m_points.elementAt(j);
				Value[] values = new Value[kValueDims];
				for (int k = 0; k < kValueDims; k++)
					values[k] = copyValue(srcValues[k]);
				data.m_points.addElement(values);
			}
			m_series.addElement(data);
		}
		for (Iterator it = src.m_axisScaleValues.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			Array srcLevels = (Array) entry.getValue();
			Array levels = new Array(Array.class);
			levels.setSize(srcLevels.getSize());
			for (int i = 0; i < srcLevels.getSize(); i++)
			{
				Array srcLevel = (Array) srcLevels.getObject(i);
				// A level never set stays null in the copy too.
				if (srcLevel == null)
					continue;
				Array level = new Array(Value.class);
				level.setSize(srcLevel.getSize());
				for (int j = 0; j < srcLevel.getSize(); j++)
					level.setObject(j, copyValue((Value) srcLevel.getObject(j)));
				levels.setObject(i, level);
			}
			m_axisScaleValues.put(entry.getKey(), levels);
		}
		for (Iterator it = src.m_axisTitleValues.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			m_axisTitleValues.put(entry.getKey(), copyValue((Value) entry.getValue()));
		}
		m_titleValue = copyValue(src.m_titleValue);
	}

	private static Value copyValue(Value src)
	{
		if (src == null)
			return null;
		Value value = new Value();
		value.copy(src);
		return value;
	}

	private static Integer axisKey(short iAxisGroup, int iAxis)
	{
		// The group goes in the high 16 bits and the axis in the low ones: group 1, axis 2 gives
		// 0x10002. Only the low 16 bits of iAxis count.
		return new Integer((iAxisGroup << 16) | (iAxis & 0xffff));
	}

	/**
	 * The data held here are always current.
	 */
	public void validateData()
	{
	}

	public void clear()
	{
		clearData();
	}

	private void clearData()
	{
		m_series.removeAllElements();
		m_axisScaleValues.clear();
		m_axisTitleValues.clear();
		m_titleValue = null;
	}

	public int getSeriesCount()
	{
		return m_series.size();
	}

	/**
	 * Adds empty series or drops the last ones.
	 */
	public void setSeriesCount(int iCount)
	{
		// A negative count leaves no series.
		while (m_series.size() > iCount)
			m_series.removeElementAt(m_series.size() - 1);
		while (m_series.size() < iCount)
			m_series.addElement(new SeriesData());
	}

	public void deleteSeries(int iSeries)
	{
		// Indexes out of range are ignored; the later series move down one index.
		if (iSeries >= 0 && iSeries < m_series.size())
			m_series.removeElementAt(iSeries);
	}

	/**
	 * The data of the series, the series up to it added first: the chart's plot adds its series
	 * by index (a chart read from XML) and sets their data after.
	 */
	private SeriesData makeSeriesData(int iSeries)
	{
		// A negative index, or one at or over kMaxSeries, makes nothing and gives null, so the
		// setters drop the call.
		if (iSeries >= m_series.size() && iSeries < Helpers.kMaxSeries)
			setSeriesCount(iSeries + 1);
		return getSeriesData(iSeries);
	}

	private SeriesData getSeriesData(int iSeries)
	{
		return (iSeries >= 0 && iSeries < m_series.size()) ? (SeriesData) m_series.elementAt(iSeries) : null;
	}

	public int getDataPointCount(int iSeries)
	{
		SeriesData data = getSeriesData(iSeries);
		return data == null ? 0 : data.m_points.size();
	}

	/**
	 * Adds empty data points to a series or drops its last ones.
	 */
	public void setDataPointCount(int iSeries, int iCount)
	{
		SeriesData data = makeSeriesData(iSeries);
		if (data == null)
			return;
		while (data.m_points.size() > iCount)
			data.m_points.removeElementAt(data.m_points.size() - 1);
		while (data.m_points.size() < iCount)
			data.m_points.addElement(new Value[kValueDims]);
	}

	public Value getDataPointValue(int iSeries, int pointIndex, int valueDimIndex)
	{
		SeriesData data = getSeriesData(iSeries);
		// Null for any index out of range, and for a value never set.
		if (data == null || pointIndex < 0 || pointIndex >= data.m_points.size() || valueDimIndex < 0
				|| valueDimIndex >= kValueDims)
			return null;
		return ((Value[]) data.m_points.elementAt(pointIndex))[valueDimIndex];
	}

	public void setDataPointValue(int iSeries, int pointIndex, int valueDimIndex, Value value)
	{
		SeriesData data = makeSeriesData(iSeries);
		if (data == null || pointIndex < 0 || valueDimIndex < 0 || valueDimIndex >= kValueDims)
			return;
		// This grows the series: point 5 of an empty series makes points 0 to 5, with their values
		// null.
		if (pointIndex >= data.m_points.size())
			setDataPointCount(iSeries, pointIndex + 1);
		((Value[]) data.m_points.elementAt(pointIndex))[valueDimIndex] = value;
	}

	public Value getSeriesNameValue(int iSeries)
	{
		SeriesData data = getSeriesData(iSeries);
		return data == null ? null : data.m_name;
	}

	public void setSeriesNameValue(int iSeries, Value value)
	{
		SeriesData data = makeSeriesData(iSeries);
		if (data != null)
			data.m_name = value;
	}

	public boolean isDataSeriesVisible(int iSeries)
	{
		// Any series held here counts as visible; its data are not looked at.
		return getSeriesData(iSeries) != null;
	}

	/**
	 * Sets every y value to a random number between dMin and dMax (sample data).
	 */
	public void randomData(double dMin, double dMax)
	{
		Random random = new Random();
		for (int i = 0; i < m_series.size(); i++)
		{
			SeriesData data = (SeriesData) m_series.elementAt(i);
			for (int j = 0; j < data.m_points.size(); j++)
			{
				// Only the y value (dimension 0) changes; the x and size values stay.
				Value value = new Value();
				// nextDouble is in [0, 1), so the values fall in [dMin, dMax).
				value.setValue(dMin + random.nextDouble() * (dMax - dMin));
				((Value[]) data.m_points.elementAt(j))[0] = value;
			}
		}
	}

	private Array getLevels(short iAxisGroup, int iAxis, boolean bCreate)
	{
		Integer key = axisKey(iAxisGroup, iAxis);
		Array levels = (Array) m_axisScaleValues.get(key);
		// A read passes bCreate false, so it adds no entry.
		if (levels == null && bCreate)
		{
			levels = new Array(Array.class);
			m_axisScaleValues.put(key, levels);
		}
		return levels;
	}

	private Array getLevel(short iAxisGroup, int iAxis, int iLevel)
	{
		Array levels = getLevels(iAxisGroup, iAxis, true);
		// Levels added to reach iLevel stay null until they are set.
		if (iLevel >= levels.getSize())
			levels.setSize(iLevel + 1);
		Array level = (Array) levels.getObject(iLevel);
		if (level == null)
		{
			level = new Array(Value.class);
			levels.setObject(iLevel, level);
		}
		return level;
	}

	public Array getAxisScaleValues(short iAxisGroup, int iAxis, Array findCatValIds)
	{
		Array levels = getLevels(iAxisGroup, iAxis, false);
		int nLevels = levels == null ? 0 : levels.getSize();
		// The array passed in is resized to the number of levels, to 0 when the axis has none.
		findCatValIds.setSize(nLevels);
		for (int i = 0; i < nLevels; i++)
			findCatValIds.setObject(i, levels.getObject(i));
		return findCatValIds;
	}

	/**
	 * Sets the number of labels of the first label level of an axis.
	 */
	public void setAxisScaleValueCount(short iAxisGroup, int iAxis, int iCount)
	{
		// Only level 0; the other levels keep their size.
		getLevel(iAxisGroup, iAxis, 0).setSize(iCount);
	}

	public void setAxisScaleValue(short iAxisGroup, int iAxis, int iLevel, int iIndex, Value value)
	{
		Array level = getLevel(iAxisGroup, iAxis, iLevel);
		// Growing leaves the labels in between null.
		if (iIndex >= level.getSize())
			level.setSize(iIndex + 1);
		level.setObject(iIndex, value);
	}

	public Value getAxisTitleValue(short iAxisGroup, int iAxis)
	{
		return (Value) m_axisTitleValues.get(axisKey(iAxisGroup, iAxis));
	}

	public void setAxisTitleValue(short iAxisGroup, int iAxis, Value value)
	{
		m_axisTitleValues.put(axisKey(iAxisGroup, iAxis), value);
	}

	public void deleteAxisTitle(short iAxisGroup, int iAxis)
	{
		m_axisTitleValues.remove(axisKey(iAxisGroup, iAxis));
	}

	public Value getTitleValue()
	{
		return m_titleValue;
	}

	public void setTitleValue(Value value)
	{
		m_titleValue = value;
	}

	public void deleteTitle()
	{
		m_titleValue = null;
	}

	public boolean isDataSettable()
	{
		return true;
	}
}
