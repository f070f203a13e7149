/*
 * Holds single field values for a query cache as small subclasses that separate the logical type a
 * caller sees (getType) from the narrower physical type used for storage and serialisation
 * (getDataType). The static createCacheValue factories pick the narrowest storage that keeps a
 * value exact. resetCacheValue writes into an existing instance when its storage matches and
 * otherwise builds a new one. A typed factory parses text through a Group's locale rules.
 * Accessors convert between representations, write emits a one-byte type header followed by the
 * payload, and the compare methods rank kinds in a fixed order: null, numbers, strings, booleans,
 * dates. Static scratch objects used for parsing and formatting are shared across calls and
 * guarded by synchronizing on them.
 */
package com.f1j.data.query;

import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.ConstImpl;
import com.f1j.util.CopyInfo;
import com.f1j.util.DateTime;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.Mutable;
import com.f1j.util.StringHelpers;
import com.f1j.util.StringParser;
import com.f1j.util.Value;
import com.f1j.util.ValueFormat;
import com.f1j.util.Writer;

import java.util.Date;

/**
 * Base of every cached value. Subclasses supply getType, getInt, getString, compare and put, and
 * inherit the widening accessors, type tests and serialisation from here. The numeric getters
 * default to widening getInt, so only subclasses stored wider than an int, or holding text,
 * override them.
 */
public abstract class CacheValue extends ConstImpl implements FieldValue, Const {
    /**
     * Type codes returned by getType and getDataType. eByte through eDouble form the numeric range
     * tested by isNumeric. compareNumerics relies on a wider type having a larger code, because it
     * switches on the maximum of two codes.
     */
    public static final int eNull = 0;
    public static final int eByte = 1;
    public static final int eShort = 2;
    public static final int eInt = 3;
    public static final int eLong = 4;
    public static final int eFloat = 5;
    public static final int eDouble = 6;
    public static final int eBoolean = 7;
    public static final int eString = 8;
    public static final int eDate = 9;

    private static final Value m_valToDouble = new Value();

    /**
     * Parses text to a double, first with the group's number rules. If there is no group, or that
     * parse fails, it uses Double.parseDouble, which throws NumberFormatException for text it
     * cannot read. The scratch value is cleared first so no earlier result leaks into this parse.
     */
    private final static double toDouble(final Group group, final String str) throws Exception {
        synchronized (CacheValue.m_valToDouble) {
            CacheValue.m_valToDouble.clear();
            if (group != null && CacheValue.m_valToDouble.stringToNumber(group, str, null)) {
                return CacheValue.m_valToDouble.getNumber();
            } else {
                return Double.parseDouble(str);
            }
        }
    }

    /**
     * Not supported for cache values; copies are made through each subclass's clone(CopyInfo).
     */
    public final Mutable newInstance(final CopyInfo info) {
        throw new UnsupportedOperationException();
    }

    private final static boolean toBoolean(final Group group, final String str) throws Exception {
        final String trimmed = str.trim();
        if (trimmed.equalsIgnoreCase("true"))
            return true;
        else if (trimmed.equalsIgnoreCase("false"))
            return false;
        else if (trimmed.equalsIgnoreCase(StringHelpers.toString(true)))
            return true;
        else if (trimmed.equalsIgnoreCase(StringHelpers.toString(false)))
            return false;
        else
            return CacheValue.toDouble(group, trimmed) != 0.0;
    }

    /**
     * Converts text to a date number with the group's date parser, falls back to reading it as a
     * plain number, and returns 0.0 if both fail. The group must not be null. The group lock is
     * held while the parser is borrowed. On every exit, including the early 0.0 return, the
     * finally block returns the parser before it releases the lock.
     */
    private final static double toDateNumber(final Group group, final String str) {
        final double nNumber;
        group.getLock();
        StringParser strParser = null;
        try {
            strParser = group.getStringParser(str);
            final DateTime dateTime = new DateTime();
            if (dateTime.stringToDateTime(group, strParser, null)) {
                dateTime.dateTimeToNumber();
                nNumber = dateTime.m_nNumber;
            } else {
                try {
                    nNumber = Double.valueOf(str);
                } catch (final NumberFormatException ignored) {
                    return 0.0;
                }
            }
        } finally {
            if (strParser != null) {
                group.release(strParser);
            }
            group.releaseLock();
        }
        return nNumber;
    }

    private final static Date toDate(final Group group, final String str) {
        // Turns the date number into epoch milliseconds using the group's basic locale settings;
        // text that parses neither way gives the date for number 0.0.
        return new Date(DateTime.numberToMillis(CacheValue.toDateNumber(group, str), group.getBasicLocaleInfo()));
    }

    /**
     * Shared null value; createCacheValue() hands out this one instance instead of allocating.
     */
    private static final CacheNull s_null = new CacheNull();

    public static final CacheValue createCacheValue() {
        return CacheValue.s_null;
    }

    public static final CacheValue createCacheValue(final byte val) {
        return new CacheByte(val);
    }

    /**
     * Integral values are stored in the narrowest type that holds them, while getType still
     * reports the requested type. For example 100 becomes a CacheShortStoredAsByte (getType
     * eShort, getDataType eByte), and 1000 becomes a CacheShort.
     */
    public static final CacheValue createCacheValue(final short val) {
        if (val >= Byte.MIN_VALUE && val <= Byte.MAX_VALUE)
            return new CacheShortStoredAsByte((byte) val);
        else
            return new CacheShort(val);
    }

    /**
     * 200 fits a short but not a byte, so it becomes a CacheIntStoredAsShort; 70000 needs the full
     * CacheInt.
     */
    public static final CacheValue createCacheValue(final int val) {
        if (val >= Byte.MIN_VALUE && val <= Byte.MAX_VALUE)
            return new CacheIntStoredAsByte((byte) val);
        else if (val >= Short.MIN_VALUE && val <= Short.MAX_VALUE)
            return new CacheIntStoredAsShort((short) val);
        else
            return new CacheInt(val);
    }

    public static final CacheValue createCacheValue(final long val) {
        if (val >= Byte.MIN_VALUE && val <= Byte.MAX_VALUE)
            return new CacheLongStoredAsByte((byte) val);
        if (val >= Short.MIN_VALUE && val <= Short.MAX_VALUE)
            return new CacheLongStoredAsShort((short) val);
        else if (val >= Integer.MIN_VALUE && val <= Integer.MAX_VALUE)
            return new CacheLongStoredAsInt((int) val);
        else
            return new CacheLong(val);
    }

