package com.f1j.chart;

import com.f1j.util.Array;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Mutable;
import com.f1j.util.Value;

/**
 * The scale of a category axis: one position a data point, labelled with the category values of
 * the data source (in one or more levels), or with the category numbers where it has none. The
 * value axis crosses between two categories or on a category.
 */
public class CategoryScaleImpl extends SeriesScaleImpl
{
	public boolean m_bCrossBetween;

	CategoryScaleImpl(AxisImpl axis)
	{
		super(axis);
	}

	protected CategoryScaleImpl(CategoryScaleImpl scale, CopyInfo copyInfo)
	{
		super(scale, copyInfo);
	}

	public Mutable newInstance(CopyInfo copyInfo)
	{
		return new CategoryScaleImpl(this, copyInfo);
	}

	public void copy(Const copyObj, CopyInfo copyInfo)
	{
		m_bCrossBetween = ((CategoryScaleImpl) copyObj).m_bCrossBetween;
		super.copy(copyObj, copyInfo);
	}

	void init()
	{
		super.init();
		// A new category scale puts the value axis between the categories.
		m_bCrossBetween = true;
		m_dIntersection = Helpers.kDefaultScaleCatIntersection;
	}

	/**
	 * Takes the settings a category and a time scale share from another category scale.
	 */
	void init(CategoryScaleImpl src)
	{
		// Only the settings both scale kinds share are taken; the source's levels and data are not
		// copied.
		m_bCrossMin = src.m_bCrossMin;
		m_bCrossMax = src.m_bCrossMax;
		m_bAutoIntersection = src.m_bAutoIntersection;
		m_bReverseOrder = src.m_bReverseOrder;
		m_dIntersection = src.m_dIntersection;
		m_iLabelFrequency = src.m_iLabelFrequency;
		m_iTickFrequency = src.m_iTickFrequency;
		m_bAutoLabelFrequency = src.m_bAutoLabelFrequency;
		m_bCrossBetween = src.m_bCrossBetween;
	}

	public short getType()
	{
		return 0;
	}

	/**
	 * The value axis crosses between the categories where the chart type allows it.
	 */
	public boolean doCrossBetween()
	{
		// Where the chart type has no cross-between setting, this is always true, whatever the
		// flag says.
		return m_bCrossBetween || !getChart().usesCrossBetween();
	}

	public void setCrossBetween(boolean bCrossBetween) throws F1Exception
	{
		if (m_bCrossBetween != bCrossBetween)
		{
			m_bCrossBetween = bCrossBetween;
			// Invalidates only on a real change, and without resizing.
			invalidate(false);
		}
	}

	/**
	 * The labels are the category values of the data source, a level a row of values.
	 */
	void updateData()
	{
		DataSource source = getDataSource();
		// Without a data source there are no levels at all.
		Array values = source == null ? new Array(Array.class)
				: source.getAxisScaleValues(getAxisType(), getAxisIndex(), new Array(Array.class));
		int nLevels = values.getSize();
		// At least one level is kept, so an empty source still has a main level to label.
		setBaseLevelCount(Math.max(1, nLevels));
		Array levels = getLabelLevelsArray();
		for (int i = 0; i < nLevels; i++)
		{
			Array src = (Array) values.getObject(i);
			Array level = (Array) levels.getObject(i);
			// A null row gives an empty level.
			int nValues = src == null ? 0 : src.getSize();
			assureValueCount(level, nValues);
			for (int j = 0; j < nValues; j++)
				level.setObject(j, src.getObject(j));
		}
		// With no levels the main level is set to hold no values.
		if (nLevels == 0)
			assureValueCount(getMainLevel(), 0);
	}

	/**
	 * No categories lie past the plotted data points; the chart sizes the category labels from
	 * the widest series plus this count (ChartImpl.getCategoryDisplayValueCount).
	 */
	public int getExtendedValueCount()
	{
		return 0;
	}

	/**
	 * The scale spans all the data points, also those without a category label.
	 */
	int getPositionCount()
	{
		// Labels may be fewer than data points: 3 labels and 5 points give 5 positions, and the
		// last 2 are numbered.
		return Math.max(getValueCount(), getChart().getMaxDataPointCount());
	}

	/**
	 * A category without a label is labelled with its number.
	 */
	FormatBuffer baseValueToBuffer(int iLevel, int iIndex, FormatBuffer formatBuffer)
	{
		Value value = getLevelValue(iLevel, iIndex);
		// Only the first level falls back to the category number; other levels keep the base
		// behaviour.
		if (value == null && iLevel == 0)
			return getChart().valueToBuffer(getChart().getDefaultValue(iIndex), null, formatBuffer);
		return super.baseValueToBuffer(iLevel, iIndex, formatBuffer);
	}
}
