/*
 * Holds one cell-style value as a type tag plus a double and a text buffer, and converts it
 * between text, number, logical and error forms. The double carries numbers, logicals as 1 or 0,
 * and error codes. m_text is reused by the text setters, so it can stay non-null after the type
 * changes. Text is coerced to a number through s2n, which borrows a StringParser from the Group
 * and uses the Group's shared tmpValue and tmpDateTime objects. Rendering goes through appendValue
 * with locale resources, and compare defines the sort order across types.
 */
package com.f1j.util;

import java.io.Serializable;

public class Value extends Obj implements ParseConstants, Serializable
{
	/**
	 * Type tags stored in m_eType. The last fallback in compare orders mixed types by these
	 * numbers, so empty < number < text < logical < error.
	 */
	final static public byte eEmpty = 0;
	final static public byte eNumber = 1;
	final static public byte eText = 2;
	final static public byte eLogical = 3;
	final static public byte eError = 4;
	final static public byte kNrValueTypes = 5;
	/**
	 * Error codes kept in m_nNumber when the type is eError. The lookup loops run from 1 to
	 * kNrErrors - 1, so eNoError is never matched as a token.
	 */
	final static public byte eNoError = 0;
	final static public byte eNull = 1;
	final static public byte eDivideByZero = 2;
	final static public byte eInvalidValue = 3;
	final static public byte eInvalidRef = 4;
	final static public byte eInvalidDefinedName = 5;
	final static public byte eInvalidNumber = 6;
	final static public byte eNA = 7;
	final static public byte eInvalidFormula = 8;
	final static public int kNrErrors = 9;
	/**
	 * Shared zero number, built once when the class loads.
	 */
	final static public Value m_zero;

	static
	{
		m_zero = new Value();
		m_zero.setZero();
	}

	public byte m_eType;
	/**
	 * Holds the number, 1.0 or 0.0 for a logical, or the error code for an error. setEmpty and
	 * clear reset it to 0.0.
	 */
	public double m_nNumber;
	/**
	 * The text setters reuse this buffer in place when it is present. setEmpty and the numeric
	 * setters leave it as it is, and only clear() drops it.
	 */
	public CharBuffer m_text;

	public Mutable newInstance(final CopyInfo copyInfo)
	{
		return new Value(this, copyInfo);
	}

	public void appendValue(final CharBuffer charBuffer, final Group group, final BasicLocaleInfo basicLocaleInfo)
	{
		// Empty values append nothing. Logicals test m_nNumber against zero, so any non-zero value
		// is true.
		switch (m_eType)
		{
		case eNumber:
			group.append(m_nNumber, charBuffer, basicLocaleInfo.m_ctDecimalSeparator);
			break;
		case eText:
			charBuffer.append(m_text);
			break;
		case eLogical:
			final boolean bTrue = m_nNumber != 0.0;
			if (isLogicalShownAsNumeric())
			{
				charBuffer.append(bTrue ? "1" : "0");
			} else
			{
				charBuffer.append(bTrue, group);
			}
			break;
		case eError:
			// The error code sits in m_nNumber and is narrowed through int to short before the
			// token lookup.
			final StringToken stringToken = getValueErrorToken((short) (int) m_nNumber, group, basicLocaleInfo.m_lcidUI);
			charBuffer.append(stringToken);
			break;
		default:
			break;
		}
	}

	public static StringToken getValueErrorToken(final short errorType, final Group group, final int lcid)
	{
		final WeightTable weighttable = WeightTable.getWeightTable(group, lcid);
		int statementId;
		// Codes 1 to 7 resolve through the pvt Resources. eInvalidFormula and any other code,
		// eNoError included, go through the package's own Resources class; unlisted codes get the
		// generic rscValueError string.
		switch (errorType)
		{
		case eNull: // '\001'
			statementId = com.f1j.util.pvt.Resources.rscValueErrorNull;
			break;
		case eDivideByZero: // '\002'
			statementId = com.f1j.util.pvt.Resources.rscValueErrorDiv0;
			break;
		case eInvalidValue: // '\003'
			statementId = com.f1j.util.pvt.Resources.rscValueErrorValue;
			break;
		case eInvalidRef: // '\004'
			statementId = com.f1j.util.pvt.Resources.rscValueErrorRef;
			break;
		case eInvalidDefinedName: // '\005'
			statementId = com.f1j.util.pvt.Resources.rscValueErrorName;
			break;
		case eInvalidNumber: // '\006'
			statementId = com.f1j.util.pvt.Resources.rscValueErrorNum;
			break;
		case eNA: // '\007'
			statementId = com.f1j.util.pvt.Resources.rscValueErrorNA;
			break;
		case eInvalidFormula: // '\b'
			final Resources resources = Resources.getResources(group, lcid);
			return resources.getStringToken(weighttable, Resources.rscValueErrorFormula);

		default:
			return Resources.getResources(group, lcid).getStringToken(weighttable, Resources.rscValueError);
		}
		return com.f1j.util.pvt.Resources.getResources(group, lcid).getStringToken(weighttable, statementId);
	}

