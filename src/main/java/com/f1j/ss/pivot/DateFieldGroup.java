package com.f1j.ss.pivot;

import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.DateTime;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Group;
import com.f1j.util.StringParser;
import com.f1j.util.Value;
import com.f1j.util.ValueFormat;

/**
 * Groups a date field by one part of its dates: seconds, minutes, hours, days, months, quarters
 * or years (date types 1 to 7, as the file stores them). Derived item 0 is the "&lt;initial"
 * bucket and the last one the "&gt;final" bucket; the labels between are the values of the part,
 * in order. Days are grouped in runs of getIncrement() days from the initial date.
 */
public abstract class DateFieldGroup extends LabelFieldGroup
{
	/**
	 * The bit of each date type index (0 seconds to 6 years) in a date type mask.
	 */
	public static final int[] convertIndexToBit = { 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40 };

	/**
	 * Date type codes run from 1 to 7. Code minus 1 is the index into convertIndexToBit; for
	 * example, months 5 gives index 4 and bit 0x10.
	 */
	protected static final int kSeconds = 1;
	protected static final int kMinutes = 2;
	protected static final int kHours = 3;
	protected static final int kDays = 4;
	protected static final int kMonths = 5;
	protected static final int kQuarters = 6;
	protected static final int kYears = 7;

	private int m_dateType = kMonths;

	/**
	 * The key of the first label between the bounds, set by resetEntries2.
	 */
	private transient long m_firstKey;

	protected DateFieldGroup(CacheField field, CacheField base, int numDerivedItems, int numRecords)
	{
		super(field, base, numDerivedItems, numRecords);
	}

	public void sharedCopy(Const src, CopyInfo copyInfo)
	{
		DateFieldGroup group = (DateFieldGroup) src;
		m_dateType = group.m_dateType;
		m_firstKey = group.m_firstKey;
		super.sharedCopy(src, copyInfo);
	}

	/**
	 * @return the date type, 1 (seconds) to 7 (years).
	 */
	public int getDateType()
	{
		return m_dateType;
	}

	public void setDateType(int dateType)
	{
		m_dateType = dateType;
	}

	public abstract long getInitialValueAsLong();

	public abstract long getFinalValueAsLong();

	public abstract void setInitialValue(int year, int month, int day, int hour, int minute, int second);

	public abstract void setFinalValue(int year, int month, int day, int hour, int minute, int second);

	/*-------------------------------------------------------------------------
	 *	Keys: the value of the date part, comparable across the range
	 *-----------------------------------------------------------------------*/

	private BasicLocaleInfo getLocaleInfo()
	{
		return getField().getCache().getGroup().getBasicLocaleInfo();
	}

	/**
	 * The key of a date for this group's date type: the part's value, or for days the number of
	 * the run of days it falls in.
	 */
	private long getKey(double date)
	{
		if (m_dateType == kDays)
		{
			// An increment below 1 counts as 1, so there is never a zero or fractional run.
			// Example: initial 45000.7, date 45010.2, increment 7 gives floor((45010-45000)/7) =
			// 1, the second run.
			double increment = getIncrement() < 1 ? 1 : getIncrement();
			return (long) Math.floor((Math.floor(date) - Math.floor(getInitialValue())) / increment);
		}
		DateTime dt = new DateTime();
		dt.numberToDateTime(getLocaleInfo(), date, 0);
		switch (m_dateType)
		{
			case kSeconds:
				return dt.m_nSecond;
			case kMinutes:
				return dt.m_nMinute;
			case kHours:
				return dt.m_nHour;
			case kQuarters:
				// Months 1-3 give quarter 1, and months 10-12 give quarter 4.
				return (dt.m_nMonth - 1) / 3 + 1;
			case kYears:
				return dt.m_nYear;
			default:
				return dt.m_nMonth;
		}
	}

	/**
	 * The first and last keys of the labels between the bounds. The fixed parts always show all
	 * their values; years and days cover the span of the bounds.
	 */
	private long[] getKeyRange()
	{
		switch (m_dateType)
		{
			case kSeconds:
			case kMinutes:
				// The fixed parts always get all their labels. Months, for example, always give 12
				// labels plus the two bound buckets, 14 items.
				return new long[] { 0, 59 };
			case kHours:
				return new long[] { 0, 23 };
			case kQuarters:
				return new long[] { 1, 4 };
			case kYears:
			case kDays:
				// For days, the initial date's key is always 0.
				return new long[] { getKey(getInitialValue()), getKey(getFinalValue()) };
			default:
				return new long[] { 1, 12 };
		}
	}

