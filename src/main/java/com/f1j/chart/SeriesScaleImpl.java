package com.f1j.chart;

import com.f1j.util.Array;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;
import com.f1j.util.ObjConst;
import com.f1j.util.Value;

/**
 * The scale of a series (depth) axis: one position a series, labelled with the series names.
 * Labels and tick marks can be shown on every n-th position only.
 */
public class SeriesScaleImpl extends ScaleImpl
{
	public int m_iLabelFrequency;
	public int m_iTickFrequency;
	public boolean m_bAutoLabelFrequency;

	SeriesScaleImpl(AxisImpl axis)
	{
		super(axis);
	}

	protected SeriesScaleImpl(SeriesScaleImpl scale, CopyInfo copyInfo)
	{
		super(scale, copyInfo);
	}

	public Mutable newInstance(CopyInfo copyInfo)
	{
		return new SeriesScaleImpl(this, copyInfo);
	}

	public void copy(Const copyObj, CopyInfo copyInfo)
	{
		SeriesScaleImpl src = (SeriesScaleImpl) copyObj;
		m_iLabelFrequency = src.m_iLabelFrequency;
		m_iTickFrequency = src.m_iTickFrequency;
		m_bAutoLabelFrequency = src.m_bAutoLabelFrequency;
		super.copy(copyObj, copyInfo);
	}

	void init()
	{
		super.init();
		m_iLabelFrequency = Helpers.kDefaultCategoryFrequency;
		m_iTickFrequency = Helpers.kDefaultCategoryFrequency;
		m_bAutoLabelFrequency = true;
	}

	public short getType()
	{
		return 3;
	}

	/**
	 * The series sit between the tick marks.
	 */
	public boolean doCrossBetween()
	{
		return true;
	}

	/**
	 * The labels are the names of the series.
	 */
	void updateData()
	{
		PlotImpl plot = getPlot();
		DataSource source = getDataSource();
		setBaseLevelCount(1);
		Array level = getMainLevel();
		int nSeries = plot.getSeriesCount();
		assureValueCount(level, nSeries);
		for (int i = 0; i < nSeries; i++)
		{
			Value name = source == null ? null : source.getSeriesNameValue(plot.getSeriesImpl(i).getIndex());
			level.setObject(i, name);
		}
	}

	private static boolean checkFrequency(int frequency)
	{
		return frequency >= Helpers.kCategoryFrequencyMin && frequency <= Helpers.kCategoryFrequencyMax;
	}

	public int getLabelFrequency() throws F1Exception
	{
		return m_iLabelFrequency;
	}

	public boolean isAutoLabelFrequency() throws F1Exception
	{
		return m_bAutoLabelFrequency;
	}

	public void setLabelFrequency(int frequency) throws F1Exception
	{
		if (!checkFrequency(frequency))
			ObjConst.throwF1BadArgument();
		m_iLabelFrequency = frequency;
		m_bAutoLabelFrequency = false;
		invalidate(false);
	}

	/**
	 * Sets the label frequency, or with isAuto lets the layout choose it.
	 */
	public void setLabelFrequency(int frequency, boolean isAuto) throws F1Exception
	{
		if (isAuto)
		{
			m_bAutoLabelFrequency = true;
			invalidate(false);
		}
		else
			setLabelFrequency(frequency);
	}

	public int getTickFrequency() throws F1Exception
	{
		return m_iTickFrequency;
	}

	public void setTickFrequency(int frequency) throws F1Exception
	{
		if (!checkFrequency(frequency))
			ObjConst.throwF1BadArgument();
		m_iTickFrequency = frequency;
		invalidate(false);
	}

	/**
	 * @return the number of positions (categories or series) on the scale
	 */
	int getPositionCount()
	{
		return getExtendedValueCount();
	}

	public int getLabelCountForLayout()
	{
		int nPositions = getPositionCount();
		return (nPositions + m_iLabelFrequency - 1) / m_iLabelFrequency;
	}

	public int getLabelIndexFromLayoutIndex(int layoutIndex)
	{
		return layoutIndex * m_iLabelFrequency;
	}

	/**
	 * Tick marks are set between the positions (one more than the positions) or on them; minor
	 * tick marks fall on every position.
	 */
	public int getTickCountForLayout(boolean major)
	{
		int nTicks = getPositionCount() + (doCrossBetween() ? 1 : 0);
		if (!major)
			return nTicks;
		return nTicks == 0 ? 0 : (nTicks - 1) / m_iTickFrequency + 1;
	}

	public int getTickIndexFromLayoutIndex(int layoutIndex, boolean major)
	{
		return major ? layoutIndex * m_iTickFrequency : layoutIndex;
	}
}
