package com.f1j.util;

/**
 * Walks over the characters of a string converted between full width (double byte) and half
 * width (single byte) forms: mode 1 gives half width forms (ASC), mode 2 full width forms (DBCS).
 * getNextChar gives 0 after the last character.
 */
public class StringIterator
{
	public static final short eToHalfWidth = 1;
	public static final short eToFullWidth = 2;

	private CharBuffer	m_text;
	private final short	m_eMode;
	private int			m_nPos;

	public StringIterator( CharBuffer text, short eMode )
	{
		m_text = text;
		m_eMode = eMode;
	}

	public StringIterator( String text, short eMode )
	{
		this( new CharBuffer( text ), eMode );
	}

	public char getNextChar()
	{
		// 0 marks the end, so a text holding U+0000 looks ended there.
		if ( m_text == null || m_nPos >= m_text.m_nLength )
			return 0;
		char ch = m_text.m_chars[m_nPos++];
		if ( m_eMode == eToHalfWidth )
		{
			// Full width ! to ~ (U+FF01..U+FF5E) lie 0xFEE0 above ASCII: U+FF21 becomes 'A'
			// (0x41). The ideographic space U+3000 becomes a plain space.
			if ( ch >= '\uFF01' && ch <= '\uFF5E' )
				return (char) ( ch - 0xFEE0 );
			if ( ch == '\u3000' )
				return ' ';
		}
		else if ( m_eMode == eToFullWidth )
		{
			if ( ch >= '!' && ch <= '~' )
				return (char) ( ch + 0xFEE0 );
			if ( ch == ' ' )
				return '\u3000';
		}
		return ch;
	}

	public void clear()
	{
		m_text = null;
		m_nPos = 0;
	}
}
