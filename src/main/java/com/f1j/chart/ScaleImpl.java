package com.f1j.chart;

import com.f1j.util.Array;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.DoubleArray;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Obj;
import com.f1j.util.ObjConst;
import com.f1j.util.Value;
import com.f1j.util.ValueFormat;

/**
 * Base of the scales of an axis (category 0, value 1, time 2, series 3). It keeps where the other
 * axis crosses, whether the order is reversed, and the values the axis labels show: one array of
 * values a label level, level 0 the main level. The settings one kind of scale does not have
 * throw from the API.
 */
public abstract class ScaleImpl extends Obj implements Scale
{
	public AxisImpl m_axis;
	public boolean m_bCrossMin;
	/**
	 * setCrossMax(true) clears m_bCrossMin, so the axis never crosses at both ends through the
	 * API.
	 */
	public boolean m_bCrossMax;
	public boolean m_bAutoIntersection;
	public boolean m_bReverseOrder;
	public double m_dIntersection;
	/**
	 * One Array of Value per label level, level 0 the main one; setBaseLevelCount fills the null
	 * slots.
	 */
	private Array m_levels = new Array(Array.class);

	ScaleImpl(AxisImpl axis)
	{
		m_axis = axis;
	}

	protected ScaleImpl(ScaleImpl scale, CopyInfo copyInfo)
	{
		super(scale, copyInfo);
	}

	/**
	 * The axis is mapped to the copy's axis; the label values are rebuilt from the data.
	 */
	public void copy(Const copyObj, CopyInfo copyInfo)
	{
		ScaleImpl src = (ScaleImpl) copyObj;
		// The axis is mapped into the copy's own objects, not shared with the source.
		m_axis = (AxisImpl) Helpers.getDstCopy(src.m_axis, copyInfo);
		m_bCrossMin = src.m_bCrossMin;
		m_bCrossMax = src.m_bCrossMax;
		m_bAutoIntersection = src.m_bAutoIntersection;
		m_bReverseOrder = src.m_bReverseOrder;
		m_dIntersection = src.m_dIntersection;
		// Label values are not copied; the copy starts with no levels.
		m_levels = new Array(Array.class);
	}

	void init()
	{
		m_bCrossMin = getDefaultCrossMin();
		m_bCrossMax = getDefaultCrossMax();
		m_bAutoIntersection = true;
		m_bReverseOrder = false;
		m_dIntersection = 0.0;
		// All label levels are dropped; getMainLevel creates level 0 again when it is first
		// needed.
		m_levels.setSize(0, true);
	}

	public abstract short getType();

	public abstract boolean doCrossBetween();

	abstract void updateData();

	// the model around the scale

	AxesImpl getAxes()
	{
		return m_axis.m_axes;
	}

	PlotImpl getPlot()
	{
		return m_axis.m_axes.getPlot();
	}

	ChartImpl getChart()
	{
		return m_axis.getChart();
	}

	DataSource getDataSource()
	{
		return getChart().getDataSource();
	}

	short getAxisType()
	{
		return m_axis.getType();
	}

	int getAxisIndex()
	{
		return m_axis.getIndex();
	}

	boolean do3Dimensional()
	{
		return getPlot().do3Dimensional();
	}

	void invalidate(boolean invalidateTitle)
	{
		m_axis.invalidate(invalidateTitle);
	}

	void invalidateAll(boolean invalidateTitle)
	{
		m_axis.invalidateAll(invalidateTitle);
	}

	// crossing

	boolean getDefaultCrossMin()
	{
		return false;
	}

	boolean getDefaultCrossMax()
	{
		return false;
	}

	boolean isDefaultCross()
	{
		// A fixed intersection makes the crossing non-default, even at the value 0.
		return m_bCrossMin == getDefaultCrossMin() && m_bCrossMax == getDefaultCrossMax() && m_bAutoIntersection;
	}

	public double getIntersection()
	{
		return m_dIntersection;
	}

	public double getIntersectionForLayout()
	{
		return m_dIntersection;
	}

	public boolean isAutoIntersection() throws F1Exception
	{
		return m_bAutoIntersection;
	}

