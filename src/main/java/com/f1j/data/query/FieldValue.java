package com.f1j.data.query;

import com.f1j.util.CharBuffer;
import com.f1j.util.DateTime;
import com.f1j.util.Group;

import java.util.Date;

/**
 * One field of a query row. getType is the logical type (CacheValue.eNull .. eDate);
 * getDataType is the type the value is physically stored in.
 */
public interface FieldValue {
    /**
     * One of CacheValue.eNull .. eDate; it can differ from getDataType for the same value.
     */
    int getType();

    int getDataType();

    byte getByte();

    short getShort();

    int getInt();

    long getLong();

    float getFloat();

    double getDouble();

    boolean getBoolean();

    double getNumber();

    String getString();

    String getString(Group group);

    CharBuffer getCharBuffer();

    CharBuffer getCharBuffer(Group group);

    CharBuffer getCharBuffer(Group group, CharBuffer cb);

    double getExcelDate(Group group);

    long getDate(Group group);

    Date getJavaDate();

    DateTime getDateTime();

    DateTime getDateTime(DateTime dateTime);

    boolean isNumeric();

    boolean isNumber();

    boolean isFloatingPoint();

    boolean isNull();

    boolean isByte();

    boolean isShort();

    boolean isInt();

    boolean isLong();

    boolean isFloat();

    boolean isDouble();

    boolean isBoolean();

    boolean isString();

    boolean isDate();

    boolean equal();

    boolean equals(byte val);

    boolean equals(short val);

    boolean equals(int val);

    boolean equals(long val);

    boolean equals(float val);

    boolean equals(double val);

    boolean equals(boolean val);

    boolean equals(String val);

    boolean equals(Date val);

    /**
     * The Group overload lets the comparison depend on a group; without it, no group is used.
     */
    int compare(FieldValue fieldValue);

    int compare(FieldValue fieldValue, Group group);
}
