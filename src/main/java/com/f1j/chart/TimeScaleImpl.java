package com.f1j.chart;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;
import com.f1j.util.ObjConst;
import com.f1j.util.Value;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The scale of a time (date) category axis: the categories are dates, placed by their date from
 * the minimum to the maximum date, one position a base unit (seconds 0, minutes 1, hours 2, days
 * 3, weeks 4, months 5, quarters 6, years 7) times its interval. Tick marks fall on every major
 * unit. Dates are serial numbers as in the cells (1 = 1 January 1900, 25569 = 1 January 1970).
 */
public class TimeScaleImpl extends CategoryScaleImpl
{
	/**
	 * Serial 25569 is 1 January 1970, the epoch of the Calendar milliseconds used below.
	 */
	private static final double kSerial1970 = 25569.0;
	private static final short kUnitDays = 3;

	public short m_sBaseUnit;
	public short m_sMajorUnit;
	public short m_sMinorUnit;
	public int m_iBaseUnitInterval;
	public int m_iMajorUnitInterval;
	public int m_iMinorUnitInterval;
	public double m_dMinimum;
	public double m_dMaximum;
	public boolean m_bAutoMin;
	public boolean m_bAutoMax;
	public boolean m_bAutoMajor;
	public boolean m_bAutoMinor;
	public boolean m_bAutoBase;

	TimeScaleImpl(AxisImpl axis)
	{
		super(axis);
	}

	protected TimeScaleImpl(TimeScaleImpl scale, CopyInfo copyInfo)
	{
		super(scale, copyInfo);
	}

	public Mutable newInstance(CopyInfo copyInfo)
	{
		return new TimeScaleImpl(this, copyInfo);
	}

	public void copy(Const copyObj, CopyInfo copyInfo)
	{
		TimeScaleImpl src = (TimeScaleImpl) copyObj;
		m_sBaseUnit = src.m_sBaseUnit;
		m_sMajorUnit = src.m_sMajorUnit;
		m_sMinorUnit = src.m_sMinorUnit;
		m_iBaseUnitInterval = src.m_iBaseUnitInterval;
		m_iMajorUnitInterval = src.m_iMajorUnitInterval;
		m_iMinorUnitInterval = src.m_iMinorUnitInterval;
		m_dMinimum = src.m_dMinimum;
		m_dMaximum = src.m_dMaximum;
		m_bAutoMin = src.m_bAutoMin;
		m_bAutoMax = src.m_bAutoMax;
		m_bAutoMajor = src.m_bAutoMajor;
		m_bAutoMinor = src.m_bAutoMinor;
		m_bAutoBase = src.m_bAutoBase;
		super.copy(copyObj, copyInfo);
	}

	/**
	 * Everything automatic: days as base, major and minor unit.
	 */
	void init()
	{
		super.init();
		m_sBaseUnit = m_sMajorUnit = m_sMinorUnit = kUnitDays;
		m_iBaseUnitInterval = m_iMajorUnitInterval = m_iMinorUnitInterval = Helpers.kDefaultTimeUnitInterval;
		m_dMinimum = m_dMaximum = 0.0;
		m_bAutoMin = m_bAutoMax = m_bAutoMajor = m_bAutoMinor = m_bAutoBase = true;
	}

	public short getType()
	{
		return 2;
	}

	boolean setMinimum(double minimum)
	{
		if (m_dMinimum == minimum)
			return false;
		m_dMinimum = minimum;
		return true;
	}

	boolean setMaximum(double maximum)
	{
		if (m_dMaximum == maximum)
			return false;
		m_dMaximum = maximum;
		return true;
	}

	/**
	 * The categories are read as for a category scale; automatic limits become the first and last
	 * date.
	 */
	void updateData()
	{
		super.updateData();
		if (m_bAutoMin || m_bAutoMax)
		{
			// The start values are crossed, so when no category is a number dMin stays above dMax
			// and the limits are left alone.
			double dMin = Double.MAX_VALUE, dMax = -Double.MAX_VALUE;
			for (int i = getValueCount(); i-- > 0;)
			{
				Value value = getLevelValue(0, i);
				if (value == null || value.m_eType != Value.eNumber)
					continue;
				dMin = Math.min(dMin, value.getNumber());
				dMax = Math.max(dMax, value.getNumber());
			}
			if (dMin <= dMax)
			{
				if (m_bAutoMin)
					m_dMinimum = Math.floor(dMin);
				if (m_bAutoMax)
					m_dMaximum = Math.floor(dMax);
			}
		}
	}

