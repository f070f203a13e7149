package com.f1j.util;

/**
 * Array helpers of the file code, handing on to java.util.Arrays.
 */
public final class Arrays
{
	private Arrays()
	{
	}

	public static void fill( byte[] a, byte v )
	{
		java.util.Arrays.fill( a, v );
	}

	/**
	 * Fills from index from up to but not including to; java.util.Arrays throws when from > to or
	 * either is outside a.
	 */
	public static void fill( byte[] a, int from, int to, byte v )
	{
		java.util.Arrays.fill( a, from, to, v );
	}

	public static void fill( int[] a, int v )
	{
		java.util.Arrays.fill( a, v );
	}

	public static void fill( int[] a, int from, int to, int v )
	{
		java.util.Arrays.fill( a, from, to, v );
	}

	public static void fill( Object[] a, Object v )
	{
		java.util.Arrays.fill( a, v );
	}
}
