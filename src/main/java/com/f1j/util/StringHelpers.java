package com.f1j.util;

/**
 * Null-safe helpers for strings.
 */
public final class StringHelpers
{
	private StringHelpers()
	{
	}

	public static boolean isNullOrEmpty( String s )
	{
		return s == null || s.length() == 0;
	}

	public static boolean isNotNullOrEmpty( String s )
	{
		return !isNullOrEmpty( s );
	}

	/**
	 * With bTrim, a string of only white space counts as empty.
	 */
	public static boolean isNullOrEmpty( String s, boolean bTrim )
	{
		// trim drops leading and trailing characters up to U+0020, control characters included.
		return s == null || ( bTrim ? s.trim() : s ).length() == 0;
	}

	public static boolean isNotNullOrEmpty( String s, boolean bTrim )
	{
		return !isNullOrEmpty( s, bTrim );
	}

	/**
	 * null for null or an empty string (empty after trimming with bTrim), else the string (trimmed
	 * with bTrim).
	 */
	public static String toNullIfPossible( String s, boolean bTrim )
	{
		if ( s == null )
			return null;
		if ( bTrim )
			s = s.trim();
		return s.length() == 0 ? null : s;
	}

	public static String toNullIfPossible( String s )
	{
		// This form trims.
		return toNullIfPossible( s, true );
	}

	public static String toEmptyIfPossible( String s )
	{
		return s == null ? "" : s;
	}

	/**
	 * "" for null, else the string (trimmed with bTrim).
	 */
	public static String toEmptyIfPossible( String s, boolean bTrim )
	{
		return s == null ? "" : ( bTrim ? s.trim() : s );
	}

	public static boolean equals( String a, String b )
	{
		return a == null ? b == null : a.equals( b );
	}

	/**
	 * Compares after trimming (bTrim), ignoring case (bIgnoreCase), with null the same as an
	 * empty string (bNullIsEmpty).
	 */
	public static boolean equals( String a, String b, boolean bTrim, boolean bIgnoreCase, boolean bNullIsEmpty )
	{
		if ( bNullIsEmpty )
		{
			// With bNullIsEmpty, null equals "". Without it, null equals only null.
			a = toEmptyIfPossible( a );
			b = toEmptyIfPossible( b );
		}
		if ( a == null || b == null )
			return a == b;
		if ( bTrim )
		{
			a = a.trim();
			b = b.trim();
		}
		return bIgnoreCase ? a.equalsIgnoreCase( b ) : a.equals( b );
	}

	public static boolean equals( String a, String b, boolean bTrim, boolean bIgnoreCase )
	{
		return equals( a, b, bTrim, bIgnoreCase, false );
	}

	public static boolean equalsIgnoreCase( String a, String b, boolean bTrim )
	{
		return equals( a, b, bTrim, true, false );
	}

	public static String toString( boolean b )
	{
		return b ? "true" : "false";
	}

	/**
	 * The index of s in the array, or -1.
	 */
	public static int findIndex( String[] a, String s )
	{
		return findIndex( a, s, false, false );
	}

	public static int findIndex( String[] a, String s, boolean bTrim, boolean bIgnoreCase )
	{
		if ( a == null )
			return -1;
		for ( int i = 0; i < a.length; i++ )
			if ( equals( a[i], s, bTrim, bIgnoreCase, false ) )
				return i;
		return -1;
	}

	/**
	 * s in double quotes, its double quotes doubled.
	 */
	public static String quote( String s )
	{
		return doubleUpQuotes( s, true );
	}

	/**
	 * Doubles the double quotes of s; bSurround also puts it in double quotes.
	 */
	public static String doubleUpQuotes( String s, boolean bSurround )
	{
		if ( s == null )
			return null;
		// With bSurround, a"b gives "a""b". The buffer is sized for the two surrounding quotes.
		StringBuffer sb = new StringBuffer( s.length() + 2 );
		if ( bSurround )
			sb.append( '"' );
		for ( int i = 0; i < s.length(); i++ )
		{
			char ch = s.charAt( i );
			if ( ch == '"' )
				sb.append( '"' );
			sb.append( ch );
		}
		if ( bSurround )
			sb.append( '"' );
		return sb.toString();
	}

	/**
	 * Undoes doubleUpQuotes: takes off surrounding double quotes and halves doubled ones.
	 */
	public static String undoubleQuotes( String s )
	{
		if ( s == null )
			return null;
		// The outer quotes are taken off only when both ends are double quotes. Then each pair ""
		// becomes one, so "a""b" gives a"b.
		if ( s.length() >= 2 && s.charAt( 0 ) == '"' && s.charAt( s.length() - 1 ) == '"' )
			s = s.substring( 1, s.length() - 1 );
		StringBuffer sb = new StringBuffer( s.length() );
		for ( int i = 0; i < s.length(); i++ )
		{
			char ch = s.charAt( i );
			sb.append( ch );
			// A lone quote is kept as it is.
			if ( ch == '"' && i + 1 < s.length() && s.charAt( i + 1 ) == '"' )
				i++;
		}
		return sb.toString();
	}

	/**
	 * s without the single or double quotes around it, if it has them.
	 */
	public static String unquote( String s )
	{
		if ( s == null || s.length() < 2 )
			return s;
		char first = s.charAt( 0 ), last = s.charAt( s.length() - 1 );
		// Both ends must be the same kind of quote: 'a" is returned unchanged.
		if ( ( first == '"' || first == '\'' ) && first == last )
			return s.substring( 1, s.length() - 1 );
		return s;
	}

	/**
	 * The elements of the enumeration as an array of strings.
	 */
	public static Object[] asArrayOfStrings( java.util.Enumeration e )
	{
		java.util.ArrayList list = new java.util.ArrayList();
		while ( e.hasMoreElements() )
		{
			Object o = e.nextElement();
			list.add( o == null ? null : o.toString() );
		}
		// The result is a String[], so callers may cast it.
		return list.toArray( new String[list.size()] );
	}
}