	/**
	 * @return the number of the unit a date falls in, counted from the serial date 0
	 */
	static long toUnitIndex(double dSerial, short sUnit)
	{
		switch (sUnit)
		{
		case 0:
			// Seconds are rounded to the nearest whole second, because a fraction of a day seldom
			// gives an exact second. Minutes and hours add 1.0E-6 so that a time a rounding error
			// below a boundary still counts in the unit that starts there.
			return (long) Math.floor(dSerial * 86400.0 + 0.5);
		case 1:
			return (long) Math.floor(dSerial * 1440.0 + 1.0E-6);
		case 2:
			return (long) Math.floor(dSerial * 24.0 + 1.0E-6);
		case 4:
			// Weeks are counted from serial 0: serial 13 gives 1 and serial 14 gives 2.
			return (long) Math.floor(dSerial / 7.0);
		case 5:
		case 6:
		case 7:
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			// UTC keeps a daylight-saving shift from moving a date into another month. Serial
			// 25569 gives 0 ms, January 1970, so months = 1970 * 12 + 0 = 23640, quarters = 7880
			// and years = 1970.
			cal.setTimeInMillis((long) Math.floor((dSerial - kSerial1970) * 86400000.0));
			long months = cal.get(Calendar.YEAR) * 12L + cal.get(Calendar.MONTH);
			return sUnit == 5 ? months : sUnit == 6 ? Math.floorDiv(months, 3) : cal.get(Calendar.YEAR);
		default:
			return (long) Math.floor(dSerial);
		}
	}

	private int getPosition(double dSerial)
	{
		long l = toUnitIndex(dSerial, m_sBaseUnit) - toUnitIndex(m_dMinimum, m_sBaseUnit);
		// An interval below 1 is treated as 1, so a zero interval cannot divide by zero. For
		// example, with days, interval 2, minimum 45000 and date 45005: 5 / 2 gives position 2.
		return (int) Math.floor((double) l / Math.max(1, m_iBaseUnitInterval));
	}

	private double getDate(int iDataPoint)
	{
		Value value = getLevelValue(0, iDataPoint);
		// A category that is not a number is placed at the minimum date.
		return value == null || value.m_eType != Value.eNumber ? m_dMinimum : value.getNumber();
	}

	/**
	 * @return the number of base unit positions from the minimum to the maximum date
	 */
	int getPositionCount()
	{
		// There is at least one position, even when the maximum lies before the minimum. With
		// days, interval 1, minimum 45000 and maximum 45006 there are 7 positions.
		return Math.max(0, getPosition(m_dMaximum)) + 1;
	}

	int dataPointIndex2ScaleIndex(int iIndex)
	{
		return getPosition(getDate(iIndex));
	}

	double dataPointIndex2ScaleValue(int iIndex)
	{
		return getDate(iIndex);
	}

	boolean isDataPointPlottable(int iIndex)
	{
		double d = getDate(iIndex);
		// The whole day of the maximum is included: with maximum 45006, a date of 45006.9 is still
		// plotted.
		return d >= m_dMinimum && d <= m_dMaximum + 1.0 - 1.0E-9;
	}

	/**
	 * Major tick marks fall on every major unit, minor ones on every base position.
	 */
	public int getTickCountForLayout(boolean major)
	{
		// Crossing between categories adds one tick, because the ticks then bound the positions
		// instead of sitting on them.
		int nTicks = getPositionCount() + (doCrossBetween() ? 1 : 0);
		if (!major)
			return nTicks;
		int nPerMajor = getBasePositionsPerMajor();
		// Rounded up: 10 ticks with 3 positions per major gives 9 / 3 + 1 = 4 major ticks, at 0,
		// 3, 6 and 9.
		return nTicks == 0 ? 0 : (nTicks - 1) / nPerMajor + 1;
	}

	public int getTickIndexFromLayoutIndex(int layoutIndex, boolean major)
	{
		return major ? layoutIndex * getBasePositionsPerMajor() : layoutIndex;
	}

	private int getBasePositionsPerMajor()
	{
		long lMajor = toUnitIndex(m_dMinimum, m_sMajorUnit) + m_iMajorUnitInterval;
		// the first date of the next major unit, found by walking base positions
		int n = 1;
		double dStep = unitDays(m_sBaseUnit) * Math.max(1, m_iBaseUnitInterval);
		// Steps use mean unit lengths; with a day base and a month major unit from 1 January, the
		// loop stops at 31 (1 February). The 100000 cap bounds the walk.
		while (n < 100000 && toUnitIndex(m_dMinimum + n * dStep, m_sMajorUnit) < lMajor)
			n++;
		return n;
	}

	/**
	 * @return the length of a unit in days (months, quarters and years by their mean length)
	 */
	private static double unitDays(short sUnit)
	{
		switch (sUnit)
		{
		case 0:
			return 1.0 / 86400.0;
		case 1:
			return 1.0 / 1440.0;
		case 2:
			return 1.0 / 24.0;
		case 4:
			return 7.0;
		case 5:
			return 365.25 / 12.0;
		case 6:
			return 365.25 / 4.0;
		case 7:
			return 365.25;
		default:
			return 1.0;
		}
	}

	// API