	public void setIntersection(double intersection, boolean isAuto) throws F1Exception
	{
		// Nothing is invalidated when the auto flag is unchanged and, for a fixed intersection,
		// the value too. A NaN value always counts as a change.
		if (m_bAutoIntersection != isAuto || (!isAuto && m_dIntersection != intersection))
		{
			m_bAutoIntersection = isAuto;
			// Switching to auto keeps the last fixed value in m_dIntersection.
			if (!isAuto)
				m_dIntersection = intersection;
			// Only the axis is invalidated, not its title.
			invalidate(false);
		}
	}

	public boolean isCrossMax() throws F1Exception
	{
		return m_bCrossMax;
	}

	public void setCrossMax(boolean bCrossMax) throws F1Exception
	{
		if (m_bCrossMax != bCrossMax)
		{
			m_bCrossMax = bCrossMax;
			// Crossing at the maximum excludes crossing at the minimum; clearing it leaves
			// m_bCrossMin as it was.
			if (bCrossMax)
				m_bCrossMin = false;
			invalidate(false);
		}
	}

	public boolean isCrossBetween() throws F1Exception
	{
		return doCrossBetween();
	}

	public void setCrossBetween(boolean bCrossBetween) throws F1Exception
	{
		// Crossing between is fixed by the kind of scale through doCrossBetween and cannot be set
		// through this API.
		ObjConst.throwF1InvalidObjectType();
	}

	public boolean isReverseOrder()
	{
		return m_bReverseOrder;
	}

	public void setReverseOrder(boolean bReverse) throws F1Exception
	{
		if (m_bReverseOrder != bReverse)
		{
			m_bReverseOrder = bReverse;
			invalidate(false);
		}
	}

	// the label values

	void setBaseLevelCount(int nLevels)
	{
		// Levels below nLevels are kept; only empty slots get a new array of values.
		m_levels.setSize(nLevels, true);
		for (int i = 0; i < nLevels; i++)
			if (m_levels.getObject(i) == null)
				m_levels.setObject(i, new Array(Value.class));
	}

	Array getMainLevel()
	{
		// Level 0 is created on first use, so the callers can add values to it at once.
		if (m_levels.getSize() == 0)
			setBaseLevelCount(1);
		return (Array) m_levels.getObject(0);
	}

	/**
	 * @return the label values, an array of values a level
	 */
	Array getLabelLevelsArray()
	{
		return m_levels;
	}

	void assureValueCount(Array level, int nCount)
	{
		level.setSize(nCount, true);
	}

	void addValue(Array level, double dValue)
	{
		Value value = new Value();
		value.setValue(dValue);
		level.add(value);
	}

	int getValueCount()
	{
		// The size is checked first, so counting does not create the main level as getMainLevel
		// would.
		return m_levels.getSize() == 0 ? 0 : getMainLevel().getSize();
	}

	/**
	 * @return the number of values the scale spans beyond the plotted data points (a category
	 *         scale has none)
	 */
	public int getExtendedValueCount()
	{
		return getValueCount();
	}

	/**
	 * @return the number of positions on the scale
	 */
	int getPositionCount()
	{
		return getExtendedValueCount();
	}

	public int getLevelCountForLayout()
	{
		// At least one level, so the layout has a row of labels even before there is any data.
		return Math.max(1, m_levels.getSize());
	}

	public boolean isMultipleLevels()
	{
		return m_levels.getSize() > 1;
	}

	Value getLevelValue(int iLevel, int iIndex)
	{
		// A level or an index out of range gives null, not an exception.
		if (iLevel < 0 || iLevel >= m_levels.getSize())
			return null;
		Array level = (Array) m_levels.getObject(iLevel);
		return iIndex >= 0 && iIndex < level.getSize() ? (Value) level.getObject(iIndex) : null;
	}

	/**
	 * @return the value a label of the level shows
	 */
	Value getDisplayValue(int iLevel, int iIndex)
	{
		return getLevelValue(iLevel, iIndex);
	}

	/**
	 * The text of a main level value in the number format of the axis labels.
	 */
	FormatBuffer valueToBuffer(int valueIndex, int numberStyle, FormatBuffer formatBuffer)
	{
		return getChart().valueToBuffer(getLevelValue(0, valueIndex), m_axis.m_labels.m_valueFormat, formatBuffer);
	}