	public static StringToken getValueErrorToken(final short errorType, final Group group)
	{
		// Uses the group's UI locale in place of an explicit one.
		return getValueErrorToken(errorType, group, group.getUILocale());
	}

	/**
	 * Coerces this value to a number in place and reports success. Logical and empty keep their
	 * stored double, so TRUE becomes 1. Text that parses is replaced by the parsed result. If s2n
	 * reads an error token, the value becomes that error and the method returns false. Any other
	 * failure sets eInvalidValue, while an existing error is kept.
	 */
	public boolean checkNumber(final Group group)
	{
		if (isNumber())
		{
			return true;
		}
		if (isLogical() || isEmpty())
		{
			m_eType = eNumber;
			return true;
		}
		if (isText() && stringToNumber(group, m_text, (short[]) null) && !isError())
		{
			return true;
		}
		if (!isError())
		{
			setError(eInvalidValue);
		}
		return false;
	}

	public void clear(final short sType)
	{
		// Changes only the tag. The double and text stay, so they are reinterpreted under the new
		// type.
		m_eType = (byte) sType;
	}

	public void clear()
	{
		// Drops the text buffer too, unlike setEmpty, which keeps it for reuse.
		m_text = null;
		m_eType = eEmpty;
		m_nNumber = 0.0;
	}

	public int compare(final Const other)
	{
		return compare((Value) other);
	}

	/**
	 * With no collation it falls back to the plain comparison, which never puts nulls first and
	 * ignores case.
	 */
	public int compare(final Const other, final CollateInfo collateInfo)
	{
		if (collateInfo == null)
		{
			return compare(other);
		}
		return compare(collateInfo.m_group, (Value) other, true, collateInfo.m_bIgnoreCase);
	}

	public int compare(final Value value)
	{
		// No group, nulls not first, case ignored.
		return compare(null, value, false, true);
	}

	public int compare(final Group group, final Value value)
	{
		return compare(group, value, false, true);
	}

	public int multiPassCompare(final int nPass, final Group group, final Value value, final boolean bNullsFirst, final boolean bIgnoreCase)
	{
		// Only text pairs use more than one pass. Every other pair is decided on pass 0 and
		// returns 0 on later passes, so the earlier result stands.
		if (isText() && value.isText())
		{
			return m_text.multiPassCompare(nPass, group, value.m_text, bIgnoreCase);
		}
		if (nPass == 0)
		{
			return compare(group, value, bNullsFirst, bIgnoreCase);
		}
		return 0;
	}

