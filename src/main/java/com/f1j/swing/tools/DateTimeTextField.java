package com.f1j.swing.tools;

import com.f1j.util.DateTime;
import com.f1j.util.Group;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

/**
 * A text field for a date, a time or both. Its value is a serial date number as the spreadsheet
 * keeps it; the text is written and read in the default short formats.
 */
public class DateTimeTextField extends JTextField
{
	/** What the field holds. */
	public static class EDateTimeType
	{
		/**
		 * Instances are compared by identity; the private constructor keeps the set to these
		 * three.
		 */
		public static final EDateTimeType EDateOnly = new EDateTimeType(0);
		public static final EDateTimeType ETimeOnly = new EDateTimeType(1);
		public static final EDateTimeType EDateTime = new EDateTimeType(2);

		private final int m_nType;

		private EDateTimeType(int nType)
		{
			m_nType = nType;
		}

		public int getValue()
		{
			return m_nType;
		}
	}

	private final Group m_group;
	private final EDateTimeType m_type;

	public DateTimeTextField(Group group, int nColumns)
	{
		this(group, nColumns, EDateTimeType.EDateOnly);
	}

	public DateTimeTextField(Group group, int nColumns, EDateTimeType type)
	{
		super(nColumns);
		m_group = group;
		m_type = type;
	}

	public EDateTimeType getType()
	{
		return m_type;
	}

	private DateFormat[] getFormats()
	{
		DateFormat[] formats;
		if (m_type == EDateTimeType.ETimeOnly)
			formats = new DateFormat[] {DateFormat.getTimeInstance(DateFormat.MEDIUM),
					DateFormat.getTimeInstance(DateFormat.SHORT)};
		else if (m_type == EDateTimeType.EDateTime)
			formats = new DateFormat[] {DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM),
					DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT),
					DateFormat.getDateInstance(DateFormat.SHORT)};
		else
			formats = new DateFormat[] {DateFormat.getDateInstance(DateFormat.SHORT),
					DateFormat.getDateInstance(DateFormat.MEDIUM)};
		for (int i = 0; i < formats.length; i++)
		{
			// A fixed zone makes the same serial number show the same text whatever the local zone
			// or daylight saving.
			formats[i].setTimeZone(TimeZone.getTimeZone("GMT"));
			// Strict parsing rejects values such as month 13 instead of rolling them into the next
			// year.
			formats[i].setLenient(false);
		}
		return formats;
	}

	/** Shows a serial date number. */
	public void setValue(double dValue)
	{
		Date date = new Date(DateTime.numberToMillis(dValue));
		setText(getFormats()[0].format(date));
	}

	/** Returns the serial date number of the text. */
	public double getValue() throws DialogDataException
	{
		String text = getText().trim();
		DateFormat[] formats = getFormats();
		for (int i = 0; i < formats.length; i++)
		{
			try
			{
				double d = DateTime.getExcelTime(formats[i].parse(text).getTime());
				// A time-only field keeps just the fraction of a day, e.g. 1.75 becomes 0.75.
				return m_type == EDateTimeType.ETimeOnly ? d - Math.floor(d) : d;
			}
			catch (ParseException e)
			{
			}
		}
		// Reached only when no format could read the text.
		throw new DialogDataException(this, com.f1j.stdgui.tools.Resources.class, com.f1j.stdgui.tools.Resources.rscErrDateTime);
	}
}