	/*-------------------------------------------------------------------------
	 *	Labels
	 *-----------------------------------------------------------------------*/

	/**
	 * Formats a date with a format mask; an empty mask gives no text.
	 */
	private void appendFormatted(CharBuffer text, double date, String mask)
	{
		// Text is left empty so that getLabelText falls back to the number. A mask that fails to
		// parse does the same.
		if (mask == null || mask.length() == 0)
			return;
		Group group = getField().getCache().getGroup();
		ValueFormat format = new ValueFormat(0, false);
		StringParser parser = group.getStringParser(mask);
		try
		{
			if (format.parse(group, parser, null, getLocaleInfo()))
			{
				Value value = new Value();
				value.setValue(date);
				FormatBuffer buffer = new FormatBuffer();
				format.format(group, value, buffer);
				text.append(buffer.toString());
			}
		}
		finally
		{
			group.release(parser);
		}
	}

	private String getResourceString(int id)
	{
		return com.f1j.ss.pivot.pvt.Resources.getResources(getField().getCache().getGroup()).getString(id);
	}

	/**
	 * The text of the label of a key. Months, quarters, days, hours and minutes use the format
	 * masks of the resources; where a mask gives no text the part's number is shown.
	 */
	private CharBuffer getLabelText(long key)
	{
		CharBuffer text = new CharBuffer();
		switch (m_dateType)
		{
			case kQuarters:
				// Relies on the quarter ids being consecutive from rscQtr1. Key 1 to 4 picks the
				// id.
				text.append(getResourceString(com.f1j.ss.pivot.pvt.Resources.rscQtr1 + (int) key - 1));
				break;
			case kMonths:
			{
				DateTime dt = new DateTime();
				// Only the month of this date is shown, so any fixed day and year will do.
				dt.setDate((int) key, 1, 2000);
				dt.setTime(0, 0, 0, 0);
				dt.dateTimeToNumber();
				appendFormatted(text, dt.m_nNumber, getResourceString(com.f1j.ss.pivot.pvt.Resources.rscOlapMonthsMask));
				break;
			}
			case kDays:
			{
				double increment = getIncrement() < 1 ? 1 : getIncrement();
				// Example: increment 7 and key 2 give a start 14 days after the initial day, and
				// the label spans start to start+6.
				double start = Math.floor(getInitialValue()) + key * increment;
				String mask = getResourceString(com.f1j.ss.pivot.pvt.Resources.rscOlapDaysMask);
				appendFormatted(text, start, mask);
				if (increment > 1)
				{
					text.append(" - ");
					appendFormatted(text, start + increment - 1, mask);
				}
				break;
			}
			case kHours:
				// An hour key becomes a fraction of a day for the time mask; for example, 6
				// becomes 0.25.
				appendFormatted(text, key / 24.0, getResourceString(com.f1j.ss.pivot.pvt.Resources.rscOlapHoursMask));
				break;
			case kMinutes:
				appendFormatted(text, key / (24.0 * 60), getResourceString(com.f1j.ss.pivot.pvt.Resources.rscOlapMinutesMask));
				break;
			default:
				break;
		}
		if (text.m_nLength == 0)
		{
			// Seconds and minutes are zero-padded to two digits, so 5 shows as "05".
			if (m_dateType == kSeconds || m_dateType == kMinutes)
				text.appendZeroFill((int) key, 2);
			else
				text.append((int) key);
		}
		return text;
	}

	private CharBuffer getBoundText(char sign, double date)
	{
		CharBuffer text = new CharBuffer();
		text.append(sign);
		Value value = new Value();
		value.setValue(date);
		FormatBuffer buffer = new FormatBuffer();
		getField().getCache().getBook().getValueFormat(14).format(getField().getCache().getGroup(), value, buffer);
		text.append(buffer.toString());
		return text;
	}

	/*-------------------------------------------------------------------------
	 *	FieldGroup
	 *-----------------------------------------------------------------------*/