	/**
	 * Orders two values for sorting. Numbers compare numerically, and an empty value counts as 0
	 * against a number and as empty text against text. Logicals and errors compare by their stored
	 * double within their own type. With bNullsFirst set, a non-empty value returns -1 against an
	 * empty one. Remaining mixed pairs fall back to tag order, so 5 against any text returns -1.
	 */
	public int compare(final Group group, final Value b, final boolean bNullsFirst, final boolean bIgnoreCase)
	{
		if (isNumber())
		{
			if (b.isNumber())
			{
				return com.f1j.math.Math.compare(m_nNumber, b.m_nNumber);
			}
			if (b.isEmpty())
			{
				return bNullsFirst ? -1 : com.f1j.math.Math.compare(m_nNumber, 0.0);
			}
		} else
		if (b.isNumber())
		{
			if (isEmpty())
			{
				return bNullsFirst ? 1 : com.f1j.math.Math.compare(0.0, b.m_nNumber);
			}
		} else
		if (isText())
		{
			if (b.isText())
			{
				return m_text.compare(group, b.m_text, bIgnoreCase);
			}
			if (b.isEmpty())
			{
				if (bNullsFirst)
				{
					return -1;
				}
				// Without bNullsFirst, empty equals empty text and any non-empty text is greater.
				return m_text.m_nLength <= 0 ? 0 : 1;
			}
		} else
		if (b.isText())
		{
			if (isEmpty())
			{
				return bNullsFirst ? 1 : b.m_text.m_nLength <= 0 ? 0 : -1;
			}
		} else
		if (isLogical() && b.isLogical() || isError() && b.isError())
		{
			if (m_nNumber < b.m_nNumber)
			{
				return -1;
			}
			if (m_nNumber > b.m_nNumber)
			{
				return 1;
			}
			return 0;
		}
		// Reached for mixed types not handled above, such as number against text or logical
		// against error.
		if (bNullsFirst)
		{
			if (isEmpty())
			{
				return b.isEmpty() ? 0 : 1;
			}
			if (b.isEmpty())
			{
				return -1;
			}
		}
		if (m_eType < b.m_eType)
		{
			return -1;
		}
		if (m_eType > b.m_eType)
		{
			return 1;
		}
		return 0;
	}

	public boolean equals(final Value value)
	{
		// Different tags never match, so number 1 does not equal TRUE.
		if (m_eType != value.m_eType)
		{
			return false;
		}
		if (isText())
		{
			return m_text.equals(value.m_text);
		} else
		{
			// Plain double equality, so errors and logicals compare their codes or 1/0.
			return m_nNumber == value.m_nNumber;
		}
	}

	final public void copy(final Value value)
	{
		m_eType = value.m_eType;
		// A non-text source copies only the double and keeps this m_text. A text source copies
		// into the existing buffer when there is one and leaves m_nNumber unchanged.
		if (m_eType != eText)
		{
			m_nNumber = value.m_nNumber;
		} else
		if (m_text != null)
		{
			m_text.copy(value.m_text);
		} else
		{
			m_text = new CharBuffer(value.m_text);
		}
	}

	public void copy(final Const src, final CopyInfo copyInfo)
	{
		final Value value = (Value) src;
		m_eType = value.m_eType;
		m_nNumber = value.m_nNumber;
		// Unlike copy(Value), this copies the double for every type and drops the text for
		// non-text values. Text is cloned through Helpers with the CopyInfo.
		m_text = m_eType != eText ? null : Helpers.clone(value.m_text, copyInfo);
		super.copy(src, copyInfo);
	}

	/**
	 * Maps an external error code onto the eError codes. It inverts cvtToExcelError for the six
	 * listed codes and turns anything else into eNA.
	 */
	public static short cvtFromExcelError(final int nErr)
	{
		short sErr;
		switch (nErr)
		{
		case 0: // '\0'
			sErr = eNull;
			break;
		case 7: // '\007'
			sErr = eDivideByZero;
			break;
		case 15: // '\017'
			sErr = eInvalidValue;
			break;
		case 23: // '\027'
			sErr = eInvalidRef;
			break;
		case 29: // '\035'
			sErr = eInvalidDefinedName;
			break;
		case 36: // '$'
			sErr = eInvalidNumber;
			break;
		default:
			sErr = eNA;
			break;
		}
		return sErr;
	}

	/**
	 * eNA, eInvalidFormula and any unlisted code all become 42, so eInvalidFormula comes back as
	 * eNA after a round trip through cvtFromExcelError.
	 */
	public static short cvtToExcelError(final short errorType)
	{
		int nErr;
		switch (errorType)
		{
		case eNull: // '\001'
			nErr = 0;
			break;
		case eDivideByZero: // '\002'
			nErr = 7;
			break;
		case eInvalidValue: // '\003'
			nErr = 15;
			break;
		case eInvalidRef: // '\004'
			nErr = 23;
			break;
		case eInvalidDefinedName: // '\005'
			nErr = 29;
			break;
		case eInvalidNumber: // '\006'
			nErr = 36;
			break;
		default:
			nErr = 42;
			break;
		}
		return (short) nErr;
	}

	public double cvtValueToNumber(final Group group)
	{
		// Works on the group's shared tmpValue because checkNumber rewrites the value it runs on;
		// this value is left unchanged. A failed coercion yields 0.0.
		final Value value = group.tmpValue;
		value.copy(this);
		if (value.checkNumber(group))
		{
			return value.m_nNumber;
		} else
		{
			return 0.0;
		}
	}