    /**
     * IEEEremainder(val, 1) is zero only for integral values. So 3.0f is stored as one byte with
     * getType eFloat. 3.5f (remainder -0.5), NaN and the infinities (remainder NaN) skip this
     * block.
     */
    public static final CacheValue createCacheValue(final float val) {
        if (Math.IEEEremainder(val, 1.0f) == 0.0f) {
            if (val >= Byte.MIN_VALUE && val <= Byte.MAX_VALUE)
                return new CacheFloatStoredAsByte((byte) val);
            else if (val >= Short.MIN_VALUE && val <= Short.MAX_VALUE)
                return new CacheFloatStoredAsShort((short) val);
            else if (val >= Integer.MIN_VALUE && val <= Integer.MAX_VALUE)
                return new CacheFloatStoredAsInt((int) val);
            else if (val >= Long.MIN_VALUE && val <= Long.MAX_VALUE)
                return new CacheFloatStoredAsLong((long) val);
        }
        // Reached for fractional values and for integral values beyond the long range, such as
        // 1e30f.
        return new CacheFloat(val);
    }

    public static final CacheValue createCacheValue(final double val) {
        // Integral doubles narrow through byte, short, int and long in the same way as integral
        // floats; integral values beyond the long range fall through to the float test below.
        if (Math.IEEEremainder(val, 1.0) == 0.0) {
            if (val >= Byte.MIN_VALUE && val <= Byte.MAX_VALUE)
                return new CacheDoubleStoredAsByte((byte) val);
            else if (val >= Short.MIN_VALUE && val <= Short.MAX_VALUE)
                return new CacheDoubleStoredAsShort((short) val);
            else if (val >= Integer.MIN_VALUE && val <= Integer.MAX_VALUE)
                return new CacheDoubleStoredAsInt((int) val);
            else if (val >= Long.MIN_VALUE && val <= Long.MAX_VALUE)
                return new CacheDoubleStoredAsLong((long) val);
        }
        // Within the range tested, a fractional double is kept as a float only when converting it
        // to float and back leaves its bits unchanged. So 0.5 becomes a CacheDoubleStoredAsFloat,
        // while 0.1, which a float cannot hold exactly, stays a CacheDouble.
        if (val >= Float.MIN_VALUE && val <= Float.MAX_VALUE
                && Double.doubleToLongBits(val) == Double.doubleToLongBits((float) val))
            return new CacheDoubleStoredAsFloat((float) val);
        else
            return new CacheDouble(val);
    }

    public static final CacheValue createCacheValue(final boolean val) {
        return new CacheBoolean(val);
    }

    /**
     * Shared instance for all empty text. The resetCacheValue string overloads never write into
     * it, so this shared value stays empty for every holder.
     */
    private static final CacheValue s_emptyString = new CacheCharBuffer(new CharBuffer(""));

    /**
     * str must not be null. Empty text returns the shared instance; other text is copied into a
     * new CharBuffer.
     */
    public static final CacheValue createCacheValue(final String str) {
        if (str.length() == 0)
            return CacheValue.s_emptyString;
        else
            return new CacheCharBuffer(new CharBuffer(str));
    }

    /**
     * The given buffer is kept, not copied, so later changes to cb show through this value. An
     * empty buffer maps to the shared empty instance instead.
     */
    public static final CacheValue createCacheValue(final CharBuffer cb) {
        if (cb.length() == 0)
            return CacheValue.s_emptyString;
        else
            return new CacheCharBuffer(cb);
    }

    /**
     * val must not be null; the instance keeps only its epoch milliseconds.
     */
    public static final CacheValue createCacheValue(final Date val) {
        return new CacheDate(val);
    }

    public static final CacheValue createCacheValue(final DateTime dateTime) {
        // Only the date number is used. It is converted to epoch milliseconds without locale
        // settings, unlike toDate.
        return new CacheDate(DateTime.numberToMillis(dateTime.m_nNumber));
    }

    /**
     * Returns a value holding val. When cacheValue's storage is exactly a byte, the byte is
     * written in place; this covers CacheBoolean and every StoredAsByte class, which keep their
     * logical type. Otherwise a new value is built with the wider of cacheValue's logical type and
     * byte. Callers must use the returned reference, which may differ from the argument. For
     * example, resetting a CacheIntStoredAsShort to 5: storage is not a byte, getType is eInt, so
     * createCacheValue((int) 5) yields a CacheIntStoredAsByte.
     */
    public static CacheValue resetCacheValue(final CacheValue cacheValue, final byte val) {
        if (cacheValue != null) {
            // physical data type optimization
            if (cacheValue.getDataType() == eByte) {
                ((CacheByte) cacheValue).m_byte = val;
                return cacheValue;
            }
            // Logical types no wider than byte, and non-numeric ones, fall through to a plain byte
            // value.
            switch (cacheValue.getType()) {
                case eShort:
                    return CacheValue.createCacheValue((short) val);
                case eInt:
                    return CacheValue.createCacheValue((int) val);
                case eLong:
                    return CacheValue.createCacheValue((long) val);
                case eFloat:
                    return CacheValue.createCacheValue((float) val);
                case eDouble:
                    return CacheValue.createCacheValue((double) val);
                default:
                    break;
            }
        }
        return CacheValue.createCacheValue(val);
    }

    /**
     * Same scheme for a short: an in-place write only into short storage, otherwise widening to
     * int, long, float or double when that is cacheValue's logical type.
     */
    public static CacheValue resetCacheValue(final CacheValue cacheValue, final short val) {
        if (cacheValue != null) {
            // physical data type optimization
            if (cacheValue.getDataType() == eShort) {
                ((CacheShort) cacheValue).m_short = val;
                return cacheValue;
            }
            switch (cacheValue.getType()) {
                case eInt:
                    return CacheValue.createCacheValue((int) val);
                case eLong:
                    return CacheValue.createCacheValue((long) val);
                case eFloat:
                    return CacheValue.createCacheValue((float) val);
                case eDouble:
                    return CacheValue.createCacheValue((double) val);
                default:
                    break;
            }
        }
        return CacheValue.createCacheValue(val);
    }

    /**
     * An int is written in place only into full int storage. CacheIntStoredAsShort and
     * CacheIntStoredAsByte report narrower storage, so they are replaced by a fresh value, which
     * may again be narrow.
     */
    public static CacheValue resetCacheValue(final CacheValue cacheValue, final int val) {
        if (cacheValue != null) {
            // physical data type optimization
            if (cacheValue.getDataType() == eInt) {
                ((CacheInt) cacheValue).m_int = val;
                return cacheValue;
            }
            switch (cacheValue.getType()) {
                case eLong:
                    return CacheValue.createCacheValue((long) val);
                case eFloat:
                    return CacheValue.createCacheValue((float) val);
                case eDouble:
                    return CacheValue.createCacheValue((double) val);
                default:
                    break;
            }
        }
        return CacheValue.createCacheValue(val);
    }