	public boolean isAutomatic() throws F1Exception
	{
		return m_bAutoMin && m_bAutoMax && m_bAutoMajor && m_bAutoMinor && m_bAutoBase;
	}

	public void setAutomatic(boolean isAuto) throws F1Exception
	{
		m_bAutoMin = m_bAutoMax = m_bAutoMajor = m_bAutoMinor = m_bAutoBase = isAuto;
		// The automatic limits are recomputed before the relayout uses them.
		updateData();
		invalidate(false);
	}

	public double getMinimum() throws F1Exception
	{
		return m_dMinimum;
	}

	public double getMaximum() throws F1Exception
	{
		return m_dMaximum;
	}

	public void setMinAndMax(double min, double max) throws F1Exception
	{
		// Equal limits are allowed. A limit under automatic control is ignored here and is not
		// stored.
		if (min > max)
			ObjConst.throwF1BadArgument();
		boolean bChanged = false;
		if (!m_bAutoMin)
			bChanged |= setMinimum(min);
		if (!m_bAutoMax)
			bChanged |= setMaximum(max);
		if (bChanged)
			invalidate(false);
	}

	public boolean isAutoMinimum() throws F1Exception
	{
		return m_bAutoMin;
	}

	public void setAutoMinimum(boolean isAuto) throws F1Exception
	{
		m_bAutoMin = isAuto;
		updateData();
		invalidate(false);
	}

	public boolean isAutoMaximum() throws F1Exception
	{
		return m_bAutoMax;
	}

	public void setAutoMaximum(boolean isAuto) throws F1Exception
	{
		m_bAutoMax = isAuto;
		updateData();
		invalidate(false);
	}

	public boolean isAutoMajorUnit() throws F1Exception
	{
		return m_bAutoMajor;
	}

	public void setAutoMajorUnit(boolean isAuto) throws F1Exception
	{
		m_bAutoMajor = isAuto;
		if (isAuto)
		{
			// The automatic major unit copies the base unit at this moment; later calls to
			// setBaseUnitAndInterval do not update it.
			m_sMajorUnit = m_sBaseUnit;
			m_iMajorUnitInterval = m_iBaseUnitInterval;
		}
		invalidate(false);
	}

	public boolean isAutoMinorUnit() throws F1Exception
	{
		return m_bAutoMinor;
	}

	public void setAutoMinorUnit(boolean isAuto) throws F1Exception
	{
		m_bAutoMinor = isAuto;
		if (isAuto)
		{
			m_sMinorUnit = m_sBaseUnit;
			m_iMinorUnitInterval = m_iBaseUnitInterval;
		}
		invalidate(false);
	}

	public short getBaseUnit() throws F1Exception
	{
		return m_sBaseUnit;
	}

	public int getBaseUnitInterval() throws F1Exception
	{
		return m_iBaseUnitInterval;
	}

	public boolean isAutoBaseUnit() throws F1Exception
	{
		return m_bAutoBase;
	}

	public void setAutoBaseUnit(boolean isAuto) throws F1Exception
	{
		m_bAutoBase = isAuto;
		if (isAuto)
		{
			m_sBaseUnit = kUnitDays;
			m_iBaseUnitInterval = Helpers.kDefaultTimeUnitInterval;
		}
		invalidate(false);
	}

	public void setBaseUnitAndInterval(short unit, int interval) throws F1Exception
	{
		if (!Helpers.checkTimeUnitAndInterval(unit, interval))
			ObjConst.throwF1BadArgument();
		m_bAutoBase = false;
		m_sBaseUnit = unit;
		m_iBaseUnitInterval = interval;
		invalidate(false);
	}

	public short getMajorUnitType() throws F1Exception
	{
		return m_sMajorUnit;
	}

	public int getMajorUnitInterval() throws F1Exception
	{
		return m_iMajorUnitInterval;
	}

	public void setMajorUnitAndInterval(short unitType, int interval) throws F1Exception
	{
		// A lower unit number is a finer unit, so the major unit can never be finer than the base
		// unit.
		if (!Helpers.checkTimeUnitAndInterval(unitType, interval) || unitType < m_sBaseUnit)
			ObjConst.throwF1BadArgument();
		m_bAutoMajor = false;
		m_sMajorUnit = unitType;
		m_iMajorUnitInterval = interval;
		invalidate(false);
	}

	public short getMinorUnitType() throws F1Exception
	{
		return m_sMinorUnit;
	}

	public int getMinorUnitInterval() throws F1Exception
	{
		return m_iMinorUnitInterval;
	}

	public void setMinorUnitAndInterval(short unitType, int interval) throws F1Exception
	{
		// The minor unit can never be finer than the base unit.
		if (!Helpers.checkTimeUnitAndInterval(unitType, interval) || unitType < m_sBaseUnit)
			ObjConst.throwF1BadArgument();
		m_bAutoMinor = false;
		m_sMinorUnit = unitType;
		m_iMinorUnitInterval = interval;
		invalidate(false);
	}
}