	public void getBytesFromDouble(final byte bytes[], final int nIndex)
	{
		com.f1j.math.Math.doubleToBytes(m_nNumber, bytes, nIndex);
	}

	public CharBuffer getCharBuffer(final Group group)
	{
		// Text values return m_text itself. Other types render into m_text when one exists,
		// overwriting its contents while the tag stays, or into a new buffer otherwise.
		CharBuffer charBuffer = m_text;
		if (m_text == null)
		{
			charBuffer = new CharBuffer();
		}
		if (!isText())
		{
			getText(charBuffer, group);
		}
		return charBuffer;
	}

	public short getError()
	{
		// Meaningful only when isError(); the double is narrowed through int.
		return (short) (int) m_nNumber;
	}

	public boolean getErrorToken(final StringParser stringParser)
	{
		// Tries codes 1 to 8 in order with no group and stops at the first token clipToken
		// accepts. Unlike s2n, this includes eInvalidFormula.
		for (short s = 1; s < kNrErrors; s++)
			if (stringParser.clipToken(getValueErrorToken(s, (Group) null, stringParser.m_wt.m_lcidUI)))
			{
				setError(s);
				return true;
			}

		return false;
	}

	public short getExcelError()
	{
		return cvtToExcelError(getError());
	}

	public boolean getFormattedText(final FormatBuffer formatbuffer, final Group group)
	{
		// The base class returns no format, so it renders plain text and reports success.
		final ValueFormat valueformat = getValueFormat();
		if (valueformat != null)
		{
			return valueformat.format(group, this, formatbuffer);
		} else
		{
			getText(formatbuffer, group);
			return true;
		}
	}

	public boolean getLogical(final Group group)
	{
		// Other types are coerced through cvtValueToNumber, so text that does not parse counts as
		// false.
		if (m_eType == eLogical || m_eType == eNumber)
		{
			return m_nNumber != 0.0;
		} else
		{
			return cvtValueToNumber(group) != 0.0;
		}
	}

	/**
	 * Reads the double without checking the tag.
	 */
	final public boolean getLogical()
	{
		return m_nNumber != 0.0;
	}

	public double getNumber(final Group group)
	{
		if (isNumber())
		{
			return m_nNumber;
		} else
		{
			return cvtValueToNumber(group);
		}
	}

	final public double getNumber()
	{
		return m_nNumber;
	}

	public boolean getRK(final int rk[])
	{
		// Packs a number into one 32-bit word. If the low 34 bits of the double are zero, the high
		// word is stored as is, with its two lowest bits zero; for 0.5 that word is 0x3FE00000.
		// Otherwise a whole number is shifted left two with 2 added: 5.0 gives 22, and 22 >> 2
		// restores 5.
		if (isNumber())
		{
			final long bits = Double.doubleToLongBits(m_nNumber);
			if ((bits & 0x3ffffffffL) == 0L)
			{
				rk[0] = (int) (bits >>> 32);
				return true;
			}
			int nPacked = (int) m_nNumber;
			// Keeps the sign bit, shifts left two and sets 2. The check below rejects values that
			// were not whole or lost high bits in the shift.
			nPacked = nPacked & 0x80000000 | nPacked << 2 | 2;
			if (nPacked >> 2 == m_nNumber)
			{
				rk[0] = nPacked;
				return true;
			}
		}
		return false;
	}

	public void getText(final CharBuffer charBuffer, final Group group)
	{
		// Clears the target first, so its earlier contents are replaced.
		charBuffer.clear();
		appendValue(charBuffer, group, group.getBasicLocaleInfo());
	}

	final public short getType()
	{
		return (short) m_eType;
	}

	public ValueFormat getValueFormat()
	{
		return null;
	}

	final public boolean isEmpty()
	{
		return m_eType == eEmpty;
	}

	final public boolean isValue()
	{
		return m_eType != eEmpty;
	}

	final public boolean isError()
	{
		return m_eType == eError;
	}

	final public boolean isLogical()
	{
		return m_eType == eLogical;
	}

	public boolean isLogicalShownAsNumeric()
	{
		return false;
	}

	final public boolean isNA()
	{
		// Needs both the error tag and code eNA, since other types can hold the same double.
		return isError() && (short) (int) m_nNumber == eNA;
	}

