/*
 * Creates byte buffers through static factories that choose an implementation at run time, and
 * declares the byte-level operations every implementation must supply. When the version check
 * passes, the factories load com.f1j.nio.ByteBufferImpl_1_4 by name, create it with its
 * no-argument constructor, and then call one of the two init overloads to size or wrap it. If that
 * check fails or any of those steps throws, they build a ByteBufferImpl instead. The init methods
 * do nothing here, so an implementation must override them for the loaded path to have any effect.
 */
package com.f1j.nio;

import com.obvivio.util.Version;

/**
 * This class partially represents the nio package containing Buffers and related classes.
 * 
 * For JDK 1.4 Buffer classes/functionality were introduced. To allow backward compatibility
 * this class is used to alias JDK 1.4 Buffers. For JDK 1.3, "fake" com.f1j.nio Buffers 
 * are supported. Currently, only those methods used by the classes are 
 * supported.
 * 
 */
public abstract class ByteBuffer extends Buffer
{
	// JDK 1.4+ only
	protected void init(int size, boolean direct)
	{
	}

	// JDK 1.4+ only
	protected void init(Object array, int offset, int length)
	{
	}
	
	// static methods		
	public static ByteBuffer allocate(int capacity) 
	{
		return allocate(capacity, false);
	}

	public static ByteBuffer allocateDirect(int capacity)
	{
		return allocate(capacity, true);
	}

	/**
	 * Any Throwable is swallowed, including a missing class or a failed cast, so callers never
	 * learn which implementation they got. The fallback receives only the capacity, so the direct
	 * flag is dropped on that path.
	 */
	private static ByteBuffer allocate(int capacity, boolean direct)
	{
		if (Version.isJava1dot4orBetter())
		{
			try 
			{
				ByteBuffer buf = (ByteBuffer) 
					Class.forName("com.f1j.nio.ByteBufferImpl_1_4").newInstance();
	
				// The loaded object is created with no arguments, so this call is the only way the
				// capacity and direct flag reach it.
				buf.init(capacity, direct);
				return buf;
			}
			catch (Throwable t) {} // fall through -- fake buffer it is.
		}

		return new ByteBufferImpl(capacity);
	}

	public static ByteBuffer wrap(byte[] array)
	{
		// A null array throws NullPointerException here, while reading its length, before any
		// implementation is chosen.
		return wrap(array, 0, array.length);
	}

	public static ByteBuffer wrap(byte[] array, int offset, int length)
	{
		if (Version.isJava1dot4orBetter())
		{
			try 
			{
				ByteBuffer buf = (ByteBuffer) 
					Class.forName("com.f1j.nio.ByteBufferImpl_1_4").newInstance();
	
				buf.init(array, offset, length);
				return buf;
			}
			catch (Throwable t) {} // fall through -- fake buffer it is 
		}
		
		// This is the same fallback as in allocate: if the loaded path fails, the given array,
		// offset and length go to this constructor instead.
		return new ByteBufferImpl(array, offset, length);
	}

	/**
	 * The base version returns this same buffer unchanged.
	 */
	public ByteBuffer cutMiddleMen()
	{
		return this;
	}

	public abstract ByteBuffer get(byte[] dst);
	public abstract ByteBuffer get(byte[] dst, int offset, int length);
	public abstract ByteBuffer put(byte[] src);
	public abstract ByteBuffer put(byte[] src, int offset, int length);
	public abstract ByteOrder	order();
	public abstract ByteBuffer	order(ByteOrder order);
	public abstract char		getChar();
	public abstract byte		get();
	public abstract char		getChar(int index);
	public abstract byte[]		array();
	public abstract ByteBuffer	compact();
	public abstract ByteBuffer	slice();
	public abstract ByteBuffer	duplicate();
	public abstract ByteBuffer 	put(byte b);
	public abstract ByteBuffer 	put(int index, byte b);
	public abstract ByteBuffer 	put(ByteBuffer src);
	public abstract ByteBuffer	putChar(char value);
	public abstract ByteBuffer	putChar(int index, char value);
	public abstract byte 		get(int index);
	public abstract boolean		hasArray();
	public abstract int			arrayOffset();
	public abstract int			compareTo(Object ob);
	public abstract short		getShort();
	public abstract short		getShort(int index);
	public abstract ByteBuffer 	putShort(short value);
	public abstract ByteBuffer 	putShort(int index, short value);
	public abstract int			getInt();
	public abstract int			getInt(int index);
	public abstract ByteBuffer	putInt(int value);
	public abstract ByteBuffer	putInt(int index, int value);
	public abstract long		getLong();
	public abstract long		getLong(int index);
	public abstract ByteBuffer	putLong(int index, long value);
	public abstract ByteBuffer	putLong(long value);
	public abstract double		getDouble();
	public abstract ByteBuffer	putDouble(double value);
	public abstract double		getDouble(int index);
	public abstract ByteBuffer	putDouble(int index, double value);
	public abstract double		getRK();
	public abstract double		getRK(int index);
	public abstract boolean		isDirect();
	
	public abstract ByteBuffer	skip(int value);
	
	public abstract int 		hashCode();
	public abstract boolean		equals(Object ob);
}