    /**
     * Storage reporting eLong includes CacheDate and the float and double classes stored as a
     * long. Those are rewritten in place and keep their logical type.
     */
    public static CacheValue resetCacheValue(final CacheValue cacheValue, final long val) {
        if (cacheValue != null) {
            // physical data type optimization
            if (cacheValue.getDataType() == eLong) {
                ((CacheLong) cacheValue).m_long = val;
                return cacheValue;
            }
            switch (cacheValue.getType()) {
                case eFloat:
                    return CacheValue.createCacheValue((float) val);
                case eDouble:
                    return CacheValue.createCacheValue((double) val);
                default:
                    break;
            }
        }
        return CacheValue.createCacheValue(val);
    }

    /**
     * Float storage also covers CacheDoubleStoredAsFloat, which stays a double after the in-place
     * write.
     */
    public static CacheValue resetCacheValue(final CacheValue cacheValue, final float val) {
        if (cacheValue != null) {
            // physical data type optimization
            if (cacheValue.getDataType() == eFloat) {
                ((CacheFloat) cacheValue).m_float = val;
                return cacheValue;
            }
            switch (cacheValue.getType()) {
                case eDouble:
                    return CacheValue.createCacheValue((double) val);
                default:
                    break;
            }
        }
        return CacheValue.createCacheValue(val);
    }

    /**
     * A double is the widest numeric type, so the only choices are an in-place write into double
     * storage or a fresh value narrowed by createCacheValue(double).
     */
    public static CacheValue resetCacheValue(final CacheValue cacheValue, final double val) {
        if (cacheValue != null && cacheValue.getDataType() == eDouble) {
            ((CacheDouble) cacheValue).m_double = val;
            return cacheValue;
        } else
            return CacheValue.createCacheValue(val);
    }

    /**
     * Writes 1 or 0 into the stored byte when storage reports eBoolean; otherwise a new
     * CacheBoolean is made.
     */
    public static CacheValue resetCacheValue(final CacheValue cacheValue, final boolean val) {
        if (cacheValue != null && cacheValue.getDataType() == eBoolean) {
            ((CacheByte) cacheValue).m_byte = (byte) (val ? 1 : 0);
            return cacheValue;
        } else
            return CacheValue.createCacheValue(val);
    }

    /**
     * Rewrites the existing buffer's text in place. Because createCacheValue(CharBuffer) keeps the
     * caller's buffer, that buffer changes too. The shared empty instance is excluded so that
     * resetting it never alters other holders.
     */
    public static CacheValue resetCacheValue(final CacheValue cacheValue, final String val) {
        if (cacheValue != null && cacheValue.getDataType() == eString && cacheValue != CacheValue.s_emptyString) {
            ((CacheCharBuffer) cacheValue).m_charBuffer.init(val);
            return cacheValue;
        } else
            return CacheValue.createCacheValue(val);
    }

    /**
     * Swaps in val itself, so the value then shares that buffer with the caller.
     */
    public static CacheValue resetCacheValue(final CacheValue cacheValue, final CharBuffer val) {
        if (cacheValue != null && cacheValue.getDataType() == eString && cacheValue != CacheValue.s_emptyString) {
            ((CacheCharBuffer) cacheValue).m_charBuffer = val;
            return cacheValue;
        } else
            return CacheValue.createCacheValue(val);
    }

    /**
     * Stores the date's epoch milliseconds in place when storage reports eDate, otherwise makes a
     * new CacheDate. val must not be null.
     */
    public static CacheValue resetCacheValue(final CacheValue cacheValue, final Date val) {
        if (cacheValue != null && cacheValue.getDataType() == eDate) {
            ((CacheDate) cacheValue).m_long = val.getTime();
            return cacheValue;
        } else
            return CacheValue.createCacheValue(val);
    }

    public static final CacheValue createCacheValue(final Group group, final int type, final String val) throws Exception {
        switch (type) {
            case eByte:
                return CacheValue.createCacheValue((byte) CacheValue.toDouble(group, val));
            case eShort:
                return CacheValue.createCacheValue((short) CacheValue.toDouble(group, val));
            case eInt:
                return CacheValue.createCacheValue((int) CacheValue.toDouble(group, val));
            case eLong:
                return CacheValue.createCacheValue((long) CacheValue.toDouble(group, val));
            case eFloat:
                return CacheValue.createCacheValue((float) CacheValue.toDouble(group, val));
            case eDouble:
                return CacheValue.createCacheValue(CacheValue.toDouble(group, val));
            case eBoolean:
                return CacheValue.createCacheValue(CacheValue.toBoolean(group, val));
            case eString:
                return CacheValue.createCacheValue(val);
            case eDate:
                return CacheValue.createCacheValue(CacheValue.toDate(group, val));
            default:
                return CacheValue.createCacheValue(val);
        }
    }

    /**
     * Scratch buffer for locale formatting in toString, guarded by synchronizing on it.
     */
    private static final CharBuffer m_cbToString = new CharBuffer();

    /**
     * Formats a number as text. Integral values print through the narrowest integer toString whose
     * range test they pass, so 5.0 gives "5" rather than "5.0". Other values use Double.toString
     * when there is no group (2.5 gives "2.5"), or the group's formatter with its locale decimal
     * separator.
     */
    private final static String toString(final Group group, final double val) {
        if (Math.IEEEremainder(val, 1.0) == 0.0) {
            if (val >= Byte.MIN_VALUE && val < Byte.MAX_VALUE)
                return Byte.toString((byte) val);
            else if (val >= Short.MIN_VALUE && val < Short.MAX_VALUE)
                return Short.toString((short) val);
            else if (val >= Integer.MIN_VALUE && val < Integer.MAX_VALUE)
                return Integer.toString((int) val);
            else if (val >= Long.MIN_VALUE && val < Long.MAX_VALUE)
                return Long.toString((long) val);
        }
        if (group == null)
            return Double.toString(val);
        else {
            synchronized (CacheValue.m_cbToString) {
                CacheValue.m_cbToString.clear();
                group.append(val, CacheValue.m_cbToString, group.getBasicLocaleInfo().m_ctDecimalSeparator);
                return CacheValue.m_cbToString.toString();
            }
        }
    }

    /**
     * Logical type code: the type that equals, the is* tests and resetCacheValue treat the value
     * as.
     */
    public abstract int getType();

    /**
     * Physical storage type code. It equals getType unless a subclass stores the value in a
     * narrower or different form; write and compareNumerics read it.
     */
    @Override
    public int getDataType() {
        return getType();
    }

    /**
     * Core accessor for subclasses stored in an int or less; the base numeric getters below derive
     * from it.
     */
    public abstract int getInt();

    public abstract String getString(Group group);

    @Override
    public byte getByte() {
        return (byte) getInt();
    }

    @Override
    public short getShort() {
        return (short) getInt();
    }

