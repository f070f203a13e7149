package com.f1j.util;

/**
 * A position in formatted text that holds a space as wide as a character (the "_x" of a number
 * format); painting leaves the room of m_cChar there.
 */
public class SpaceChar
{
	/**
	 * m_cChar is not painted; only its width is left blank at m_nPos.
	 */
	public int	m_nPos;
	public char	m_cChar;
	// filled in when the text is measured: the width of the character and of the text before it
	public int	m_nCharWidth;
	public int	m_nWidthOfStringBefore;

	public SpaceChar()
	{
	}
}
