package com.f1j.util;

/**
 * A string with the parse weights of its characters, to be found by a StringParser.
 */
public class StringToken
{
	public char[]	m_chars;
	public short[]	m_weights;

	public StringToken( WeightTableBase wt, String s )
	{
		init( wt, s );
	}

	public StringToken( Group grp, String s )
	{
		this( WeightTable.getWeightTable( grp ), s );
	}

	public StringToken( WeightTableBase wt, CharBuffer cb )
	{
		this( wt, cb.toString() );
	}

	private void init( WeightTableBase wt, String s )
	{
		// A null string gives an empty token.
		m_chars = s == null ? new char[0] : s.toCharArray();
		m_weights = new short[m_chars.length];
		for ( int i = 0; i < m_chars.length; i++ )
			m_weights[i] = wt.getParseWeight( m_chars[i] );
	}

	public int getLength()
	{
		return m_chars.length;
	}

	public String toString()
	{
		return new String( m_chars );
	}

	public boolean equals( Object o )
	{
		// Equality and hash go by the weights alone, so strings whose characters have the same
		// parse weights make equal tokens.
		return o instanceof StringToken && java.util.Arrays.equals( m_weights, ( (StringToken) o ).m_weights );
	}

	public int hashCode()
	{
		return java.util.Arrays.hashCode( m_weights );
	}
}