    /**
     * Widening getInt is exact only for subclasses whose storage fits an int; CacheLong,
     * CacheFloat, CacheDouble and CacheCharBuffer override the wider getters.
     */
    @Override
    public long getLong() {
        return getInt();
    }

    @Override
    public float getFloat() {
        return getInt();
    }

    @Override
    public double getDouble() {
        return getInt();
    }

    /**
     * Nonzero means true; CacheBoolean stores 1 for true and 0 for false.
     */
    @Override
    public boolean getBoolean() {
        return getInt() != 0;
    }

    /**
     * The default date number is the plain numeric value. CacheDate overrides getNumber to turn
     * its milliseconds into a date number, and CacheCharBuffer parses its text.
     */
    public double getExcelDate(final Group group) {
        return getNumber();
    }

    /**
     * For a CacheDate, getLong is the epoch milliseconds. CacheCharBuffer overrides this to parse
     * its text with the group.
     */
    public long getDate(final Group group) {
        return getLong();
    }

    public final Date getJavaDate() {
        return new Date(getLong());
    }

    /**
     * Fills dateTime, or a new one when it is null, reading getLong as epoch milliseconds and
     * converting it with DateTime.getExcelTime.
     */
    public final DateTime getDateTime(DateTime dateTime) {
        if (dateTime == null) {
            dateTime = new DateTime();
        }
        dateTime.m_nNumber = DateTime.getExcelTime(getLong());
        return dateTime;
    }

    public final DateTime getDateTime() {
        return getDateTime(null);
    }

    /**
     * Copies the text into cb, allocating one when cb is null. CacheCharBuffer overrides this to
     * hand back or copy its own buffer.
     */
    public CharBuffer getCharBuffer(final Group group, CharBuffer cb) {
        if (cb == null) {
            cb = new CharBuffer();
        }
        cb.init(getString(group));
        return cb;
    }

    public CharBuffer getCharBuffer(final Group group) {
        return getCharBuffer(group, null);
    }

    /**
     * Formats without a group, so numbers follow the plain Java toString rules and dates use the
     * JVM default locale.
     */
    public final String getString() {
        return getString(null);
    }

    public final CharBuffer getCharBuffer() {
        return getCharBuffer(null);
    }

    /**
     * Only logical codes eByte through eDouble count. Booleans are not numeric even though they
     * are stored as a byte, and dates are not numeric even though they are stored as a long.
     */
    @Override
    public final boolean isNumeric() {
        final int type = getType();
        return type >= CacheValue.eByte && type <= CacheValue.eDouble;
    }

    @Override
    public final boolean isNumber() {
        return isNumeric();
    }

    /**
     * Tests the logical type, so a CacheDoubleStoredAsByte counts as floating point even though it
     * stores a byte.
     */
    @Override
    public final boolean isFloatingPoint() {
        return isFloat() || isDouble();
    }

    @Override
    public final boolean isNull() {
        return getType() == CacheValue.eNull;
    }

    @Override
    public final boolean isByte() {
        return getType() == CacheValue.eByte;
    }

    @Override
    public final boolean isShort() {
        return getType() == CacheValue.eShort;
    }

    @Override
    public final boolean isInt() {
        return getType() == CacheValue.eInt;
    }

    @Override
    public final boolean isLong() {
        return getType() == CacheValue.eLong;
    }

    @Override
    public final boolean isFloat() {
        return getType() == CacheValue.eFloat;
    }

    @Override
    public final boolean isDouble() {
        return getType() == CacheValue.eDouble;
    }

    @Override
    public final boolean isBoolean() {
        return getType() == CacheValue.eBoolean;
    }

    @Override
    public final boolean isString() {
        return getType() == CacheValue.eString;
    }

    @Override
    public final boolean isDate() {
        return getType() == CacheValue.eDate;
    }

    /**
     * True only for the null value.
     */
    @Override
    public final boolean equal() {
        return getType() == CacheValue.eNull;
    }

    /**
     * Each equals overload needs the exact logical type as well as the value. A
     * CacheIntStoredAsByte holding 5 matches equals(5) but not equals((byte) 5).
     */
    @Override
    public final boolean equals(final byte val) {
        return isByte() && getByte() == val;
    }

    @Override
    public final boolean equals(final short val) {
        return isShort() && getShort() == val;
    }

    @Override
    public final boolean equals(final int val) {
        return isInt() && getInt() == val;
    }

    @Override
    public final boolean equals(final long val) {
        return isLong() && getLong() == val;
    }

    /**
     * Comparing bit patterns makes NaN equal to NaN and keeps 0.0 and -0.0 apart, unlike ==.
     */
    @Override
    public final boolean equals(final float val) {
        return isFloat() && Float.floatToIntBits(getFloat()) == Float.floatToIntBits(val);
    }

    @Override
    public final boolean equals(final double val) {
        return isDouble() && Double.doubleToLongBits(getDouble()) == Double.doubleToLongBits(val);
    }

    @Override
    public final boolean equals(final boolean val) {
        return isBoolean() && getBoolean() == val;
    }

    /**
     * val must not be null; only a string value can match.
     */
    @Override
    public final boolean equals(final String val) {
        return isString() && val.equals(getString(null));
    }

    @Override
    public final boolean equals(final Date val) {
        // Matches on epoch milliseconds; val must not be null.
        return isDate() && val.getTime() == getLong();
    }

    /**
     * Writes only the payload, in the storage width; the header byte comes from write.
     */
    protected abstract void put(Writer bos) throws Exception;

    /**
     * The header byte packs the storage type into the high four bits and the logical type into the
     * low four, then put appends the payload. For example a CacheIntStoredAsByte gives 1 << 4 | 3
     * = 0x13 followed by one byte, and a CacheDate gives 4 << 4 | 9 = 0x49 followed by its long.
     */
    public final void write(final Writer bos) throws Exception {
        bos.putByte((byte) (getDataType() << 4 | getType()));
        put(bos);
    }

    /**
     * Compares two numeric values in the wider of their two storage types, so neither side loses
     * digits. For instance, an int stored as a byte holding 5 against a CacheShort of 300 picks
     * eShort and returns -1. Booleans store a byte, so they compare here as 0 or 1, and dates
     * store a long, so they compare by milliseconds.
     */
    protected final int compareNumerics(final CacheValue value) {
        if (value == this) {
            return 0;
        } else
            switch (Math.max(getDataType(), value.getDataType())) {
                case eByte:
                    final byte b = getByte();
                    final byte vb = value.getByte();
                    if (b == vb) {
                        return 0;
                    } else
                        return b < vb ? -1 : 1;
                case eShort:
                    final short h = getShort();
                    final short vh = value.getShort();
                    if (h == vh) {
                        return 0;
                    } else
                        return h < vh ? -1 : 1;
                case eInt:
                    final int i = getInt();
                    final int vi = value.getInt();
                    if (i == vi) {
                        return 0;
                    } else
                        return i < vi ? -1 : 1;
                case eLong:
                    final long l = getLong();
                    final long vl = value.getLong();
                    if (l == vl) {
                        return 0;
                    } else
                        return l < vl ? -1 : 1;
                // The float and double branches use < and >, so NaN on either side gives 0.
                case eFloat:
                    final float f = getFloat();
                    final float vf = value.getFloat();
                    if (f < vf) {
                        return -1;
                    } else if (f > vf) {
                        return 1;
                    } else
                        return 0;
                case eDouble:
                    final double d = getDouble();
                    final double vd = value.getDouble();
                    if (d < vd) {
                        return -1;
                    } else if (d > vd) {
                        return 1;
                    } else
                        return 0;
                // Storage codes above eDouble rank this value higher.
                default:
                    return 1;
            }
    }

