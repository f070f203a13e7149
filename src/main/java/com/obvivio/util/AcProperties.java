package com.obvivio.util;

/**
 * Properties with typed values: integers, and lists of strings or integers stored as
 * comma-separated values (commas and backslashes inside strings are escaped with a backslash).
 */
public class AcProperties extends java.util.Properties
{
	public AcProperties()
	{
	}

	public String getString( String key )
	{
		return getProperty( key );
	}

	public void setString( String key, String value )
	{
		// A null value removes the key instead of storing it, because Properties rejects null
		// values.
		if ( value == null )
			remove( key );
		else
			setProperty( key, value );
	}

	public int getInteger( String key, int nDefault )
	{
		String s = getProperty( key );
		if ( s == null )
			return nDefault;
		try
		{
			// Surrounding blanks are allowed: " 42 " gives 42, while "4x" gives nDefault.
			return Integer.parseInt( s.trim() );
		}
		catch ( NumberFormatException e )
		{
			return nDefault;
		}
	}

	public void setInteger( String key, int n )
	{
		setProperty( key, String.valueOf( n ) );
	}

	public boolean getBoolean( String key, boolean bDefault )
	{
		String s = getProperty( key );
		// Any text other than "true" in any case, after trimming, reads as false.
		return s == null ? bDefault : Boolean.valueOf( s.trim() ).booleanValue();
	}

	public void setBoolean( String key, boolean b )
	{
		setProperty( key, b ? "true" : "false" );
	}

	/**
	 * The list of strings, or null when the key is not set.
	 */
	public String[] getStrings( String key )
	{
		String s = getProperty( key );
		if ( s == null )
			return null;
		java.util.ArrayList list = new java.util.ArrayList();
		StringBuffer sb = new StringBuffer();
		for ( int i = 0; i < s.length(); i++ )
		{
			char ch = s.charAt( i );
			// A backslash takes the next character literally. A lone trailing backslash is kept as
			// a plain character.
			if ( ch == '\\' && i + 1 < s.length() )
				sb.append( s.charAt( ++i ) );
			else if ( ch == ',' )
			{
				list.add( sb.toString() );
				sb.setLength( 0 );
			}
			else
				sb.append( ch );
		}
		// An empty value gives an empty array. "a,,b" gives ["a", "", "b"] and "a," gives ["a",
		// ""].
		if ( s.length() > 0 )
			list.add( sb.toString() );
		return (String[]) list.toArray( new String[list.size()] );
	}

	public void setStrings( String key, String[] values )
	{
		if ( values == null )
		{
			remove( key );
			return;
		}
		StringBuffer sb = new StringBuffer();
		for ( int i = 0; i < values.length; i++ )
		{
			if ( i > 0 )
				sb.append( ',' );
			// A null element is written as an empty string.
			String v = values[i] == null ? "" : values[i];
			for ( int j = 0; j < v.length(); j++ )
			{
				char ch = v.charAt( j );
				// Escapes the characters getStrings treats specially, e.g. {"a,b", "c"} becomes
				// a\,b,c.
				if ( ch == ',' || ch == '\\' )
					sb.append( '\\' );
				sb.append( ch );
			}
		}
		setProperty( key, sb.toString() );
	}

	/**
	 * The list of integers, or null when the key is not set or a value is no integer.
	 */
	public int[] getIntegers( String key )
	{
		String[] s = getStrings( key );
		if ( s == null )
			return null;
		int[] ret = new int[s.length];
		try
		{
			for ( int i = 0; i < s.length; i++ )
				ret[i] = Integer.parseInt( s[i].trim() );
		}
		catch ( NumberFormatException e )
		{
			// A single non-integer entry makes the whole result null.
			return null;
		}
		return ret;
	}

	public void setIntegers( String key, int[] values )
	{
		if ( values == null )
		{
			remove( key );
			return;
		}
		String[] s = new String[values.length];
		for ( int i = 0; i < values.length; i++ )
			s[i] = String.valueOf( values[i] );
		setStrings( key, s );
	}
}
