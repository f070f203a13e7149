package com.f1j.util;

/**
 * A java.text.CharacterIterator over the characters of a string or char array.
 */
public class CharIterator implements java.text.CharacterIterator
{
	private final char[]	m_chars;
	private final int		m_nBegin;
	private final int		m_nEnd;
	private int				m_nPos;

	public CharIterator( String s )
	{
		this( s.toCharArray(), 0, s.length() );
	}

	public CharIterator( CharBuffer cb )
	{
		// Uses the buffer's array itself, not a copy. The length is fixed now, but writes into
		// that array show through.
		this( cb.m_chars, 0, cb.m_nLength );
	}

	public CharIterator( char[] chars, int nBegin, int nEnd )
	{
		m_chars = chars;
		m_nBegin = nBegin;
		m_nEnd = nEnd;
		m_nPos = nBegin;
	}

	public char first()
	{
		m_nPos = m_nBegin;
		return current();
	}

	public char last()
	{
		// An empty range leaves the position at the end, where current gives DONE.
		m_nPos = m_nEnd > m_nBegin ? m_nEnd - 1 : m_nEnd;
		return current();
	}

	public char current()
	{
		return ( m_nPos >= m_nBegin && m_nPos < m_nEnd ) ? m_chars[m_nPos] : DONE;
	}

	public char next()
	{
		// Never moves past the end; there it keeps returning DONE.
		if ( m_nPos < m_nEnd )
			m_nPos++;
		return current();
	}

	public char previous()
	{
		if ( m_nPos <= m_nBegin )
			return DONE;
		m_nPos--;
		return current();
	}

	public char setIndex( int position )
	{
		// The end itself is allowed, as CharacterIterator requires; current there gives DONE.
		if ( position < m_nBegin || position > m_nEnd )
			throw new IllegalArgumentException();
		m_nPos = position;
		return current();
	}

	public int getBeginIndex()
	{
		return m_nBegin;
	}

	public int getEndIndex()
	{
		return m_nEnd;
	}

	public int getIndex()
	{
		return m_nPos;
	}

	public Object clone()
	{
		// The clone shares the char array and keeps the position.
		CharIterator it = new CharIterator( m_chars, m_nBegin, m_nEnd );
		it.m_nPos = m_nPos;
		return it;
	}
}