    /**
     * Compares with another cache value of a compatible kind; each subclass defines its own rule.
     */
    public abstract int compare(CacheValue value);

    /**
     * Handles values from other FieldValue implementations according to the other side's kind.
     * Numbers compare through getDouble, text through String.compareTo, booleans with false before
     * true, and dates by milliseconds. Any other kind ranks this value higher.
     */
    public final int compare(final FieldValue fieldValue) {
        if (fieldValue == this) {
            return 0;
        } else if (fieldValue instanceof CacheValue) {
            return compare((CacheValue) fieldValue);
        } else if (fieldValue.isNumber()) {
            final double d = getDouble();
            final double vd = fieldValue.getNumber();
            if (d < vd) {
                return -1;
            } else if (d > vd) {
                return 1;
            } else
                return 0;
        } else if (fieldValue.isString()) {
            // getString() formats this value without a group, so a number compares by its plain
            // text. For example, the number 10 ranks before the text "9" because "10" < "9".
            return getString().compareTo(fieldValue.getString());
        } else if (fieldValue.isBoolean()) {
            final boolean b = getBoolean();
            final boolean vb = fieldValue.getBoolean();
            return b == vb ? 0 : b ? 1 : -1;
        } else if (fieldValue.isDate()) {
            // Without a group a string cannot be read as a date; it ranks below a date as in
            // CacheCharBuffer.compare.
            if (isString()) {
                return -1;
            }
            final long l = getDate(null);
            final long vl = fieldValue.getDate(null);
            if (l < vl) {
                return -1;
            } else if (l > vl) {
                return 1;
            } else
                return 0;
        } else
            return 1;
    }

    @Override
    public double getNumber() {
        return getDouble();
    }

    /**
     * Group-aware comparison defaults to the plain one; CacheCharBuffer overrides it to use the
     * group's string collation.
     */
    public int compare(final CacheValue value, final Group group) {
        return compare(value);
    }

    public int compare(final FieldValue fieldValue, final Group group) {
        return fieldValue instanceof CacheValue ? compare((CacheValue) fieldValue, group) : compare(fieldValue);
    }

    /**
     * Value with no content. It reads as 0 and as the text "null", writes no payload, and ranks
     * below every other cache value while equal to any other null.
     */
    protected static class CacheNull extends CacheValue {
        @Override
        public Const clone(final CopyInfo cpi) {
            return new CacheNull();
        }

        @Override
        public final int getType() {
            return eNull;
        }

        @Override
        public final int getInt() {
            return 0;
        }

        @Override
        public final String getString(final Group group) {
            return "null";
        }

        @Override
        public final int compare(final Const constValue, final CopyInfo cpi) {
            // Any object that is not a CacheValue ranks below a null value.
            if (constValue == this) {
                return 0;
            } else if (constValue instanceof CacheValue) {
                return ((CacheValue) constValue).isNull() ? 0 : -1;
            } else
                return 1;
        }

        @Override
        public final int compare(final CacheValue value) {
            return this == value || value.isNull() ? 0 : -1;
        }

        @Override
        protected final void put(final Writer bos) throws Exception {
        }
    }

    protected static class CacheByte extends CacheValue {
        private byte m_byte;

        protected CacheByte(final byte val) {
            m_byte = val;
        }

        @Override
        public Const clone(final CopyInfo cpi) {
            return new CacheByte(m_byte);
        }

        @Override
        public int getType() {
            return eByte;
        }

        @Override
        public final byte getByte() {
            return m_byte;
        }

        @Override
        public final int getInt() {
            return m_byte;
        }

        @Override
        public String getString(final Group group) {
            return CacheValue.toString(group, m_byte);
        }

        /**
         * Order used across kinds: null sorts first, numbers compare by value, and booleans,
         * strings and dates all sort after numbers.
         */
        @Override
        public int compare(final Const constValue, final CopyInfo cpi) {
            if (constValue == this) {
                return 0;
            } else if (constValue instanceof CacheValue) {
                final CacheValue value = (CacheValue) constValue;
                return value.isNull() ? 1 : value.isNumeric() ? compareNumerics(value) : -1;
            } else
                return 1;
        }

        @Override
        public final int compare(final CacheValue value) {
            return compareNumerics(value);
        }

        @Override
        protected final void put(final Writer bos) throws Exception {
            bos.putByte(m_byte);
        }
    }

    protected static class CacheShort extends CacheValue {
        private short m_short;

        protected CacheShort(final short val) {
            m_short = val;
        }

        @Override
        public Const clone(final CopyInfo cpi) {
            return new CacheShort(m_short);
        }

        @Override
        public int getType() {
            return eShort;
        }

        @Override
        public final short getShort() {
            return m_short;
        }

        @Override
        public final int getInt() {
            return m_short;
        }

        @Override
        public final String getString(final Group group) {
            return CacheValue.toString(group, m_short);
        }

        @Override
        public final int compare(final Const constValue, final CopyInfo cpi) {
            if (constValue == this) {
                return 0;
            } else if (constValue instanceof CacheValue) {
                final CacheValue value = (CacheValue) constValue;
                return value.isNull() ? 1 : value.isNumeric() ? compareNumerics(value) : -1;
            } else
                return 1;
        }

        @Override
        public final int compare(final CacheValue value) {
            return compareNumerics(value);
        }

        @Override
        public final void put(final Writer bos) throws Exception {
            bos.putShort(m_short);
        }
    }

    protected static class CacheInt extends CacheValue {
        private int m_int;

        protected CacheInt(final int val) {
            m_int = val;
        }

        @Override
        public Const clone(final CopyInfo cpi) {
            return new CacheInt(m_int);
        }

        @Override
        public int getType() {
            return eInt;
        }

        @Override
        public final int getInt() {
            return m_int;
        }

        @Override
        public final String getString(final Group group) {
            return CacheValue.toString(group, m_int);
        }

