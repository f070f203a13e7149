package com.f1j.util;

/**
 * Reads the values a Writer wrote (little endian numbers, strings).
 */
public interface Reader
{
	/**
	 * Values come back in the order they were written, so the calls must follow the order of the
	 * writes.
	 */
	public byte getByte() throws Exception;

	public short getShort() throws Exception;

	public int getInt() throws Exception;

	public long getLong() throws Exception;

	public float getFloat() throws Exception;

	public double getDouble() throws Exception;

	public String getString() throws Exception;
}
