/*
 * Converts between a serial number, whose integer part counts days with 1 for 1/1/1900 and whose
 * fraction is the time of day, and calendar fields held in public shorts. n2dt splits a serial
 * into fields, dateToNumber and timeToNumber build one back, and stringToDateTime fills the fields
 * from text, first through a fixed numeric pattern and then by tokenizing and matching against the
 * locale's templates; callers follow it with dateTimeToNumber. Every conversion reads and writes
 * the same instance fields, so each call overwrites what the previous one left. Static helpers
 * bridge to java.util.Calendar, SimpleDateFormat and JDBC escape strings, holding shared formatter
 * objects inside synchronized blocks.
 */
package com.f1j.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTime {

	// Month, 1..12
	public short m_nMonth;

	// Day of the month, 1..31
	public short m_nDay;

	// Day of the week, 1..7
	public short m_nWeekday;

	// Quarter of the year, 1..4
	public short m_nQuarter;

	// Year, 1900..9999
	public short m_nYear;

	// Year within the era of the locale's calendar
	public short m_nEraYear;

	// Buddhist era year (year + 543)
	public short m_nBhuddistYear;

	// Short era name
	public String m_strShortEraName;

	// Medium era name
	public String m_strMediumEraName;

	// Long era name
	public String m_strLongEraName;

	// Hour of day, 0..23
	public short m_nHour;

	// Hour of 12 hour clock, 1..12
	public short m_n12Hour;

	// 0..59
	public short m_nMinute;

	// 0..59
	public short m_nSecond;

	// 0..999
	public short m_nMilliSecond;

	public short m_nFormat;

	// Serial number of date.
	public double m_nNumber;

	/**
	 * Token scratch space for stringToDateTime: three chars per token (token code, value,
	 * milliseconds), so 32 tokens need the 96-char buffer. m_nCheckIndex is how many tokens or
	 * characters the latest checkFormatTokens or checkTokenChars call has matched, and it carries
	 * over from one call to the next.
	 */
	private static final int kMaxParseTokens = 32;
	private char[] m_parseBuffer = new char[96];
	private int m_nParseTokens;
	private int m_nCheckIndex;

	/**
	 * Results of the template and token comparisons: exact means fully matched, partial means keep
	 * scanning later entries, none means stop scanning.
	 */
	private static final short eMatchExact = 0;
	private static final short eMatchNone = 1;
	private static final short eMatchPartial = 2;

	// 1/1/1900 = 1 = 0AM on sunday

	private static final byte[] m_bDaysInMonth = {
		0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
	};

	/**
	 * Days before the start of each month in a non-leap year, indexed by month; entry 12 is the
	 * full year, so the month search in n2dt always ends by December.
	 */
	private static final short[] m_nCumDaysInMonth = {
		0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365
	};

	private static final double m_nHalfMilliSecond = 0.5 / (24.0 * 60.0 * 60.0 * 1000.0);
	private static final double m_nHalfSecond = 0.5 / (24.0 * 60.0 * 60.0);

	// Japanese era values

	private static final double[] m_japaneseEraVals = {
		32516, // Heisei Jan. 8
		9856, // Showa Dec. 25
		4595, // Taisho July 30
		0, // Meiji
	};

	/**
	 * These four era tables are indexed in parallel with m_japaneseEraVals, from the newest era to
	 * the oldest.
	 */
	private static final short[] m_japaneseEraYears = {
		1989,
		1926,
		1912,
		1868
	};

	private static final String[] m_japaneseShortEras = {
		"H",
		"S",
		"T",
		"M"
	};

	private static final String[] m_japaneseMediumEras = {
		"\u5E73",
		"\u662D",
		"\u5927",
		"\u660E"
	};

	private static final String[] m_japaneseLongEras = {
		"\u5E73\u6210",
		"\u662D\u548C",
		"\u5927\u6B63",
		"\u660E\u6CBB"
	};

	// Constructors

	public DateTime() {
	}

	/**
	 * Stores only the serial; the calendar fields stay zero until one of the numberTo methods
	 * runs.
	 */
	public DateTime(double nNumber) {
		m_nNumber = nNumber;
	}

	/**
	 * Splits m_nNumber into date fields, time fields or both. Precision sets how finely
	 * milliseconds are kept: 0 or any value other than 1..3 rounds to whole seconds, 1 to tenths,
	 * 2 to hundredths, 3 keeps milliseconds. Returns false, with no field changed, when the serial
	 * lies outside the valid range.
	 */
	private boolean n2dt(BasicLocaleInfo localeInfo, boolean dateType, boolean timeType, int precision) {
		if (dateType && !isValidDate() || timeType && !isValidTime()) {
			return false;
		}

		int iPrecisionMult = 1000;

		switch (precision) {
			case 1:
				iPrecisionMult = 100;
				break;
			case 2:
				iPrecisionMult = 10;
				break;
			case 3:
				iPrecisionMult = 1;
				break;
		}

		int nDays = (int) m_nNumber;
		// Fraction of the day in milliseconds, rounded to nearest; e.g. 0.5 gives 43,200,000.
		int nMilliSeconds = (int) ((m_nNumber - (double) nDays) * 24.0 * 60.0 * 60.0 * 1000.0 + 0.5);
		int nMilliSecond = nMilliSeconds % 1000;

		nMilliSeconds -= nMilliSecond;

		// Rounds the sub-second part to the precision's unit. With precision 0 the multiplier is
		// 1000, so 600 ms becomes (600+500)/1000 = 1, which equals iRoundScale and carries one
		// whole second into nMilliSeconds, leaving 0.
		nMilliSecond = (nMilliSecond + iPrecisionMult / 2) / iPrecisionMult;

		int iRoundScale = 1000 / iPrecisionMult;

		if (nMilliSecond >= iRoundScale) {
			nMilliSeconds += 1000;
			nMilliSecond -= iRoundScale;
		}

		// A carry can push the time to exactly 24:00, which rolls over into the next day.
		if (nMilliSeconds >= (24 * 60 * 60 * 1000)) {
			nDays++;
			nMilliSeconds -= (24 * 60 * 60 * 1000);
		}

		if (dateType) {
			// Serial 1 gives weekday 1 and serial 8 gives 1 again; for serial 0 the modulo yields
			// 0, which the next step changes to 7.
			m_nWeekday = (short) ((nDays - 1) % 7 + 1);

			if (m_nWeekday <= 0) {
				m_nWeekday = (short) (7 - m_nWeekday);
			}

			int nCenturyYears;
			int nCentury;

			// Serials up to 36525 fall in 1900..1999. Later centuries are found by scaling the
			// days after 36526 by 4/146097, the average length of a century.
			if (nDays > 36525) { //1/1/2000
				nCentury = 20 + ((nDays - 36526) * 4 / 146097);
			} else {
				nCentury = 19;
			}

			if (nCentury > 19) { // doesnt apply for 1900..1999
				// Days before the century's first day. For century 20 this is 36525 + 0 + 3/4 =
				// 36525, so serial 36526 becomes day 1 of the century.
				nCenturyYears = 36525 + (nCentury - 20) * 36524 + (nCentury - 17) / 4;
				nDays -= nCenturyYears;
			}

			// Leap centuries such as 2000, and 1900 by the isLeapCentury rule, have a 366-day
			// first year; removing that extra day lets the 4/1461 ratio give whole years. E.g.
			// serial 367: (367-1)*4/1461 = 1, so the year is 1901.
			int nFuncYears = nDays - (isLeapCentury(nCentury) ? 1 : 0);

			nCenturyYears = nFuncYears * 4 / 1461;

			m_nYear = (short) (nCentury * 100 + nCenturyYears);

			if (nCenturyYears > 0) {
				nFuncYears = ((nCenturyYears - 1) * 365) + (nCenturyYears - 1) / 4;
				// Reduces nDays to the day of the year: the first year (365, plus 1 for a leap
				// century) plus every later full year with its leap days. Serial 367 leaves 367 -
				// 366 = 1, which is January 1.
				nDays -= 365 + (isLeapCentury(nCentury) ? 1 : 0) + nFuncYears;
			}

			int nCumulative;
			int nPrevCumulative = 0;

			m_nMonth = 1;

			boolean bIsLeapYear = isLeapYear(m_nYear);

			// Walks up the cumulative table until nDays fits, adding one from February onward in
			// leap years. Day 60 of a leap year passes January (31) and stops at February (59+1 =
			// 60), giving day 60-31 = 29.
			while (true) {

				nCumulative = m_nCumDaysInMonth[m_nMonth];

				if (m_nMonth >= 2 && bIsLeapYear) {
					nCumulative++;
				}

				if (nDays <= nCumulative) {
					break;
				}

				m_nMonth++;
				nPrevCumulative = nCumulative;
			}

			m_nDay = (short) (nDays - nPrevCumulative);

			m_nQuarter = (short) ((m_nMonth - 1) / 3 + 1);

			// With no locale the era type is 0, which takes the default branch: the era year is
			// the plain year and the era names are empty.
			short cpId = localeInfo == null ? (short) 0 : localeInfo.m_eDateTimeType;

			switch (cpId) {
				case 6: // Taiwan

					// Years from 1912 count up from 1 (2000 gives 89); earlier years count back
					// from 1912 and get the other set of names.
					if (m_nYear >= 1912) {
						m_nEraYear = (short) (m_nYear - 1911);
						m_strMediumEraName = "\u6C11\u570B";
						m_strShortEraName = "\u6C11\u570B";
						m_strLongEraName = "\u4E2D\u83EF\u6C11\u570B";
					} else {
						m_nEraYear = (short) (1912 - m_nYear);
						m_strMediumEraName = "\u6C11\u570B\u524D";
						m_strShortEraName = "\u6C11\u570B\u524D";
						m_strLongEraName = "\u4E2D\u83EF\u6C11\u570B\u524D";
					}
					break;
				case 8: // Japan

					int iEra;

					// m_japaneseEraVals lists era start serials in descending order, so the first
					// entry not above the serial is the current era; the last entry is 0, so the
					// loop stops for any serial that passed the range check. Serial 36526 stops at
					// index 0, giving era year 2000-1989+1 = 12.
					for (iEra = 0; m_japaneseEraVals[iEra] > m_nNumber; iEra++);

					m_nEraYear = (short) (m_nYear - m_japaneseEraYears[iEra] + 1);
					m_strShortEraName = m_japaneseShortEras[iEra];
					m_strMediumEraName = m_japaneseMediumEras[iEra];
					m_strLongEraName = m_japaneseLongEras[iEra];
					break;

				default: // all other date/time types

					m_nEraYear = m_nYear;
					m_strLongEraName = m_strMediumEraName = m_strShortEraName = "";

			}
			m_nBhuddistYear = (short) (m_nYear + 543);
		}

		// Time part

		if (timeType) {
			// The hour, minute and second fields come from the whole seconds left in nMilliSeconds
			// after rounding, while m_nMilliSecond holds only the rounded remainder in the
			// precision's unit.
			m_nMilliSecond = (short) nMilliSecond;

			m_nHour = (short) (nMilliSeconds / (60 * 60 * 1000));

			// Maps 0 to 12 and 13..23 to 1..11 for the 12-hour clock.
			m_n12Hour = (short) (m_nHour != 0 ? (m_nHour > 12 ? m_nHour - 12 : m_nHour) : 12);

			m_nMinute = (short) (nMilliSeconds / (60 * 1000) % 60);
			m_nSecond = (short) ((nMilliSeconds / 1000) % 60);
		}
		return true;
	}

	public boolean numberToDate(BasicLocaleInfo localeInfo, int precision) {
		return n2dt(localeInfo, true, false, precision);
	}

	public boolean numberToDate(int precision) {
		return n2dt(null, true, false, precision);
	}

	/**
	 * Builds the serial from m_nYear, m_nMonth and m_nDay. Years 0..99 are first treated as
	 * 1900..1999, and months outside 1..12 shift whole years, e.g. month 14 of 1999 becomes month
	 * 2 of 2000. The day is not range-checked, so day 40 of January simply lands on February 9.
	 */
	public boolean dateToNumber() {
		m_nYear = fixYear(m_nYear);

		if (m_nYear < 1900 || m_nYear > 9999) {
			return false;
		}

		while (m_nMonth > 12) {
			m_nYear++;

			if (m_nYear > 9999) {
				return false;
			}

			m_nMonth -= 12;
		}

		while (m_nMonth < 1) {
			m_nYear--;

			if (m_nYear < 1900) {
				return false;
			}

			m_nMonth += 12;
		}

		int nDay = m_nDay;
		int nYear = m_nYear - 1900;

		// Days in all earlier years plus one per year divisible by four since 1900, 1900 included.
		// For 1/1/1901: 1 + 365 + (1+3)/4 = 367, the same serial n2dt turns back into that date.
		nDay += nYear * 365 + (nYear + 3) / 4;

		if (m_nYear > 2001) {
			// From 2002 on this removes the century years that are not leap years; for 2101, nYear
			// is 201, so 100/100 - 100/400 = 1 day comes off, the one that (nYear+3)/4 counted for
			// 2100.
			nDay -= (nYear - 101) / 100 - (nYear - 101) / 400;
		}

		nDay += m_nCumDaysInMonth[m_nMonth - 1] + (isLeapYear((int) m_nYear) && m_nMonth > 2 ? 1 : 0);

		m_nNumber = nDay;
		return isValidDate();
	}

	public String dateToJDBCEscape() {
		return (isValidDate()) ? (isValidTime()) ? getJDBCTimeStampString() : getJDBCDateString() : getJDBCTimeStampString();
	}

	/**
	 * Formats as yyyy-MM-dd with zero padding; the year is passed through fixYear, so 0..99 print
	 * as 1900..1999.
	 */
	private String getDateString() {
		CharBuffer buffer = new CharBuffer();
		appendFixedLengthInt2String(buffer, fixYear(m_nYear), 4);
		buffer.append('-');
		appendFixedLengthInt2String(buffer, m_nMonth, 2);
		buffer.append('-');
		appendFixedLengthInt2String(buffer, m_nDay, 2);

		return buffer.toString();
	}

	// Returns the date as a JDBC escape string, which can be used in SQL queries

	public String getJDBCDateString() {
		return new StringBuffer().append("{d '").append(getDateString()).append("'}").toString();
	}

	/**
	 * Converts at whole-second precision through a new instance, so shared state is left
	 * untouched.
	 */
	public static String getJDBCDateString(double nNumber) {
		DateTime dateTime = new DateTime(nNumber);
		dateTime.numberToDate(0);
		return dateTime.getJDBCDateString();
	}

	private String getTimeString() {
		CharBuffer buffer = new CharBuffer();
		appendFixedLengthInt2String(buffer, m_nHour, 2);
		buffer.append(':');
		appendFixedLengthInt2String(buffer, m_nMinute, 2);
		buffer.append(':');
		appendFixedLengthInt2String(buffer, m_nSecond, 2);
		return buffer.toString();
	}

	public String getJDBCTimeString() {
		return new StringBuffer().append("{t '").append(getTimeString()).append("'}").toString();
	}

	public static String getJDBCTimeString(double nNumber) {
		DateTime dateTime = new DateTime(nNumber);
		dateTime.numberToTime(0);
		return dateTime.getJDBCTimeString();
	}

	public String getJDBCTimeStampString() {
		// include date and time ...

		return new StringBuffer().append("{ts '").append(getDateString()).append(" ").append(getTimeString()).append("'}").toString();
	}

	public static String getJDBCTimeStampString(double nNumber) {
		DateTime dateTime = new DateTime(nNumber);
		dateTime.numberToDateTime(0);
		return dateTime.getJDBCTimeStampString();
	}

	/**
	 * Pads on the left with zeros up to length, e.g. value 7 with length 2 gives "07".
	 */
	private void appendFixedLengthInt2String(CharBuffer buffer, int value, int length) {
		String result = String.valueOf(value);
		int valueLength = result.length();

		if (valueLength == length) {
			buffer.append(result);
		} else if (valueLength > length) {
			buffer.append(result.substring(0, 3));
		} else {
			for (int i = valueLength; i < length; i++) {
				buffer.append('0');
			}

			buffer.append(result);
		}
	}

	public boolean numberToTime(int precision) {
		return n2dt(null, false, true, precision);
	}

	/**
	 * Stores the time of day as a fraction: 12:00:00.000 gives 43,200,000 / 86,400,000 = 0.5. When
	 * datePart is false the fraction is added to the serial already in m_nNumber, so dateToNumber
	 * must run first; when true the result is time only. Negative fields are refused, but values
	 * above their usual range are not, so 25:00 would spill into the next day.
	 */
	public boolean timeToNumber(boolean datePart) {
		if (m_nHour < 0 || m_nMinute < 0 || m_nSecond < 0 || m_nMilliSecond < 0) {
			return false;
		}

		double nNumber = (((double) m_nHour * 60.0 + (double) m_nMinute) * 60.0 + (double) m_nSecond) * 1000.0 + (double) m_nMilliSecond;

		nNumber /= (24.0 * 60.0 * 60.0 * 1000.0);

		if (!datePart) {
			nNumber += m_nNumber;
		}

		if (!isValidTime(nNumber)) {
			return false;
		}

		m_nNumber = nNumber;
		return true;
	}

	public void getDate(Group group) {
		getDateTime(group);
	}

	public void getTime(Group group) {
		getDateTime(group);
	}

	/**
	 * Fills the fields from the current clock through the group's shared Date, using its
	 * local-time getters. m_nNumber is not updated; call dateTimeToNumber for a serial.
	 */
	public void getDateTime(Group group) {
		Date tmpDate = group.tmpDate;
		long nNow = System.currentTimeMillis();
		tmpDate.setTime(nNow);

		m_nMonth = (short) (tmpDate.getMonth() + 1);
		m_nDay = (short) (tmpDate.getDate());
		m_nYear = (short) (tmpDate.getYear() + 1900);

		m_nHour = (short) tmpDate.getHours();

		m_n12Hour = (short) (m_nHour != 0 ? (m_nHour > 12 ? m_nHour - 12 : m_nHour) : 12);

		m_nMinute = (short) tmpDate.getMinutes();
		m_nSecond = (short) tmpDate.getSeconds();
		// Date gives no millisecond getter, so the remainder of the epoch millis is used.
		m_nMilliSecond = (short) (nNow % 1000L);
	}

	public boolean numberToDateTime(BasicLocaleInfo localeInfo, int precision) {
		return n2dt(localeInfo, true, true, precision);
	}

	public boolean numberToDateTime(int precision) {
		return numberToDateTime(null, precision);
	}

	public boolean dateTimeToNumber() {
		boolean noDate = false;
		// Zero month, day and year mark a time-only value, which becomes a bare fraction of a day.
		if (m_nMonth == 0 && m_nDay == 0 && m_nYear == 0) {
			noDate = true;
		}

		if (!noDate && !dateToNumber()) {
			return false;
		}

		return timeToNumber(noDate);
	}

	/**
	 * Compares parsed tokens from parseStart against input template tokenStart. A template holds
	 * its token count at [0], flags at [1] and token codes from [2], ending with 0; only the high
	 * byte, the token class, is compared at first. A template whose class is lower than the
	 * token's returns partial so scanning continues, and a higher one returns none, so the search
	 * relies on templates in ascending order. Because m_nCheckIndex is kept between calls, a
	 * prefix matched against one template is not compared again for the next.
	 */
	private short checkFormatTokens(ExtendedLocaleInfo localeInfo, int parseStart, int tokenStart) {
		int i, diff;

		char[] format;

		if (tokenStart >= localeInfo.m_inputFormats.length) {
			return eMatchNone;
		}

		format = localeInfo.m_inputFormats[tokenStart];

		if (format[0] < m_nCheckIndex) {
			return eMatchNone;
		}

		if (m_nCheckIndex + parseStart < m_nParseTokens) {
			diff = (format[m_nCheckIndex + 2] & 0xFF00) - (m_parseBuffer[(m_nCheckIndex + parseStart) * 3] & 0xFF00);

			if (diff < 0) {
				return eMatchPartial;
			}

			if (diff > 0) {
				return eMatchNone;
			}

			for (m_nCheckIndex++; m_nCheckIndex + parseStart < m_nParseTokens && (format[m_nCheckIndex + 2] & 0xFF00) == (m_parseBuffer[(m_nCheckIndex + parseStart) * 3] & 0xFF00); m_nCheckIndex++);
		}

		// The template still expects more tokens than the input supplies here, so it can only be a
		// partial match.
		if (format[m_nCheckIndex + 2] != 0) {
			return eMatchPartial;
		}

		// validate the values of the matched tokens

		for (i = m_nCheckIndex; i-- > 0;) {
			char nToken = m_parseBuffer[(i + parseStart) * 3];

			// A token with no subtype (such as 0x0100, any number) fits any code in its class; a
			// token with a subtype must equal the template code. The values are then range-checked
			// by the template's code.
			if ((nToken & (~0xFF00)) == 0 || nToken == format[i + 2]) {
				switch (format[i + 2]) {
					case 0x0101: { // day

						int nDay = (short) m_parseBuffer[(i + parseStart) * 3 + 1];

						if (nDay < 1 || nDay > 31) {
							return eMatchPartial;
						}

						break;
					}
					case 0x0102: { // month

						int nMonth = (short) m_parseBuffer[(i + parseStart) * 3 + 1];

						if (nMonth < 1 || nMonth > 12) {
							return eMatchPartial;
						}

						break;
					}
					case (0x0103): { // year

						int nYear = (short) m_parseBuffer[(i + parseStart) * 3 + 1];

						// Values up to 99 pass, as they are later widened to a four-digit year.
						if (nYear > 99 && (nYear < 1900 || nYear > 9999)) {
							return eMatchPartial;
						}

						break;
					}
					case (0x0104): { // era year

						if (m_parseBuffer[(i + parseStart) * 3 + 1] < 1) {
							return eMatchPartial;
						}
						break;
					}
					case (0x0107): { // second

						if (m_parseBuffer[(i + parseStart) * 3 + 1] > 59 || m_parseBuffer[(i + parseStart) * 3 + 2] > 999) {
							return eMatchPartial;
						}

						break;
					}
					default: {
						break;
					}
				} /* switch */
			} else {
				return eMatchPartial;
			}
		}

		return eMatchExact;
	}

	/**
	 * Matches characters of the input from parseStart against text token tokenStart by collation
	 * weight, following the same ordering and m_nCheckIndex rules as checkFormatTokens. Exact
	 * means every weight of the token matched; the comparison is cut at the end of the input.
	 */
	private short checkTokenChars(ExtendedLocaleInfo localeInfo, StringParser string, int parseStart, int tokenStart) {
		// locals ...

		int compareLen;
		int diff;

		char[] tokenData;
		short[] tokenWeights;

		if (tokenStart >= localeInfo.m_inputTokenData.length) {
			return eMatchNone;
		}

		tokenData = localeInfo.m_inputTokenData[tokenStart];
		tokenWeights = localeInfo.m_inputTokenWeights[tokenStart];

		if (((int) tokenData[0] & 0xFFFF) < m_nCheckIndex) {
			return eMatchNone;
		}

		compareLen = string.m_nLength - parseStart;

		if (tokenWeights.length < compareLen) {
			compareLen = tokenWeights.length;
		}

		if (m_nCheckIndex < compareLen) {
			diff = ((int) tokenWeights[m_nCheckIndex] & 0xFFFF) - ((int) string.m_weights[m_nCheckIndex + parseStart] & 0xFFFF);

			if (diff < 0) {
				return eMatchPartial;
			}

			if (diff > 0) {
				return eMatchNone;
			}

			for (m_nCheckIndex++; m_nCheckIndex < compareLen; m_nCheckIndex++) {
				if (tokenWeights[m_nCheckIndex] != string.m_weights[m_nCheckIndex + parseStart]) {
					return eMatchPartial;
				}
			}
		}

		return (m_nCheckIndex == tokenWeights.length) ? eMatchExact : eMatchPartial;
	}

	public boolean stringToDateTime(Group group, StringParser string, short[] dateTimeFlags) {
		return stringToDateTime(group, string, dateTimeFlags, group.getExtendedLocaleInfo());
	}

	private static SimpleDateFormat s_ropDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US);

	/**
	 * Parses text such as 2000-01-31T13:45:00 in the default time zone. The formatter is shared
	 * and SimpleDateFormat is not thread-safe, hence the lock; any failure while parsing or
	 * converting returns false.
	 */
	public boolean ropTimeToDateTime(String sString) {
		try {
			synchronized (s_ropDateFormat) {
				setDate(s_ropDateFormat.parse(sString));
			}
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Goes through Calendar at whole-second precision, then formats in the same pattern under the
	 * same lock.
	 */
	public static String getRopTimeString(double nNumber) {
		synchronized (s_ropDateFormat) {
			return s_ropDateFormat.format(new Date(DateTime.numberToMillis(nNumber)));
		}
	}

	/**
	 * Fills the fields from text and returns true only when the whole string was consumed as a
	 * date, a time or both. On failure the parser position goes back to where it started.
	 * dateTimeFlags[0], when given, receives a format id: 22 and 14 are the ids getString picks
	 * for values with and without a time fraction.
	 */
	public boolean stringToDateTime(
		Group group,
		StringParser string,
		short[] dateTimeFlags,
		ExtendedLocaleInfo localeInfo) {
		// shortcut to table ...

		WeightTableBase wt = string.m_wt;

		// expand locals ...

		int charIndex, formatIndex, tokenIndex;

		int nOffTime, iTmp, tmpIndex;
		short nTmp;

		// remember where it all started ...

		int nStart = string.m_nNext;

		// clip leading spaces ...

		string.clipSpaces();

		// if all spaces, there is nothing to parse ...

		if (string.atEnd()) {
			string.m_nNext = nStart;
			return false;
		}

		// start ...

		nOffTime = string.m_nNext;

		// first try the plain numeric date and/or time forms ...

		boolean bStartsWithDigit = wt.isDigit(string.m_weights[string.m_nNext]);

		// Fast path: digits, date separator, digits, date separator, digits, then an optional
		// h:mm[:ss] with AM/PM before or after. Anything else rewinds to nOffTime and falls
		// through to the general tokenizer.
		if (bStartsWithDigit || localeInfo.m_bLeftAMPM) {
			short nTok1 = 0, nTok2 = 0, nTok3 = 0;
			boolean bGotDate = false, bGotTime = false, bGotSeconds = false;
			boolean bGotAMPM = false, bGotPM = false;

			if (bStartsWithDigit
				&& (nTok1 = string.clipShortFast()) >= 0
				&& string.clipChar(localeInfo.m_ctDateSeparator)
				&& (nTok2 = string.clipShortFast()) >= 0
				&& string.clipChar(localeInfo.m_ctDateSeparator)
				&& (nTok3 = string.clipShortFast()) >= 0) {
				switch (localeInfo.m_eDateOrder) {
					case 0: // month, day, year
						m_nMonth = nTok1;
						m_nDay = nTok2;
						m_nYear = nTok3;
						break;
					case 1: // day, month, year
						m_nDay = nTok1;
						m_nMonth = nTok2;
						m_nYear = nTok3;
						break;
					case 2: // year, month, day
						m_nYear = nTok1;
						m_nMonth = nTok2;
						m_nDay = nTok3;
						break;
				} /* switch */

				// Two-digit years pivot at 30: 25 becomes 2025 and 45 becomes 1945.
				if (m_nYear <= 99) {
					if (m_nYear < 30) {
						m_nYear += (short) 2000;
					} else {
						m_nYear += (short) 1900;
					}
				}

				// special month constraint check (if 29 days, must be leap year)
				bGotDate = m_nYear >= 1900 && m_nYear <= 9999 && m_nMonth >= 1 && m_nMonth <= 12 && m_nDay >= 1
					&& (m_nDay <= m_bDaysInMonth[m_nMonth] || m_nDay == 29 && DateTime.isLeapYear(m_nYear));
			}

			if (bGotDate) {
				string.clipSpaces();
			} else {
				string.m_nNext = nOffTime;
				m_nDay = m_nMonth = m_nYear = 0;
			}

			if (localeInfo.m_bLeftAMPM) {
				if (string.clipString(localeInfo.m_stAM)) {
					bGotAMPM = true;
					string.clipSpaces();
				} else if (string.clipString(localeInfo.m_stPM)) {
					bGotAMPM = true;
					bGotPM = true;
					string.clipSpaces();
				}
			}

			if ((m_nHour = string.clipShortFast()) >= 0) {
				bGotTime = m_nHour <= 23
					&& string.clipChar(localeInfo.m_ctTimeSeparator)
					&& (m_nMinute = string.clipShortFast()) >= 0
					&& m_nMinute <= 59;

				if (bGotTime) {
					m_nSecond = 0;

					// seconds are optional ...

					if (string.clipChar(localeInfo.m_ctTimeSeparator)) {
						bGotSeconds = bGotTime = (m_nSecond = string.clipShortFast()) >= 0 && m_nSecond <= 59;
					}
				}

				if (bGotTime) {
					m_nMilliSecond = 0;

					// check for AM or PM (optional) ...

					string.clipSpaces();

					if (!localeInfo.m_bLeftAMPM) {
						if (string.clipString(localeInfo.m_stAM)) {
							bGotAMPM = true;
							string.clipSpaces();
						} else if (string.clipString(localeInfo.m_stPM)) {
							bGotAMPM = true;
							bGotPM = true;
							string.clipSpaces();
						}
					}

					// if there is AM or PM specification ...

					if (bGotAMPM) {
						// With AM or PM the hour must be 1..12. 12 AM becomes hour 0, and 3 PM
						// becomes 15 with m_n12Hour 3.
						bGotTime = (m_nHour >= 1 && m_nHour <= 12);

						if (bGotPM) {
							if ((m_n12Hour = m_nHour) != 12) {
								m_nHour += 12;
							}
						} else if ((m_n12Hour = m_nHour) == 12) {
							m_nHour = 0;
						}
					} else {
						m_n12Hour = (m_nHour == 0 ? 12 : m_nHour > 12 ? (short) (m_nHour - 12) : m_nHour);
					}
				}

				// A number that starts a time but does not complete one spoils the whole fast
				// path, date included.
				if (!bGotTime) {
					// if time is bad - date is bad too ...

					bGotDate = false;
				}
			}

			if (!bGotTime) {
				// if no time set time values to 0 ...

				m_nMilliSecond = m_nSecond = m_nMinute = m_nHour = 0;
			}

			// if date and/or time and at end (word boundary)
			if ((bGotDate || bGotTime) && string.atEnd()) {
				if (dateTimeFlags != null) {
					dateTimeFlags[0] = bGotDate
						? (bGotTime ? (short) 22 : (short) 14)
						: (bGotAMPM ? (bGotSeconds ? (short) 19 : (short) 18) : (bGotSeconds ? (short) 21 : (short) 20));
				}

				return true;
			}

			string.m_nNext = nOffTime;
		}

		// parse as many tokens as possible ...

		m_nParseTokens = 0;
		char nToken = 0;

		while (string.m_nNext < string.m_nLength) {
			// check if at maxToken limit ...

			if (m_nParseTokens >= kMaxParseTokens) {
				string.m_nNext = nStart;
				return false;
			}

			short charWeight = string.m_weights[string.m_nNext];

			// found numeric

			if (wt.isDigit(charWeight)) {
				short contentToClip;

				if ((contentToClip = string.clipShortFast()) < 0) {
					string.m_nNext = nStart;
					return false;
				}

				m_parseBuffer[m_nParseTokens * 3 + 1] = (char) contentToClip;

				// A number right after an era token is the year within that era.
				if (nToken == 0x0300) {
					// a number following an era is an era year

					nToken = 0x0104;
				} else // see if fraction of second follows ...

				if (nToken == 0x0B00 && string.m_nNext + 1 < string.m_nLength && string.m_weights[string.m_nNext] == localeInfo.m_ctDecimalSeparator.m_nWeight && wt.isDigit(string.m_weights[string.m_nNext + 1])) {
					// A decimal separator and digit after a time separator turn the number into
					// seconds with a fraction of up to three digits, scaled to milliseconds: ".5"
					// becomes 500 and ".05" becomes 50.
					iTmp = ++string.m_nNext;

					if ((nTmp = string.clipShortFast()) < 0 || string.m_nNext - iTmp > 3) {
						string.m_nNext = nStart;
						return false;
					}

					// promote nTmp to 1/1000th second

					switch (string.m_nNext - iTmp) {
						case 1:
							nTmp *= 100;
							break;
						case 2:
							nTmp *= 10;
							break;
						default:
							break; // 3 (millisecs .xxx)
					} /* switch */

					m_parseBuffer[m_nParseTokens * 3 + 2] = (char) nTmp;

					nToken = 0x0107;
				} else {
					nToken = 0x0100;
				}
			} else // date separator

			if (charWeight == localeInfo.m_ctDateSeparator.m_nWeight || charWeight == '-' || charWeight == '/') {
				nToken = 0x0700;
				string.m_nNext++;
			} else // time separator

			if (charWeight == localeInfo.m_ctTimeSeparator.m_nWeight || charWeight == ':') {
				nToken = 0x0B00;
				string.m_nNext++;
			} else // comma
			if (charWeight == ',') {
				nToken = 0x0800;
				string.m_nNext++;
			} else // decimal point
			if (charWeight == '.') {
				nToken = 0x0900;
				string.m_nNext++;
			} else {
				// a text token: choose the longest exact match from the locale's token table

				if (charWeight >= 0x0100 || charWeight < 0) {
					// Weights outside Latin-1 share the last slot of the first-character index.
					charWeight = 0x0100;
				}

				int nFirstIndex = localeInfo.m_inputTokenIndexLatin1[charWeight];

				m_nCheckIndex = 0;

				tokenIndex = nFirstIndex - 1;

				if (nFirstIndex < 0) {
					string.m_nNext = nStart;
					return false;
				}

				// find the first exact match

				do {
					if ((nTmp = checkTokenChars(localeInfo, string, string.m_nNext, ++tokenIndex)) == eMatchNone) {
						string.m_nNext = nStart;
						return false;
					}
				} while (nTmp != eMatchExact);

				int nLongestMatchLength = m_nCheckIndex;

				tmpIndex = tokenIndex;

				// Keeps scanning later entries for an exact match longer than the first, stopping
				// at the first none result.
				while ((nTmp = checkTokenChars(localeInfo, string, string.m_nNext, ++tmpIndex)) != eMatchNone) {
					if (nTmp == eMatchExact && m_nCheckIndex > nLongestMatchLength) {
						tokenIndex = tmpIndex;
					}
				}

				string.m_nNext += m_nCheckIndex;

				// put the token into parse buffer

				m_parseBuffer[m_nParseTokens * 3 + 1] = localeInfo.m_inputTokenData[tokenIndex][2];

				nToken = localeInfo.m_inputTokenData[tokenIndex][1];
			}

			m_parseBuffer[m_nParseTokens * 3] = nToken;

			m_nParseTokens++;

			string.clipSpaces();
		}

		// now, match the parsed tokens against the locale's format templates

		boolean bFoundTime = false, bFoundDate = false;
		boolean bIsPM = false, bHasAMPM = false;

		// Defaults before templates apply: day and month 1, year and hour -1 marking "not given",
		// minutes and seconds 0.
		m_nDay = 1;
		m_nMonth = 1;
		m_nEraYear = -1;
		m_nYear = -1;
		short nEra = -1;
		m_nHour = -1;
		m_nMilliSecond = m_nSecond = m_nMinute = 0;
		m_n12Hour = 0;

		formatIndex = 0;
		charIndex = 0;

		// Each pass picks the longest exact template at charIndex and moves past its tokens. The
		// 0x8000 bit of the template's flags tells a date template from a time template, and a
		// second one of either kind fails the parse.
		while (charIndex < m_nParseTokens) {
			// only one date and one time allowed ...

			if (bFoundDate && bFoundTime) {
				string.m_nNext = nStart;
				return false;
			}

			formatIndex = -1;
			m_nCheckIndex = 0;

			short matchResult;

			// find the first exact matching template

			do {
				formatIndex++;

				if ((matchResult = checkFormatTokens(localeInfo, charIndex, formatIndex)) == eMatchNone) {
					string.m_nNext = nStart;
					return false;
				}
			} while (matchResult != eMatchExact);

			int longestMatchedFormat = m_nCheckIndex;

			int trialIterator = formatIndex;

			while ((matchResult = checkFormatTokens(localeInfo, charIndex, ++trialIterator)) != eMatchNone) {
				if (matchResult == eMatchExact && m_nCheckIndex > longestMatchedFormat) {
					formatIndex = trialIterator;
				}
			}

			char[] templ = localeInfo.m_inputFormats[formatIndex];

			// add properties of those tokens to the date/time

			for (int i = m_nCheckIndex; i-- > 0;) {
				switch (templ[i + 2]) {
					case (0x0101): // day
						m_nDay = (short) m_parseBuffer[(i + charIndex) * 3 + 1];
						break;
					case (0x0102): // month
					case (0x0200):
						m_nMonth = (short) m_parseBuffer[(i + charIndex) * 3 + 1];
						break;
					case (0x0103): // year
						m_nYear = (short) m_parseBuffer[(i + charIndex) * 3 + 1];
						break;
					case (0x0104): // era year
						m_nEraYear = (short) m_parseBuffer[(i + charIndex) * 3 + 1];
						break;
					case (0x0105): // hour
						m_nHour = (short) m_parseBuffer[(i + charIndex) * 3 + 1];
						break;
					case (0x0106): // minute
						m_nMinute = (short) m_parseBuffer[(i + charIndex) * 3 + 1];
						break;
					case (0x0107): // second, millisecond
						m_nSecond = (short) m_parseBuffer[(i + charIndex) * 3 + 1];
						m_nMilliSecond = (short) m_parseBuffer[(i + charIndex) * 3 + 2];
						break;
					case (0x0300): // era
						nEra = (short) m_parseBuffer[(i + charIndex) * 3 + 1];
						break;
					case 0x0A00: // AM/PM
						bHasAMPM = true;
						bIsPM = m_parseBuffer[(i + charIndex) * 3 + 1] != 0;
						break;
					default:
						break;
				} /* switch */
			} /* i */

			if ((templ[1] & 0x8000) != 0) {
				bFoundDate = true;
			} else {
				bFoundTime = true;
			}

			// advance index

			charIndex += m_nCheckIndex;
		} /* while charIndex ... */

		boolean bOk = true;

		if (bFoundDate) {
			if (nEra >= 0) {
				// Era years count from 1, so era year 1 is the era's starting year.
				m_nYear = (short) (m_nEraYear + m_japaneseEraYears[nEra] - 1);
				bOk &= m_nYear >= 1900 && m_nYear <= 9999;
			} else if (m_nYear <= 99) {
				// A missing year (-1) takes the current year from the clock; two-digit years use
				// the same pivot at 30 as the fast path.
				if (m_nYear == -1) {
					// no year given, use the current one
					Date now = group.tmpDate;
					now.setTime(System.currentTimeMillis());
					m_nYear = (short) (now.getYear() + 1900);
				} else if (m_nYear < 30) {
					m_nYear += (short) 2000;
				} else {
					m_nYear += (short) 1900;
				}
			}
		} else {
			m_nYear = m_nDay = m_nMonth = 0;
		}

		if (bOk && bFoundTime) {
			if (bHasAMPM) {
				if ((bOk = ((m_nHour >= 1) && (m_nHour <= 12))) != false) {
					m_n12Hour = m_nHour;

					if (bIsPM) {
						if (m_nHour != 12) {
							m_nHour += 12;
						}
					} else if (m_nHour == 12) {
						m_nHour = 0;
					}
				}
			} else {
				if (bFoundDate) {
					bOk &= (m_nHour >= 0);
				}

				// Without AM/PM, hours map to a 12-hour clock with 0 and 12 both shown as 12; e.g.
				// 15 gives 3.
				m_n12Hour = (short) (m_nHour % 12);

				if (m_n12Hour == 0) {
					m_n12Hour = 12;
				}
			}

			// A time template matched with no hour token leaves hour -1, which is treated as hour
			// 0.
			if (m_nHour < 0) {
				m_nHour = 0;
				m_n12Hour = 0;
			} else {
				bOk &= (m_nMinute <= 59);
			}
		} else {
			m_nMilliSecond = m_nSecond = m_nMinute = m_nHour = m_n12Hour = 0;
		}

		if (bOk) {
			if (dateTimeFlags != null) {
				if (bFoundDate && bFoundTime) {
					dateTimeFlags[0] = (short) 0x16;
				} else {
					dateTimeFlags[0] = (short) (localeInfo.m_inputFormats[formatIndex][1] & 0x7FFF);
				}
			}

			// A day past the month's length passes only as the 29th, and then only when the year
			// is a leap year.
			if (m_nDay > m_bDaysInMonth[m_nMonth] && (m_nDay != 29 || m_nYear >= 0 && !DateTime.isLeapYear(m_nYear))) {
				bOk = false;
			}
		}

		if (!bOk) {
			string.m_nNext = nStart;
		}

		return bOk;
	}

	public short getDaysInMonth() {
		return getDaysInMonth(m_nMonth, m_nYear);
	}

	public short getDaysInQuarter() {
		return getDaysInQuarter(m_nQuarter, m_nYear);
	}

	public short getDaysInYear() {
		return getDaysInYear(m_nYear);
	}

	public int getDaysInYears(int nYears) {
		return getDaysInYears(m_nYear, nYears);
	}

	/**
	 * Day 1 of March in a leap year: 59 + 1 + 1 = 61.
	 */
	public int getDayOfYear() {
		return m_nCumDaysInMonth[m_nMonth - 1] + m_nDay + ((m_nMonth > 2 && isLeapYear(m_nYear)) ? 1 : 0);
	}

	public short getFirstMonthOfQuarter() {
		return getFirstMonthOfQuarter(m_nQuarter);
	}

	/**
	 * Whole days times 24 plus the current hour field, so the hour must come from numberToDateTime
	 * on the same serial.
	 */
	public int getTotalHours() {
		return (int) m_nNumber * 24 + m_nHour;
	}

	public int getTotalMinutes() {
		return getTotalHours() * 60 + m_nMinute;
	}

	public double getTotalSeconds() {
		return getTotalMinutes() * 60.0 + m_nSecond;
	}

	public boolean isValidDate() {
		return isValidDate(m_nNumber);
	}

	public boolean isValidTime() {
		return isValidTime(m_nNumber);
	}

	public boolean isWeekend() {
		return m_nWeekday == 1 || m_nWeekday == 7;
	}

	// serial number conversion

	public boolean numberToDate(BasicLocaleInfo localeInfo, double nNumber, int precision) {
		m_nNumber = nNumber;
		return numberToDate(localeInfo, precision);
	}

	public boolean numberToDate(double nNumber, int precision) {
		m_nNumber = nNumber;
		return numberToDate(null, precision);
	}

	public boolean numberToTime(double nNumber, int precision) {
		m_nNumber = nNumber;
		return numberToTime(precision);
	}

	public boolean numberToDateTime(BasicLocaleInfo localeInfo, double nNumber, int precision) {
		m_nNumber = nNumber;
		return numberToDateTime(localeInfo, precision);
	}

	public boolean numberToDateTime(double nNumber, int precision) {
		m_nNumber = nNumber;
		return numberToDateTime(null, precision);
	}

	public void setDate(int nMonth, int nDay, int nYear) {
		m_nMonth = (short) nMonth;
		m_nDay = (short) nDay;
		m_nYear = (short) nYear;
	}

	public void setTime(int nHour, int nMinute, int nSecond, int nMilliSecond) {
		m_nHour = (short) nHour;
		m_nMinute = (short) nMinute;
		m_nSecond = (short) nSecond;
		m_nMilliSecond = (short) nMilliSecond;
	}

	// static methods

	public static short fixYear(int nYear) {
		// Only 0..99 are widened: 5 becomes 1905, while 2005 and negative years pass unchanged.
		if (nYear >= 0 && nYear <= 99) {
			nYear += 1900;
		}

		return (short) nYear;
	}

	public static short getDaysInMonth(int nMonth, int nYear) {
		return (nMonth == 2 && DateTime.isLeapYear(nYear)) ? (short) 29 : (short) m_bDaysInMonth[nMonth];
	}

	/**
	 * Sums the quarter's three months; quarter 1 of 2024 gives 31 + 29 + 31 = 91.
	 */
	public static short getDaysInQuarter(int nQuarter, int nYear) {
		short sDaysInQuarter = (short) 0;

		int nFirstMonth = getFirstMonthOfQuarter(nQuarter);

		for (int i = nFirstMonth; i <= nFirstMonth + 2; i++) {
			sDaysInQuarter += getDaysInMonth(i, nYear);
		}

		return sDaysInQuarter;
	}

	public static short getDaysInYear(int nYear) {
		return (short) (DateTime.isLeapYear(nYear) ? 366 : 365);
	}

	public static int getDaysInYears(int nYear, int nPeriod) {
		int nDays = 0;

		for (int i = 0; i < nPeriod; i++) {
			nDays += getDaysInYear(nYear + i);
		}

		return nDays;
	}

	public static short getFirstMonthOfQuarter(int nQuarter) {
		return (short) ((nQuarter - 1) * 3 + 1);
	}

	public static boolean hasValidDateComponent(double nNumber) // If nNumber has a valid date component
	{
		return isValidDate(nNumber);
	}

	public static boolean hasDisplayableDateComponent(double nNumber) // If nNumber has a date that is displayable
	{
		return nNumber >= 1 && nNumber < 2958466;
	}

	public static boolean hasValidTimeComponent(double nNumber) // If nNumber has a time component
	{
		return isValidTime(nNumber) && (Math.floor(nNumber) < nNumber);
	}

	private static boolean isLeapCentury(int nCentury) {
		// Century 19 counts as leap because 1900 is treated as a leap year in this serial scheme.
		return nCentury % 4 == 0 || nCentury == 19; // century 19 counts 1900 as a leap year
	}

	public static boolean isLeapYear(int nYear) {
		// 1900 is treated as leap to keep the serials in step with n2dt; 2000 is leap and 2100 is
		// not.
		return ((nYear & 3) == 0) && (nYear % 100 != 0 || nYear % 400 == 0 || nYear == 1900);
	}

	/**
	 * isValidTime checks the same range, so any valid serial passes both.
	 */
	public static boolean isValidDate(double nNumber) {
		return nNumber >= 0.0 && nNumber < 2958466.0;
	}

	public static boolean isValidTime(double nNumber) {
		return nNumber >= 0.0 && nNumber < 2958466.0;
	}

	// wrapped Java Calendar conversions

	public static long numberToMillis(double nNumber) {
		return numberToMillis(nNumber, null);
	}

	/**
	 * Builds a Calendar in the default time zone from the fields at whole-second precision.
	 */
	public static long numberToMillis(double nNumber, BasicLocaleInfo localeInfo) {
		DateTime dateTime = new DateTime(nNumber);

		dateTime.numberToDateTime(localeInfo, 0);

		Calendar cal = Calendar.getInstance();

		cal.set(dateTime.m_nYear, dateTime.m_nMonth - 1, dateTime.m_nDay, dateTime.m_nHour, dateTime.m_nMinute, dateTime.m_nSecond);

		return cal.getTime().getTime();
	}

	public static double getCurrentExcelTime() {
		return getExcelTime(new Date().getTime());
	}

	/**
	 * Shared scratch objects for getExcelTime and setDate; every use holds the s_calendar lock.
	 */
	private static DateTime s_dateTime = new DateTime();
	private static Date s_date = new Date();
	private static Calendar s_calendar = Calendar.getInstance();

	private void setDate(Date date) {
		synchronized (s_calendar) {
			// Zeroed first so that a date conversion failing before it stores a serial adds
			// nothing to the fallback time value.
			m_nNumber = 0.0;

			s_calendar.setTime(date);

			// set date & time part

			setDate(s_calendar.get(Calendar.MONTH) + 1, s_calendar.get(Calendar.DAY_OF_MONTH), s_calendar.get(Calendar.YEAR));
			setTime(s_calendar.get(Calendar.HOUR_OF_DAY), s_calendar.get(Calendar.MINUTE), s_calendar.get(Calendar.SECOND), s_calendar.get(Calendar.MILLISECOND));

			// conversion

			if (!dateTimeToNumber()) {
				timeToNumber(s_calendar.get(Calendar.MONTH) == 0 && s_calendar.get(Calendar.DAY_OF_WEEK) == 0 && s_calendar.get(Calendar.YEAR) == 0);
			}
		}
	}

	// Calculate the Excel serial date/time as a double given the # of millisec as a long.

	public static double getExcelTime(long nMillis) {
		// Splits the millis into local-time fields through the shared Calendar, then rebuilds a
		// serial with dateTimeToNumber.
		synchronized (s_calendar) {
			s_date.setTime(nMillis);
			s_dateTime.m_nNumber = 0.0;

			s_calendar.setTime(s_date);

			// set date & time part

			s_dateTime.setDate(s_calendar.get(Calendar.MONTH) + 1, s_calendar.get(Calendar.DAY_OF_MONTH), s_calendar.get(Calendar.YEAR));
			s_dateTime.setTime(s_calendar.get(Calendar.HOUR_OF_DAY), s_calendar.get(Calendar.MINUTE), s_calendar.get(Calendar.SECOND), s_calendar.get(Calendar.MILLISECOND));

			// conversion

			if (!s_dateTime.dateTimeToNumber()) {
				s_dateTime.timeToNumber(s_calendar.get(Calendar.MONTH) == 0 && s_calendar.get(Calendar.DAY_OF_WEEK) == 0 && s_calendar.get(Calendar.YEAR) == 0);
			}

			return s_dateTime.m_nNumber;
		}
	}

	private Value m_val = null;
	private ValueFormat m_valFormat = null;
	private FormatBuffer m_bufFormat = null;

	public String getString(double nNumber, Group group, int nFormatId) {
		numberToDate(nNumber, 0);
		return getString(group, nFormatId);
	}

	public String getString(double nNumber, Group group) {
		numberToDate(nNumber, 0);
		return getString(group);
	}

	/**
	 * Formats m_nNumber with the locale's value format nFormatId, holding the group lock for the
	 * whole call. Returns null for a serial out of range or a template that fails to parse. The
	 * formatting helpers are created on first use and reused afterwards.
	 */
	public String getString(Group group, int nFormatId) {

		group.getLock();

		try {
			if (!isValidDate()) {
				return null;
			}

			if (m_val == null) {
				m_val = new Value();
				m_valFormat = new ValueFormat(0, false);
				m_bufFormat = new FormatBuffer();
			}

			ExtendedLocaleInfo extendedLocaleInfo = group.getExtendedLocaleInfo();

			StringParser template = group.getStringParser(extendedLocaleInfo.m_valueFormats[nFormatId]);

			if (!m_valFormat.parse(group, template, null, Locale.getBasicLocaleInfo(group, 1610612736))) {
				return null;
			}

			m_val.setValue(m_nNumber);
			m_valFormat.format(group, m_val, m_bufFormat);

			return m_bufFormat.toString();
		} finally {
			group.releaseLock();
		}
	}

	public String getString(Group group) {
		// A serial with a fractional part uses format 22, a whole one format 14.
		return getString(group, m_nNumber - (long) m_nNumber > 0 ? 22 : 14);
	}

	/**
	 * Tries the string as date/time text first; if that fails, the string is read as a serial
	 * number. Returns null when neither works, and always releases the parser and the group lock.
	 */
	public static final DateTime createDateTime(Group group, String sString) {
		DateTime dateTime = null;

		// parse string input

		StringParser parser = null;

		group.getLock();

		try {
			parser = group.getStringParser(sString);

			dateTime = new DateTime();

			if (!dateTime.stringToDateTime(group, parser, null) || !dateTime.dateTimeToNumber()) {
				try {
					if (!dateTime.numberToDate(group.getBasicLocaleInfo(), Double.valueOf(sString).doubleValue(), 0)) {
						return null;
					}
				} catch (NumberFormatException e) {
					return null;
				}
			}
		} finally {
			if (parser != null) {
				group.release(parser);
			}

			group.releaseLock();
		}

		return dateTime;
	}

}