        @Override
        public final int compare(final Const constValue, final CopyInfo cpi) {
            if (constValue == this) {
                return 0;
            } else if (constValue instanceof CacheValue) {
                final CacheValue value = (CacheValue) constValue;
                return value.isNull() ? 1 : value.isNumeric() ? compareNumerics(value) : -1;
            } else
                return 1;
        }

        @Override
        public final int compare(final CacheValue value) {
            return compareNumerics(value);
        }

        @Override
        public final void put(final Writer bos) throws Exception {
            bos.putInt(m_int);
        }
    }

    /**
     * Long storage and also the base of CacheDate, so m_long is protected; CacheDate reads it as
     * epoch milliseconds.
     */
    protected static class CacheLong extends CacheValue {
        protected long m_long;

        protected CacheLong(final long val) {
            m_long = val;
        }

        @Override
        public Const clone(final CopyInfo cpi) {
            return new CacheLong(m_long);
        }

        @Override
        public int getType() {
            return CacheValue.eLong;
        }

        /**
         * The narrowing cast keeps only the low 32 bits for values outside the int range.
         */
        @Override
        public final int getInt() {
            return (int) m_long;
        }

        @Override
        public final long getLong() {
            return m_long;
        }

        @Override
        public final float getFloat() {
            return m_long;
        }

        @Override
        public final double getDouble() {
            return m_long;
        }

        @Override
        public String getString(final Group group) {
            return CacheValue.toString(group, m_long);
        }

        @Override
        public int compare(final Const constValue, final CopyInfo cpi) {
            if (constValue == this) {
                return 0;
            } else if (constValue instanceof CacheValue) {
                final CacheValue value = (CacheValue) constValue;
                return value.isNull() ? 1 : value.isNumeric() ? compareNumerics(value) : -1;
            } else
                return 1;
        }

        @Override
        public final int compare(final CacheValue value) {
            return compareNumerics(value);
        }

        @Override
        public final void put(final Writer bos) throws Exception {
            bos.putLong(m_long);
        }
    }

    protected static class CacheFloat extends CacheValue {
        private float m_float;

        protected CacheFloat(final float val) {
            m_float = val;
        }

        @Override
        public Const clone(final CopyInfo cpi) {
            return new CacheFloat(m_float);
        }

        @Override
        public int getType() {
            return eFloat;
        }

        /**
         * Adds 0.5 and then truncates toward zero. So 2.5 gives 3 and 2.4 gives 2, while -1.7
         * gives -1 because -1.2 truncates toward zero.
         */
        @Override
        public final int getInt() {
            return (int) (m_float + 0.5);
        }

        @Override
        public final long getLong() {
            return (long) (m_float + 0.5);
        }

        @Override
        public final float getFloat() {
            return m_float;
        }

        @Override
        public final double getDouble() {
            return m_float;
        }

        @Override
        public final boolean getBoolean() {
            // Tests the float itself, so 0.3 is true even though getInt rounds it to 0.
            return m_float != 0;
        }

        @Override
        public final String getString(final Group group) {
            return CacheValue.toString(group, m_float);
        }

        @Override
        public final int compare(final Const constValue, final CopyInfo cpi) {
            if (constValue == this) {
                return 0;
            } else if (constValue instanceof CacheValue) {
                final CacheValue value = (CacheValue) constValue;
                return value.isNull() ? 1 : value.isNumeric() ? compareNumerics(value) : -1;
            } else
                return 1;
        }

        @Override
        public final int compare(final CacheValue value) {
            return compareNumerics(value);
        }

        @Override
        public final void put(final Writer bos) throws Exception {
            // Writes the raw IEEE bit pattern as an int, so the exact float, NaN included, is
            // kept.
            bos.putInt(Float.floatToIntBits(m_float));
        }
    }

    protected static class CacheDouble extends CacheValue {
        private double m_double;

        protected CacheDouble(final double val) {
            m_double = val;
        }

        @Override
        public Const clone(final CopyInfo cpi) {
            return new CacheDouble(m_double);
        }

        @Override
        public int getType() {
            return CacheValue.eDouble;
        }

        @Override
        public final int getInt() {
            // Same add-half-then-truncate rounding as CacheFloat.
            return (int) (m_double + 0.5);
        }

        @Override
        public final long getLong() {
            return (long) (m_double + 0.5);
        }

        @Override
        public final float getFloat() {
            // Narrowing cast to the nearest float; precision beyond what a float holds is lost.
            return (float) m_double;
        }

        @Override
        public final double getDouble() {
            return m_double;
        }

        @Override
        public final boolean getBoolean() {
            // Tests the double itself rather than the rounded getInt, so 0.3 is true.
            return m_double != 0;
        }

        @Override
        public final String getString(final Group group) {
            return CacheValue.toString(group, m_double);
        }

        @Override
        public final int compare(final Const constValue, final CopyInfo cpi) {
            if (constValue == this) {
                return 0;
            } else if (constValue instanceof CacheValue) {
                final CacheValue value = (CacheValue) constValue;
                return value.isNull() ? 1 : value.isNumeric() ? compareNumerics(value) : -1;
            } else
                return 1;
        }

        @Override
        public final int compare(final CacheValue value) {
            return compareNumerics(value);
        }

        @Override
        public final void put(final Writer bos) throws Exception {
            bos.putDouble(m_double);
        }
    }

    /**
     * Boolean kept as a byte of 1 or 0. getDataType reports eByte, so write emits the header 1 <<
     * 4 | 7 = 0x17 and one byte. compare(CacheValue) compares the bytes through compareNumerics,
     * putting false before true.
     */
    protected static class CacheBoolean extends CacheByte {
        protected CacheBoolean(final boolean val) {
            super((byte) (val ? 1 : 0));
        }

        @Override
        public Const clone(final CopyInfo cpi) {
            // Rebuilds from getBoolean, so any nonzero stored byte clones as 1.
            return new CacheBoolean(getBoolean());
        }

        @Override
        public final int getType() {
            return eBoolean;
        }

        @Override
        public final int getDataType() {
            return eByte;
        }

        @Override
        public final String getString(final Group group) {
            // The text comes from StringHelpers, the same words toBoolean accepts when parsing.
            return StringHelpers.toString(getBoolean());
        }

        @Override
        public final int compare(final Const constValue, final CopyInfo cpi) {
            if (constValue == this) {
                return 0;
            } else if (constValue instanceof CacheValue) {
                final CacheValue value = (CacheValue) constValue;
                // Booleans sort after numbers and strings but before dates; only another boolean
                // is compared by value.
                return value.isNull() ? 1 : value.isBoolean() ? compare((CacheValue) constValue) : value.isNumeric()
                        || value.isString() ? 1 : -1;
            } else
                return 1;
        }
    }

    /**
     * Text value held in a CharBuffer that may be shared with the caller who supplied it.
     */
    protected static class CacheCharBuffer extends CacheValue {
        private CharBuffer m_charBuffer;

