package com.f1j.nio;

/**
 * The byte order of a ByteBuffer.
 */
public final class ByteOrder
{
	public static final ByteOrder BIG_ENDIAN = new ByteOrder( "BIG_ENDIAN" );
	public static final ByteOrder LITTLE_ENDIAN = new ByteOrder( "LITTLE_ENDIAN" );

	private final String m_strName;

	private ByteOrder( String strName )
	{
		m_strName = strName;
	}

	public static ByteOrder nativeOrder()
	{
		// Maps the platform's java.nio order onto the two constants, so comparing with == works.
		return java.nio.ByteOrder.nativeOrder() == java.nio.ByteOrder.BIG_ENDIAN ? BIG_ENDIAN : LITTLE_ENDIAN;
	}

	public String toString()
	{
		return m_strName;
	}
}
