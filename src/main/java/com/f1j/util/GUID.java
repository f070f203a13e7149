package com.f1j.util;

/**
 * A 16 byte globally unique id in the byte order of the Windows GUID structure (the first three
 * fields little endian).
 */
public class GUID
{
	/**
	 * equals and hashCode read these bytes, so they must not change while the id is a key in a
	 * hash map.
	 */
	public byte[] m_bytes = new byte[16];

	private static java.security.SecureRandom s_random;

	public GUID()
	{
	}

	/**
	 * The 16 bytes from offset on.
	 */
	public GUID( byte[] b, int offset )
	{
		// b needs at least 16 bytes from offset, or arraycopy throws.
		System.arraycopy( b, offset, m_bytes, 0, 16 );
	}

	/**
	 * From its fields: data1 (32 bits), data2 and data3 (16 bits each) and the 8 bytes of data4.
	 */
	public GUID( int data1, int data2, int data3, int b0, int b1, int b2, int b3, int b4, int b5, int b6, int b7 )
	{
		// data1, data2 and data3 are stored low byte first: data1 0x12345678 is stored as 78 56 34
		// 12.
		m_bytes[0] = (byte) data1;
		m_bytes[1] = (byte) ( data1 >> 8 );
		m_bytes[2] = (byte) ( data1 >> 16 );
		m_bytes[3] = (byte) ( data1 >> 24 );
		m_bytes[4] = (byte) data2;
		m_bytes[5] = (byte) ( data2 >> 8 );
		m_bytes[6] = (byte) data3;
		m_bytes[7] = (byte) ( data3 >> 8 );
		m_bytes[8] = (byte) b0;
		m_bytes[9] = (byte) b1;
		m_bytes[10] = (byte) b2;
		m_bytes[11] = (byte) b3;
		m_bytes[12] = (byte) b4;
		m_bytes[13] = (byte) b5;
		m_bytes[14] = (byte) b6;
		m_bytes[15] = (byte) b7;
	}

	/**
	 * A new random id (version 4).
	 */
	public static synchronized GUID createRandom()
	{
		// Made on first use; the method is synchronized so that only one generator is created and
		// shared.
		if ( s_random == null )
			s_random = new java.security.SecureRandom();
		GUID g = new GUID();
		s_random.nextBytes( g.m_bytes );
		// Byte 7 is the high byte of data3, so its high four bits 0100 give version 4.
		g.m_bytes[7] = (byte) ( ( g.m_bytes[7] & 0x0f ) | 0x40 );
		// The top two bits 10 of byte 8 mark the standard variant.
		g.m_bytes[8] = (byte) ( ( g.m_bytes[8] & 0x3f ) | 0x80 );
		return g;
	}

	public void clear()
	{
		java.util.Arrays.fill( m_bytes, (byte) 0 );
	}

	public boolean isEmpty()
	{
		for ( int i = 0; i < 16; i++ )
			if ( m_bytes[i] != 0 )
				return false;
		return true;
	}

	public void copy( GUID g )
	{
		System.arraycopy( g.m_bytes, 0, m_bytes, 0, 16 );
	}

	public boolean equals( Object o )
	{
		return o instanceof GUID && java.util.Arrays.equals( m_bytes, ( (GUID) o ).m_bytes );
	}

	public int hashCode()
	{
		return java.util.Arrays.hashCode( m_bytes );
	}

	/**
	 * The usual text form {XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX}.
	 */
	public String toString()
	{
		// 32 hex digits, 4 dashes and 2 braces make 38 characters.
		StringBuffer sb = new StringBuffer( 38 );
		sb.append( '{' );
		// The first three fields are printed with their bytes reversed to undo the little-endian
		// order; -1 writes a dash.
		int[] order = { 3, 2, 1, 0, -1, 5, 4, -1, 7, 6, -1, 8, 9, -1, 10, 11, 12, 13, 14, 15 };
		for ( int i = 0; i < order.length; i++ )
		{
			if ( order[i] < 0 )
				sb.append( '-' );
			else
			{
				int b = m_bytes[order[i]] & 0xff;
				sb.append( Character.toUpperCase( Character.forDigit( b >> 4, 16 ) ) );
				sb.append( Character.toUpperCase( Character.forDigit( b & 15, 16 ) ) );
			}
		}
		return sb.append( '}' ).toString();
	}
}