        protected CacheCharBuffer(final CharBuffer cb) {
            m_charBuffer = cb;
        }

        @Override
        public Const clone(final CopyInfo cpi) {
            // Copies the buffer so the clone shares no text with this value.
            return new CacheCharBuffer(new CharBuffer(m_charBuffer));
        }

        @Override
        public final int getType() {
            return eString;
        }

        /**
         * Needs a non-null group, here and in getExcelDate, because the text is parsed with the
         * group's date rules.
         */
        @Override
        public final long getDate(final Group group) {
            return DateTime.numberToMillis(getExcelDate(group), group.getBasicLocaleInfo());
        }

        @Override
        public double getExcelDate(final Group group) {
            return CacheValue.toDateNumber(group, getString(group));
        }

        @Override
        public final int getInt() {
            // Throws NumberFormatException for text that is not a whole number, such as "2.5",
            // whereas getDouble returns NaN for unreadable text.
            return Integer.parseInt(getString(null));
        }

        @Override
        public final long getLong() {
            // Same whole-number rule as getInt, over the long range.
            return Long.parseLong(getString(null));
        }

        @Override
        public final float getFloat() {
            return (float) getDouble();
        }

        @Override
        public final double getDouble() {
            try {
                // Unreadable text yields NaN rather than throwing; getFloat inherits this.
                return Double.parseDouble(getString(null));
            } catch (final NumberFormatException ignored) {
                return Double.NaN;
            }
        }

        @Override
        public final boolean getBoolean() {
            // True only when the text equals the StringHelpers text for true, ignoring case; any
            // other text, including "1", is false.
            return StringHelpers.toString(true).equalsIgnoreCase(getString(null));
        }

        @Override
        public final String getString(final Group group) {
            return m_charBuffer.toString();
        }

        @Override
        public final CharBuffer getCharBuffer(final Group group) {
            // Returns the live buffer, not a copy, so a caller that changes it changes this value.
            return m_charBuffer;
        }

        @Override
        public final CharBuffer getCharBuffer(final Group group, final CharBuffer pCB) {
            // With no target the live buffer is returned; otherwise its text is copied into pCB.
            if (pCB == null) return m_charBuffer;
            else {
                pCB.init(m_charBuffer);
                return pCB;
            }
        }

        @Override
        public final int compare(final Const constValue, final CopyInfo cpi) {
            if (constValue == this) {
                return 0;
            } else if (constValue instanceof CacheValue) {
                final CacheValue value = (CacheValue) constValue;
                // Strings sort after null and numbers and before booleans and dates; only another
                // string is compared, by its text.
                return value.isNull() ? 1 : value.isString() ? compare((CacheValue) constValue) : value.isNumeric()
                        ? 1 : -1;
            } else
                return 1;
        }

        @Override
        public final int compare(final CacheValue value) {
            if (value == this) {
                return 0;
            } else {
                // String.compareTo orders by UTF-16 code units with no locale collation; a
                // non-string value is compared by its text.
                return getString(null).compareTo(value.getString(null));
            }
        }

        @Override
        public final int compare(final CacheValue value, final Group group) {
            // With a group, text is ordered by the group's string comparator over the raw
            // characters; a value that is not a string is turned into text first.
            if (value == this) {
                return 0;
            } else if (group == null) {
                return compare(value);
            } else {
                final CharBuffer cb = value.getCharBuffer(null);
                return group.getStringComparator().compare(m_charBuffer.getChars(), m_charBuffer.length(),
                        cb.getChars(), cb.length(), false);
            }
        }

        @Override
        public final void put(final Writer bos) throws Exception {
            bos.putString(m_charBuffer.toString());
        }
    }

    /**
     * Date held as epoch milliseconds in a long. getDataType reports eLong, so storage,
     * serialisation and compareNumerics treat it as a long, while getType reports eDate.
     */
    protected static class CacheDate extends CacheLong {
        protected CacheDate(final Date val) {
            super(val.getTime());
        }

        @Override
        public Const clone(final CopyInfo cpi) {
            return new CacheDate(getLong());
        }

        protected CacheDate(final long val) {
            super(val);
        }

        @Override
        public final int getType() {
            return eDate;
        }

        @Override
        public final int getDataType() {
            return CacheValue.eLong;
        }

        @Override
        public final double getNumber() {
            // Converts the stored milliseconds into a date number; getExcelDate inherits this
            // through getNumber.
            return DateTime.getExcelTime(m_long);
        }

        /**
         * Scratch value, format and output buffer for getString, shared by every CacheDate and
         * guarded by synchronizing on m_val.
         */
        private static Value m_val = new Value();
        private static ValueFormat m_valFmt = new ValueFormat(0, false);
        private static FormatBuffer m_cbFrm = new FormatBuffer();

        @Override
        public final String getString(final Group group) {
            // Without a group, falls back to Date.toLocaleString in the JVM default locale.
            if (group == null) {
                return new Date(getLong()).toLocaleString();
            }
            final double excelTime;
            // Takes the group lock, then inside the m_val monitor clears all three scratch
            // objects, loads the date number and parses a format string from the group's locale
            // table. It formats with that string, or returns null if the string does not parse.
            // The finally block returns the borrowed parser before releasing the group lock.
            group.getLock();
            StringParser strParser = null;
            try {
                excelTime = DateTime.getExcelTime(getLong());
                synchronized (CacheDate.m_val) {
                    CacheDate.m_val.clear();
                    CacheDate.m_valFmt.clear();
                    CacheDate.m_cbFrm.clear();
                    CacheDate.m_val.setValue(excelTime);
                    // a value with a time part uses format 22, a plain date uses format 14
                    final int iIndex = excelTime - (int) excelTime > 0.0 ? 22 : 14;
                    strParser = group.getStringParser(group.getExtendedLocaleInfo().m_valueFormats[iIndex]);
                    if (CacheDate.m_valFmt.parse(group, strParser, null, Locale.getBasicLocaleInfo(group,
                            1610612736))) {
                        CacheDate.m_valFmt.format(group, CacheDate.m_val, CacheDate.m_cbFrm);
                        return CacheDate.m_cbFrm.toString();
                    } else
                        return null;
                }
            } finally {
                if (strParser != null) {
                    group.release(strParser);
                }
                group.releaseLock();
            }
        }

        @Override
        public final int compare(final Const constValue, final CopyInfo cpi) {
            if (constValue == this) {
                return 0;
            } else if (constValue instanceof CacheValue) {
                final CacheValue value = (CacheValue) constValue;
                // Dates sort after every other kind; only another date is compared, by
                // milliseconds through compareNumerics.
                return value.isNull() ? 1 : value.isDate() ? compare((CacheValue) constValue) : 1;
            } else
                return 1;
        }
    }

