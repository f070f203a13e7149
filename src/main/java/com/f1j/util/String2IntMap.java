package com.f1j.util;

/**
 * Maps names to numbers and back (the names of patterns, borders and colors in XML files).
 * Subclasses say which number stands for "not found" and whether names are compared with case.
 */
public abstract class String2IntMap
{
	private final java.util.HashMap	m_toInt = new java.util.HashMap();
	private final java.util.HashMap	m_toString = new java.util.HashMap();

	public String2IntMap()
	{
	}

	public abstract int invalidValue();

	public abstract boolean isCaseSensitive();

	private String key( String s )
	{
		// Locale.ENGLISH folds case the same under every default locale, such as one with dotted
		// and dotless i.
		return isCaseSensitive() ? s : s.toLowerCase( java.util.Locale.ENGLISH );
	}

	/**
	 * Maps the name to the number; the first name put for a number is its name.
	 */
	public synchronized void put( String name, int value )
	{
		// A later put of the same name replaces its number, while the reverse map keeps the first
		// name put for the number.
		m_toInt.put( key( name ), new Integer( value ) );
		Integer v = new Integer( value );
		if ( !m_toString.containsKey( v ) )
			m_toString.put( v, name );
	}

	/**
	 * The number of the name, or invalidValue().
	 */
	public synchronized int lookup( String name )
	{
		// A null name gives invalidValue().
		Integer v = name == null ? null : (Integer) m_toInt.get( key( name ) );
		return v == null ? invalidValue() : v.intValue();
	}

	/**
	 * The name of the number, or null.
	 */
	public synchronized String lookup( int value )
	{
		return (String) m_toString.get( new Integer( value ) );
	}
}
