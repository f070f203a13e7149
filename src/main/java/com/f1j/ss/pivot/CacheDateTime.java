package com.f1j.ss.pivot;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.DateTime;
import com.f1j.util.Group;
import com.f1j.util.Mutable;
import com.f1j.util.Value;

/**
 * A date and time value of a cache field. The value is packed into a long the way the SXDTR
 * record holds it: year from bit 48, month in bits 32 to 47, day in bits 24 to 31, hour in bits
 * 16 to 23, minute in bits 8 to 15 and second in bits 0 to 7.
 */
public class CacheDateTime extends CacheItem
{
	private long m_value;

	public CacheDateTime(long value)
	{
		m_value = value;
	}

	public CacheDateTime(int year, int month, int day, int hour, int minute, int second)
	{
		this(pack(year, month, day, hour, minute, second));
	}

	public static long pack(int year, int month, int day, int hour, int minute, int second)
	{
		// Hour, minute and second are shifted in int, while day and month plus year are widened to
		// long before the shift. Example: 10:30:45 packs as 45 + 30 * 256 + 10 * 65536 = 663085 in
		// the low 24 bits.
		return second + (minute << 8) + (hour << 16) + ((long) day << 24) + ((long) (month + (year << 16)) << 32);
	}

	public long getValueAsDateLong()
	{
		return m_value;
	}

	/**
	 * @return the date serial number of the value.
	 */
	public double getValueAsDouble()
	{
		return getDoubleFromDateLong(m_value);
	}

	public boolean isNumeric()
	{
		return true;
	}

	/**
	 * The key is the packed value as a Long, so equal dates compare equal.
	 */
	public Object getKey()
	{
		return Long.valueOf(m_value);
	}

	protected void getValue(Value value)
	{
		value.setValue(getValueAsDouble());
	}

	/**
	 * Turns a packed date into a date serial number.
	 */
	public static double getDoubleFromDateLong(long value)
	{
		DateTime dt = new DateTime();
		// setDate takes its arguments as month, day, year, in that order.
		dt.setDate((int) ((value >> 32) & 0xffff), (int) ((value >> 24) & 0xff), (int) ((value >> 48) & 0xffff));
		// Milliseconds are always 0, so the value is whole seconds.
		dt.setTime((int) ((value >> 16) & 0xff), (int) ((value >> 8) & 0xff), (int) (value & 0xff), 0);
		dt.dateTimeToNumber();
		return dt.m_nNumber;
	}

	/**
	 * Turns a date serial number into a packed date, to the second, in the date system of the
	 * group's locale.
	 */
	public static long getDateLongFromDouble(Group group, double value)
	{
		DateTime dt = new DateTime();
		// This direction uses the group's locale info, while getDoubleFromDateLong uses a DateTime
		// with none set.
		dt.numberToDateTime(group.getBasicLocaleInfo(), value, 0);
		return pack(dt.m_nYear, dt.m_nMonth, dt.m_nDay, dt.m_nHour, dt.m_nMinute, dt.m_nSecond);
	}

	protected Mutable sharedNewInstance(CopyInfo copyInfo)
	{
		return new CacheDateTime(m_value);
	}

	protected void sharedCopy(Const src, CopyInfo copyInfo)
	{
		m_value = ((CacheDateTime) src).m_value;
		super.sharedCopy(src, copyInfo);
	}
}