    /**
     * The StoredAs subclasses change only the reported types and clone; reads, writes and
     * comparisons come from their storage class. Here a short that fits a byte is stored and
     * written as one byte, while equals, isShort and resetCacheValue still see eShort.
     */
    protected static class CacheShortStoredAsByte extends CacheByte {
        protected CacheShortStoredAsByte(final byte val) {
            super(val);
        }

        @Override
        public Const clone(final CopyInfo cpi) {
            return new CacheShortStoredAsByte(getByte());
        }

        @Override
        public final int getType() {
            return eShort;
        }

        @Override
        public final int getDataType() {
            return eByte;
        }
    }

    protected static class CacheIntStoredAsByte extends CacheByte {
        protected CacheIntStoredAsByte(final byte val) {
            super(val);
        }

        @Override
        public Const clone(final CopyInfo cpi) {
            return new CacheIntStoredAsByte(getByte());
        }

        @Override
        public final int getType() {
            return eInt;
        }

        @Override
        public final int getDataType() {
            return eByte;
        }
    }

    protected static class CacheLongStoredAsByte extends CacheByte {
        protected CacheLongStoredAsByte(final byte val) {
            super(val);
        }

        @Override
        public Const clone(final CopyInfo cpi) {
            return new CacheLongStoredAsByte(getByte());
        }

        @Override
        public final int getType() {
            return eLong;
        }

        @Override
        public final int getDataType() {
            return eByte;
        }
    }

    protected static class CacheFloatStoredAsByte extends CacheByte {
        protected CacheFloatStoredAsByte(final byte val) {
            super(val);
        }

        @Override
        public Const clone(final CopyInfo cpi) {
            return new CacheFloatStoredAsByte(getByte());
        }

        @Override
        public final int getType() {
            return eFloat;
        }

        @Override
        public final int getDataType() {
            return eByte;
        }
    }

    protected static class CacheDoubleStoredAsByte extends CacheByte {
        protected CacheDoubleStoredAsByte(final byte val) {
            super(val);
        }

        @Override
        public Const clone(final CopyInfo cpi) {
            return new CacheDoubleStoredAsByte(getByte());
        }

        @Override
        public final int getType() {
            return eDouble;
        }

        @Override
        public final int getDataType() {
            return eByte;
        }
    }

    /**
     * Int that fits a short; two-byte storage, int logical type.
     */
    protected static class CacheIntStoredAsShort extends CacheShort {
        protected CacheIntStoredAsShort(final short val) {
            super(val);
        }

        @Override
        public Const clone(final CopyInfo cpi) {
            return new CacheIntStoredAsShort(getShort());
        }

        @Override
        public final int getType() {
            return eInt;
        }

        @Override
        public final int getDataType() {
            return eShort;
        }
    }

    protected static class CacheLongStoredAsShort extends CacheShort {
        protected CacheLongStoredAsShort(final short val) {
            super(val);
        }

        @Override
        public Const clone(final CopyInfo cpi) {
            return new CacheLongStoredAsShort(getShort());
        }

        @Override
        public final int getType() {
            return eLong;
        }

        @Override
        public final int getDataType() {
            return eShort;
        }
    }

    protected static class CacheFloatStoredAsShort extends CacheShort {
        protected CacheFloatStoredAsShort(final short val) {
            super(val);
        }

        @Override
        public Const clone(final CopyInfo cpi) {
            return new CacheFloatStoredAsShort(getShort());
        }

        @Override
        public final int getType() {
            return eFloat;
        }

        @Override
        public final int getDataType() {
            return eShort;
        }
    }

    protected static class CacheDoubleStoredAsShort extends CacheShort {
        protected CacheDoubleStoredAsShort(final short val) {
            super(val);
        }

        @Override
        public Const clone(final CopyInfo cpi) {
            return new CacheDoubleStoredAsShort(getShort());
        }

        @Override
        public final int getType() {
            return eDouble;
        }

        @Override
        public final int getDataType() {
            return eShort;
        }
    }

    /**
     * Long that fits an int; getLong widens getInt back, so the value stays exact.
     */
    protected static class CacheLongStoredAsInt extends CacheInt {
        protected CacheLongStoredAsInt(final int val) {
            super(val);
        }

        @Override
        public Const clone(final CopyInfo cpi) {
            return new CacheLongStoredAsInt(getInt());
        }

        @Override
        public final int getType() {
            return CacheValue.eLong;
        }

        @Override
        public final int getDataType() {
            return eInt;
        }
    }

    protected static class CacheFloatStoredAsInt extends CacheInt {
        protected CacheFloatStoredAsInt(final int val) {
            super(val);
        }

        @Override
        public Const clone(final CopyInfo cpi) {
            return new CacheFloatStoredAsInt(getInt());
        }

        @Override
        public int getType() {
            return eFloat;
        }

        @Override
        public int getDataType() {
            return eInt;
        }
    }

    protected static class CacheDoubleStoredAsInt extends CacheInt {
        protected CacheDoubleStoredAsInt(final int val) {
            super(val);
        }

        @Override
        public Const clone(final CopyInfo cpi) {
            return new CacheDoubleStoredAsInt(getInt());
        }

        @Override
        public final int getType() {
            return eDouble;
        }

        @Override
        public final int getDataType() {
            return eInt;
        }
    }

    /**
     * Integral float beyond the int range. Because the long came from an integral float, getFloat
     * converts it back to the same float.
     */
    protected static class CacheFloatStoredAsLong extends CacheLong {
        protected CacheFloatStoredAsLong(final long val) {
            super(val);
        }

        @Override
        public Const clone(final CopyInfo cpi) {
            return new CacheFloatStoredAsLong(getLong());
        }

        @Override
        public final int getType() {
            return eFloat;
        }

        @Override
        public final int getDataType() {
            return CacheValue.eLong;
        }
    }

    protected static class CacheDoubleStoredAsLong extends CacheLong {
        protected CacheDoubleStoredAsLong(final long val) {
            super(val);
        }

        @Override
        public Const clone(final CopyInfo cpi) {
            return new CacheDoubleStoredAsLong(getLong());
        }

        @Override
        public final int getType() {
            return eDouble;
        }

        @Override
        public final int getDataType() {
            return CacheValue.eLong;
        }
    }

    /**
     * Fractional double that a float holds exactly; getDouble widens the float back to the same
     * double.
     */
    protected static class CacheDoubleStoredAsFloat extends CacheFloat {
        protected CacheDoubleStoredAsFloat(final float val) {
            super(val);
        }

        @Override
        public Const clone(final CopyInfo cpi) {
            return new CacheDoubleStoredAsFloat(getFloat());
        }

        @Override
        public final int getType() {
            return eDouble;
        }

        @Override
        public final int getDataType() {
            return eFloat;
        }
    }
}