	/**
	 * isNeg and isZero read the double without checking the tag.
	 */
	final public boolean isNeg()
	{
		return m_nNumber < 0.0;
	}

	final public boolean isNumber()
	{
		return m_eType == eNumber;
	}

	final public boolean isText()
	{
		return m_eType == eText;
	}

	final public boolean isTrue(final Group group, final boolean flag)
	{
		if (m_eType == eLogical || m_eType == eNumber)
		{
			return m_nNumber != 0.0;
		}
		// Text is true only when it matches the group's true string with case ignored. Empty and
		// error values are false.
		if (m_eType == eText)
		{
			return m_text.compare(group, group.m_stTrue, true) == 0;
		} else
		{
			return false;
		}
	}

	final public boolean isZero()
	{
		return m_nNumber == 0.0;
	}

	/**
	 * Reuses and clears an existing buffer. size applies only when a new buffer is created.
	 */
	public CharBuffer makeEmptyText(final int size)
	{
		if (m_text == null)
		{
			m_text = new CharBuffer(size);
		} else
		{
			m_text.clear();
		}
		m_eType = eText;
		return m_text;
	}

	public void setCharBuffer(final CharBuffer charBuffer)
	{
		// Stores the caller's buffer itself, so later edits through either reference are shared.
		m_text = charBuffer;
		m_eType = eText;
	}

	public void setDoubleFromBytes(final byte bytes[])
	{
		m_nNumber = com.f1j.math.Math.bytesToDouble(bytes, 0);
		m_eType = eNumber;
	}

	public void setEmpty()
	{
		m_eType = eEmpty;
		m_nNumber = 0.0;
	}

	public void setError(final short sError)
	{
		m_eType = eError;
		m_nNumber = sError;
	}

	public void setError(final int nErr)
	{
		m_eType = eError;
		m_nNumber = nErr;
	}

	/**
	 * Converts the external code first, so unknown codes land on eNA.
	 */
	public void setExcelError(final int nErr)
	{
		setError(cvtFromExcelError(nErr));
	}

	public void setText(final String stValue)
	{
		if (m_text == null)
		{
			m_text = new CharBuffer(stValue);
		} else
		{
			m_text.init(stValue);
		}
		m_eType = eText;
	}

	public void setType(final short sType)
	{
		m_eType = (byte) sType;
	}

	public void setValue(final int nNumber)
	{
		m_eType = eNumber;
		m_nNumber = nNumber;
	}

	public void setValue(final StringParser stringParser)
	{
		if (m_text == null)
		{
			// Takes the parser's unread characters, from m_nNext to the end.
			m_text = new CharBuffer(stringParser.m_chars, stringParser.m_nNext, stringParser.getNrCharsLeft());
		} else
		{
			m_text.init(stringParser.m_chars, stringParser.m_nNext, stringParser.getNrCharsLeft());
		}
		m_eType = eText;
	}

	public void setValue(final boolean nLogical)
	{
		m_eType = eLogical;
		m_nNumber = nLogical ? 1.0 : 0.0;
	}

	public void setValue(final double nNumber)
	{
		m_eType = eNumber;
		m_nNumber = nNumber;
	}

	public void setValue(final byte bytes[], final int start, final int len)
	{
		if (m_text == null)
		{
			m_text = new CharBuffer(bytes, start, len);
		} else
		{
			m_text.init(bytes, start, len);
		}
		m_eType = eText;
	}

	public void setValue(final char c)
	{
		if (m_text == null)
		{
			m_text = new CharBuffer(c);
		} else
		{
			m_text.init(c);
		}
		m_eType = eText;
	}

	public void setValue(final byte bytes[], final int len)
	{
		if (m_text == null)
		{
			m_text = new CharBuffer(bytes, len);
		} else
		{
			m_text.init(bytes, len);
		}
		m_eType = eText;
	}

	public void setValue(final CharBuffer charBuffer)
	{
		if (m_text == null)
		{
			m_text = new CharBuffer(charBuffer);
		} else
		{
			m_text.copy(charBuffer);
		}
		m_eType = eText;
	}

	public void setValueDirect(final byte eType, final CharBuffer charBuffer, final double nNumber)
	{
		m_eType = eType;
		// Sets all three fields exactly as given, sharing the buffer rather than copying it.
		m_text = charBuffer;
		m_nNumber = nNumber;
	}