	/**
	 * The text of the label value of a level (the base values of the scale).
	 */
	FormatBuffer baseValueToBuffer(int iLevel, int iIndex, FormatBuffer formatBuffer)
	{
		// The format is looked up by index, so a subclass can give each category a format of its
		// own.
		return getChart().valueToBuffer(getLevelValue(iLevel, iIndex), getLinkedBaseValueFormat(iIndex), formatBuffer);
	}

	/**
	 * @return the number format of the label of a category; the axis labels' format
	 */
	ValueFormat getLinkedBaseValueFormat(int iIndex)
	{
		return m_axis.m_labels.m_valueFormat;
	}

	// data points on the scale

	boolean isDataPointPlottable(int iIndex)
	{
		return true;
	}

	int dataPointIndex2ScaleIndex(int iIndex)
	{
		return iIndex;
	}

	double dataPointIndex2ScaleValue(int iIndex)
	{
		// Scale values count from 1: data point 0 lies at value 1.
		return iIndex + 1;
	}

	double getMaxAllowableForecastBackward()
	{
		// No bound here on forecasting in either direction; subclasses may set one.
		return Double.MAX_VALUE;
	}

	double getMaxAllowableForecastForward()
	{
		return Double.MAX_VALUE;
	}

	// layout

	/**
	 * @return the value of a label of a level
	 */
	public Value getValue(int iLevel, int iIndex)
	{
		return getLevelValue(iLevel, iIndex);
	}

	/**
	 * @return where the value lies on the scale, 0 at the first and 1 at the last position
	 */
	public double getPercentOfValue(double value, boolean bCheckRange)
	{
		int nPositions = getPositionCount();
		// Position i of n lies at i / (n - 1): with 5 positions, value 2 gives 0.5 and value 4
		// gives 1. With one position or none the result is 0.
		double d = nPositions > 1 ? value / (nPositions - 1) : 0.0;
		return bCheckRange ? com.f1j.math.Math.bound(0.0, d, 1.0) : d;
	}

	/**
	 * @return the values of the minor tick marks; a scale of categories has none of its own
	 */
	public DoubleArray getMinorValues()
	{
		// A new empty array on each call, so the caller may change it.
		return new DoubleArray();
	}

	public int getMajorDivisionsForLayout()
	{
		// The divisions between major ticks, at least 1: 5 ticks give 4, and 0 or 1 tick give 1.
		return Math.max(1, getTickCountForLayout(true) - 1);
	}

	public abstract int getTickCountForLayout(boolean major);

	public abstract int getTickIndexFromLayoutIndex(int layoutIndex, boolean major);

	public abstract int getLabelCountForLayout();

	// settings of the other kinds of scale

	public boolean isAutomatic() throws F1Exception
	{
		// From here on the settings of the other kinds of scale; each call is rejected through
		// ObjConst with an invalid object type.
		return ObjConst.throwF1InvalidObjectTypeBool();
	}

	public void setAutomatic(boolean isAuto) throws F1Exception
	{
		ObjConst.throwF1InvalidObjectType();
	}

	public double getMinimum() throws F1Exception
	{
		ObjConst.throwF1InvalidObjectType();
		return 0.0;
	}

	public double getMaximum() throws F1Exception
	{
		ObjConst.throwF1InvalidObjectType();
		return 0.0;
	}

	public void setMinAndMax(double min, double max) throws F1Exception
	{
		ObjConst.throwF1InvalidObjectType();
	}

	public boolean isAutoMinimum() throws F1Exception
	{
		return ObjConst.throwF1InvalidObjectTypeBool();
	}

	public void setAutoMinimum(boolean isAuto) throws F1Exception
	{
		ObjConst.throwF1InvalidObjectType();
	}

	public boolean isAutoMaximum() throws F1Exception
	{
		return ObjConst.throwF1InvalidObjectTypeBool();
	}

	public void setAutoMaximum(boolean isAuto) throws F1Exception
	{
		ObjConst.throwF1InvalidObjectType();
	}

	public double getMajorUnit() throws F1Exception
	{
		ObjConst.throwF1InvalidObjectType();
		return 0.0;
	}

