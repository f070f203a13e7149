package com.f1j.util;

/**
 * A set of characters that keeps the order they were added in; toString gives them as a string.
 */
public class CharacterSet
{
	private final StringBuffer m_chars = new StringBuffer();

	public CharacterSet()
	{
	}

	public CharacterSet( String chars )
	{
		add( chars );
	}

	public boolean contains( char ch )
	{
		// A linear search. Since add checks first, no character is held twice.
		return m_chars.indexOf( String.valueOf( ch ) ) >= 0;
	}

	public void add( char ch )
	{
		if ( !contains( ch ) )
			m_chars.append( ch );
	}

	public void add( String chars )
	{
		if ( chars != null )
			for ( int i = 0; i < chars.length(); i++ )
				add( chars.charAt( i ) );
	}

	public void remove( char ch )
	{
		int i = m_chars.indexOf( String.valueOf( ch ) );
		// No character is held twice, so removing the first match removes it entirely.
		if ( i >= 0 )
			m_chars.deleteCharAt( i );
	}

	public void removeAll()
	{
		m_chars.setLength( 0 );
	}

	public boolean isEmpty()
	{
		return m_chars.length() == 0;
	}

	public String toString()
	{
		return m_chars.toString();
	}
}