	public void setValueWithoutException(final String s)
	{
		// A buffer whose m_nLength is at least s.length() is re-initialised in place. Otherwise
		// setText may allocate, and any Throwable it raises turns the value into eNA.
		if (m_text != null && m_text.m_nLength >= s.length())
		{
			m_text.init(s);
			m_eType = eText;
			return;
		}
		try
		{
			setText(s);
			m_eType = eText;
		} catch (final Throwable  throwable)
		{
			setError(eNA);
		}
	}

	public void setZero()
	{
		m_eType = eNumber;
		m_nNumber = 0.0;
	}

	/**
	 * Each overload borrows a StringParser from the group, parses into this value and gives the
	 * parser back.
	 */
	public boolean stringToNumber(final Group group, final String s, final short formatHint[])
	{
		final StringParser stringParser = group.getStringParser(s);
		final boolean bParsed = s2n(group, stringParser, formatHint);
		group.release(stringParser);
		return bParsed;
	}

	public boolean stringToNumber(final Group group, final StringParser from, final short formatHint[])
	{
		final StringParser stringParser = group.getStringParser(from);
		final boolean bParsed = s2n(group, stringParser, formatHint);
		group.release(stringParser);
		return bParsed;
	}

	public boolean stringToNumber(final Group group, final CharBuffer charBuffer, final short formatHint[])
	{
		final StringParser stringParser = group.getStringParser(charBuffer);
		final boolean bParsed = s2n(group, stringParser, formatHint);
		group.release(stringParser);
		return bParsed;
	}

	public Value(final Value value)
	{
		copy(value);
	}

	public Value(final byte eType, final CharBuffer charBuffer)
	{
		setValueDirect(eType, charBuffer, 0.0);
	}

	public Value()
	{
	}

	protected Value(final Value value, final CopyInfo copyInfo)
	{
		// Only the superclass part is copied here; the fields keep their defaults of empty, 0.0
		// and no text.
		super(value, copyInfo);
	}

	public Value(final byte eType, final double nNumber)
	{
		setValueDirect(eType, null, nNumber);
	}