	/**
	 * Takes the default bounds from the earliest and latest dates of the base items.
	 */
	protected void resetEntries(boolean preserve) throws DataConflictException
	{
		// When both bounds were set explicitly, the base items are not scanned.
		if (!useDefaultInitialValue() && !useDefaultFinalValue())
			return;
		double first = Double.MAX_VALUE;
		double last = -Double.MAX_VALUE;
		for (int i = 0, count = getNumBaseItems(); i < count; i++)
		{
			CacheItem item = getBaseItem(i);
			if (item instanceof CacheDateTime)
			{
				double value = item.getValueAsDouble();
				if (value < first)
					first = value;
				if (value > last)
					last = value;
			}
		}
		// first > last means no base item was a date, and the bounds stay as they were.
		if (first > last)
			return;
		if (useDefaultInitialValue())
			setInitialValue(first);
		if (useDefaultFinalValue())
			setFinalValue(last);
	}

	/**
	 * Rebuilds the labels: the "&lt;" bucket, one label per key of the range, and the "&gt;"
	 * bucket. Then maps the records onto them.
	 */
	protected void resetEntries2(boolean preserve) throws DataConflictException
	{
		if (getInitialValue() > getFinalValue())
		{
			// Grouping is turned off before the throw, so the field is not left grouped with bad
			// bounds.
			ungroup();
			throw new DataConflictException(DataConflictException.eEndingLessThanStart);
		}
		long[] range = getKeyRange();
		// One label per key, inclusive, plus the two bound buckets. Example: years 2001 to 2010
		// give 10 + 2 = 12 labels.
		if (range[1] - range[0] + 3 > 32500)
		{
			ungroup();
			throw new DataConflictException(DataConflictException.eTooManyItems);
		}
		clearLabels();
		preallocLabelsSize((int) (range[1] - range[0] + 3));
		m_firstKey = range[0];
		// The order is fixed: index 0 is "<", then the keys in order, then ">" last.
		// getDerivedItemFromValue relies on this layout.
		getField().labelFactory(getBoundText('<', getInitialValue()), -1, false);
		for (long key = range[0]; key <= range[1]; key++)
			getField().labelFactory(getLabelText(key), -1, false);
		getField().labelFactory(getBoundText('>', getFinalValue()), -1, false);
		getField().tickClearItemsCounter();
		finishRead();
	}

	/**
	 * Maps each record onto the label of its date.
	 */
	protected void finishRead()
	{
		int recs = getField().getCache().getNumRecords();
		setRecordLabelsSize(recs);
		// Set again here so finishRead gives correct indexes even when called without
		// resetEntries2.
		m_firstKey = getKeyRange()[0];
		for (int rec = 0; rec < recs; rec++)
		{
			CacheItem item = getBaseRecord(rec);
			// A record with no base item gets no label.
			setRecordLabel(rec, item == null ? null : getDerivedItemFromValue(item.getValueAsDouble()));
		}
	}

	/**
	 * @return the label of a date: the bounds' buckets outside the range, else the label of its
	 * key. A value that is not a date belongs to no label.
	 */
	protected CacheItem getDerivedItemFromValue(double date)
	{
		// Returns null for NaN, and also when fewer than two derived items exist, because the
		// bucket layout is not built yet.
		if (Double.isNaN(date) || getNumDerivedItems() < 2)
			return null;
		if (date < getInitialValue())
			return getDerivedItem(0);
		if (date > getFinalValue())
			return getDerivedItem(getNumDerivedItems() - 1);
		// Example: months with firstKey 1 and key 3 give index 3; quarter 2 gives index 1+(2-1) =
		// 2.
		int index = 1 + (int) (getKey(date) - m_firstKey);
		if (index < 1 || index > getNumDerivedItems() - 2)
			return null;
		return getDerivedItem(index);
	}

	protected CacheItem findDerivedItem(Value value, Group group)
	{
		if (!value.isNumber())
			return null;
		return getDerivedItemFromValue(value.m_nNumber);
	}

	/**
	 * Turns off the grouping of the field and of the date groups chained to it.
	 */
	protected void ungroup()
	{
		CacheField field = getField();
		(isBase() ? field : getBase()).tickClearItemsCounter();
		field.setIsLabelFieldGroup(false);
		field.setGroup(null);
	}
}