	public void setMajorUnit(double unit) throws F1Exception
	{
		ObjConst.throwF1InvalidObjectType();
	}

	public double getMinorUnit() throws F1Exception
	{
		ObjConst.throwF1InvalidObjectType();
		return 0.0;
	}

	public void setMinorUnit(double unit) throws F1Exception
	{
		ObjConst.throwF1InvalidObjectType();
	}

	public boolean isAutoMajorUnit() throws F1Exception
	{
		return ObjConst.throwF1InvalidObjectTypeBool();
	}

	public void setAutoMajorUnit(boolean isAuto) throws F1Exception
	{
		ObjConst.throwF1InvalidObjectType();
	}

	public boolean isAutoMinorUnit() throws F1Exception
	{
		return ObjConst.throwF1InvalidObjectTypeBool();
	}

	public void setAutoMinorUnit(boolean isAuto) throws F1Exception
	{
		ObjConst.throwF1InvalidObjectType();
	}

	public int getMajorDivisions() throws F1Exception
	{
		return ObjConst.throwF1InvalidObjectTypeInt();
	}

	public void setMajorDivisions(int divisions) throws F1Exception
	{
		ObjConst.throwF1InvalidObjectType();
	}

	public int getMinorDivisions() throws F1Exception
	{
		return ObjConst.throwF1InvalidObjectTypeInt();
	}

	public void setMinorDivisions(int divisions) throws F1Exception
	{
		ObjConst.throwF1InvalidObjectType();
	}

	public boolean isLogarithmic() throws F1Exception
	{
		return ObjConst.throwF1InvalidObjectTypeBool();
	}

	public void setLogarithmic(boolean isLogarithmic) throws F1Exception
	{
		ObjConst.throwF1InvalidObjectType();
	}

	public int getLabelFrequency() throws F1Exception
	{
		return ObjConst.throwF1InvalidObjectTypeInt();
	}

	public boolean isAutoLabelFrequency() throws F1Exception
	{
		return ObjConst.throwF1InvalidObjectTypeBool();
	}

	public void setLabelFrequency(int frequency) throws F1Exception
	{
		ObjConst.throwF1InvalidObjectType();
	}

	public void setLabelFrequency(int frequency, boolean isAuto) throws F1Exception
	{
		ObjConst.throwF1InvalidObjectType();
	}

	public int getTickFrequency() throws F1Exception
	{
		return ObjConst.throwF1InvalidObjectTypeInt();
	}

	public void setTickFrequency(int frequency) throws F1Exception
	{
		ObjConst.throwF1InvalidObjectType();
	}

	public short getBaseUnit() throws F1Exception
	{
		return ObjConst.throwF1InvalidObjectTypeInt();
	}

	public int getBaseUnitInterval() throws F1Exception
	{
		return ObjConst.throwF1InvalidObjectTypeInt();
	}

	public boolean isAutoBaseUnit() throws F1Exception
	{
		return ObjConst.throwF1InvalidObjectTypeBool();
	}

	public void setAutoBaseUnit(boolean isAuto) throws F1Exception
	{
		ObjConst.throwF1InvalidObjectType();
	}

	public void setBaseUnitAndInterval(short unit, int interval) throws F1Exception
	{
		ObjConst.throwF1InvalidObjectType();
	}

	public short getMajorUnitType() throws F1Exception
	{
		return ObjConst.throwF1InvalidObjectTypeInt();
	}

	public int getMajorUnitInterval() throws F1Exception
	{
		return ObjConst.throwF1InvalidObjectTypeInt();
	}

	public void setMajorUnitAndInterval(short unitType, int interval) throws F1Exception
	{
		ObjConst.throwF1InvalidObjectType();
	}

	public short getMinorUnitType() throws F1Exception
	{
		return ObjConst.throwF1InvalidObjectTypeInt();
	}

	public int getMinorUnitInterval() throws F1Exception
	{
		return ObjConst.throwF1InvalidObjectTypeInt();
	}

	public void setMinorUnitAndInterval(short unitType, int interval) throws F1Exception
	{
		ObjConst.throwF1InvalidObjectType();
	}
}