	/**
	 * Parses text the way a cell entry would, trying in order: a plain, signed, currency, percent
	 * or parenthesized number; TRUE or FALSE; an error token; a mixed fraction "w n/d"; and a
	 * date/time. When formatHint is given, a format hint code is stored in formatHint[0].
	 */
	private boolean s2n(final Group group, final StringParser stringParser, final short formatHint[])
	{
		final BasicLocaleInfo basicLocaleInfo = group.getBasicLocaleInfo();
		final WeightTableBase weightTableBase = stringParser.m_wt;
		// Separators are compared as parser weights, not characters.
		final short sDecimalSep = basicLocaleInfo.m_ctDecimalSeparator.m_nWeight;
		final short sThousandsSep = basicLocaleInfo.m_ctThousandsSeparator.m_nWeight;
		short type = 0;
		short sign = 0;
		// nStart is where the token and date fallbacks restart. nCur becomes the first non-space
		// after any leading sign, and the fraction path restarts there.
		final int nStart = stringParser.m_nNext;
		stringParser.clipSpaces();
		int nCur = stringParser.m_nNext;
		short weight = stringParser.m_weights[stringParser.m_nNext++];
		// Weights 43, 45 and 40 are taken as a leading sign. 45 and 40 negate the result, and 40
		// must later be closed by 41.
		if (weight == 43 || weight == 45 || weight == 40)
		{
			sign = weight;
			stringParser.clipSpaces();
			nCur = stringParser.m_nNext;
			weight = stringParser.m_weights[stringParser.m_nNext++];
		}
		// A currency symbol is tried only when the weight is outside 48..57. It may be followed by
		// a sign if none came before it.
		if ((weight > 57 || weight < 48) && stringParser.clipString(basicLocaleInfo.m_stCurrencySymbol, -1))
		{
			type = 6;
			stringParser.clipSpaces();
			weight = stringParser.m_weights[stringParser.m_nNext++];
			if (sign == 0 && (weight == 43 || weight == 45 || weight == 40))
			{
				sign = weight;
				stringParser.clipSpaces();
				weight = stringParser.m_weights[stringParser.m_nNext++];
			}
		}
		// Steps back so clipDouble starts on the weight just read.
		stringParser.m_nNext--;
		// First attempt: a number with thousands and decimal separators, optionally followed by a
		// closing 41, weight 37 or a currency symbol, then spaces and the end of input.
		if (stringParser.clipDouble(sThousandsSep, sDecimalSep, true))
		{
			if (sign == 45 || sign == 40)
			{
				stringParser.m_nDouble = -stringParser.m_nDouble;
			}
			if (stringParser.m_bFoundExponent)
			{
				type = 11;
			}
			stringParser.clipSpaces();
			// kWeightEnd marks the end of the input.
			if ((weight = stringParser.m_weights[stringParser.m_nNext++]) != kWeightEnd)
			{
				if (sign == 40 && weight == 41)
				{
					stringParser.clipSpaces();
					weight = stringParser.m_weights[stringParser.m_nNext++];
					sign = 0;
				}
				// A second marker after an exponent or currency fails the parse. For example, 50
				// followed by 37 becomes 0.5 with hint 9, or hint 10 if a decimal separator was
				// seen.
				if (weight == 37)
				{
					if (type != 0)
					{
						return false;
					}
					type = stringParser.m_bFoundDecimal ? (short) 10 : 9;
					stringParser.clipSpaces();
					weight = stringParser.m_weights[stringParser.m_nNext++];
					stringParser.m_nDouble /= 100D;
				} else
				if (stringParser.clipString(basicLocaleInfo.m_stCurrencySymbol, -1))
				{
					if (type != 0)
					{
						return false;
					}
					type = 6;
					stringParser.clipSpaces();
					weight = stringParser.m_weights[stringParser.m_nNext++];
				}
				// An opening 40 that is still unclosed needs 41 now, after any 37 or currency
				// symbol.
				if (sign == 40)
				{
					if (weight != 41)
					{
						return false;
					}
					weight = stringParser.m_weights[stringParser.m_nNext++];
				}
				stringParser.backup();
				stringParser.clipSpaces();
			} else
			if (sign == 40)
			{
				return false;
			}
			// Any leftover weight sends the text on to the token and date attempts below.
			if (weight == kWeightEnd || stringParser.m_weights[stringParser.m_nNext++] == kWeightEnd)
			{
				// Currency with a decimal becomes hint 8. Separators with no other type become 3,
				// or 4 with a decimal. The hint is written only when it is non-zero.
				if (stringParser.m_bFoundDecimal && type == 6)
				{
					type = 8;
				}
				if (stringParser.m_bFoundThousands && type == 0)
				{
					type = (short) (stringParser.m_bFoundDecimal ? 4 : 3);
				}
				if (type != 0 && formatHint != null)
				{
					formatHint[0] = type;
				}
				setValue(stringParser.m_nDouble);
				return true;
			}
		}
		// Back to the start for whole-token matches of the group's true and false strings.
		stringParser.m_nNext = nStart;
		if (stringParser.equalsToken(group.m_stTrue))
		{
			setValue(true);
			return true;
		}
		if (stringParser.equalsToken(group.m_stFalse))
		{
			setValue(false);
			return true;
		}
		// Error tokens are tried only when the current weight is 35, and eInvalidFormula's token
		// is skipped.
		if (stringParser.m_weights[stringParser.m_nNext] == 35)
		{
			for (int k = 1; k < kNrErrors; k++)
			{
				if (k != eInvalidFormula && stringParser.equalsToken(getValueErrorToken((short) k, group, weightTableBase.m_lcidUI)))
				{
					setError(k);
					return true;
				}
			}

		}
		// Mixed fraction attempt from just after the sign: digits, spaces, digits, 47, digits,
		// then the end. Any mismatch, or an opening 40, hands the whole input from nStart to
		// DateTime, which may also fill formatHint.
		stringParser.m_nNext = nCur;
		if (sign == 40 || !stringParser.clipDigits() || !StringParser.isSpace(stringParser.getNextChar()))
		{
			stringParser.m_nNext = nStart;
			final DateTime dateTime = group.tmpDateTime;
			if (dateTime.stringToDateTime(group, stringParser, formatHint))
			{
				dateTime.dateTimeToNumber();
				setValue(dateTime.m_nNumber);
				return true;
			}
			return false;
		}
		stringParser.clipSpaces();
		final int nNum2Start = stringParser.m_nNext;
		if (!stringParser.clipDigits())
		{
			stringParser.m_nNext = nStart;
			final DateTime dateTime = group.tmpDateTime;
			if (dateTime.stringToDateTime(group, stringParser, formatHint))
			{
				dateTime.dateTimeToNumber();
				setValue(dateTime.m_nNumber);
				return true;
			}
			return false;
		}
		stringParser.clipSpaces();
		if (stringParser.m_weights[stringParser.m_nNext++] != 47)
		{
			stringParser.m_nNext = nStart;
			final DateTime dateTime = group.tmpDateTime;
			if (dateTime.stringToDateTime(group, stringParser, formatHint))
			{
				dateTime.dateTimeToNumber();
				setValue(dateTime.m_nNumber);
				return true;
			}
			return false;
		}
		stringParser.clipSpaces();
		final int nDenom2Start = stringParser.m_nNext;
		if (!stringParser.clipDigits())
		{
			stringParser.m_nNext = nStart;
			final DateTime dateTime = group.tmpDateTime;
			if (dateTime.stringToDateTime(group, stringParser, formatHint))
			{
				dateTime.dateTimeToNumber();
				setValue(dateTime.m_nNumber);
				return true;
			}
			return false;
		}
		stringParser.clipSpaces();
		if (stringParser.m_weights[stringParser.m_nNext++] != kWeightEnd)
		{
			stringParser.m_nNext = nStart;
			final DateTime dateTime = group.tmpDateTime;
			if (dateTime.stringToDateTime(group, stringParser, formatHint))
			{
				dateTime.dateTimeToNumber();
				setValue(dateTime.m_nNumber);
				return true;
			}
			return false;
		}
		// The shape matched, so each part is re-read as a number from its saved start.
		stringParser.m_nNext = nCur;
		if (!stringParser.clipDouble(sDecimalSep))
		{
			stringParser.m_nNext = nStart;
			final DateTime dateTime = group.tmpDateTime;
			if (dateTime.stringToDateTime(group, stringParser, formatHint))
			{
				dateTime.dateTimeToNumber();
				setValue(dateTime.m_nNumber);
				return true;
			}
			return false;
		}
		double wholenum = sign == 45 ? -stringParser.m_nDouble : stringParser.m_nDouble;
		stringParser.m_nNext = nNum2Start;
		if (!stringParser.clipDouble(sDecimalSep))
		{
			stringParser.m_nNext = nStart;
			final DateTime dateTime = group.tmpDateTime;
			if (dateTime.stringToDateTime(group, stringParser, formatHint))
			{
				dateTime.dateTimeToNumber();
				setValue(dateTime.m_nNumber);
				return true;
			}
			return false;
		}
		final double numerator = stringParser.m_nDouble;
		stringParser.m_nNext = nDenom2Start;
		if (!stringParser.clipDouble(sDecimalSep))
		{
			stringParser.m_nNext = nStart;
			final DateTime dateTime = group.tmpDateTime;
			if (dateTime.stringToDateTime(group, stringParser, formatHint))
			{
				dateTime.dateTimeToNumber();
				setValue(dateTime.m_nNumber);
				return true;
			}
			return false;
		}
		// A zero denominator is no fraction, so the date parser gets the input instead.
		if (stringParser.m_nDouble == 0.0)
		{
			stringParser.m_nNext = nStart;
			final DateTime dateTime = group.tmpDateTime;
			if (dateTime.stringToDateTime(group, stringParser, formatHint))
			{
				dateTime.dateTimeToNumber();
				setValue(dateTime.m_nNumber);
				return true;
			}
			return false;
		}
		final double denominator = stringParser.m_nDouble;
		// The fraction moves away from zero with the whole part. Whole 1, numerator 1 and
		// denominator 2 give 1.5; with sign 45 the whole part is -1, so -1 - 0.5 = -1.5.
		double fraction = numerator / denominator;
		if (wholenum < 0.0)
		{
			wholenum -= fraction;
		} else
		{
			wholenum += fraction;
		}
		setValue(wholenum);
		if (formatHint != null)
		{
			// Hint 12 when the denominator is below 10, otherwise 13.
			formatHint[0] = stringParser.m_nDouble < 10D ? (short) 12 : (short) 13;
		}
		return true;
	}

	@Override
	public String toString()
	{
		return super.toString();
	}
}
