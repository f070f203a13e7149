package com.f1j.util;

/**
 * A character with its parse weight.
 */
public class CharToken
{
	public char		m_ch;
	public short	m_nWeight;

	public CharToken( WeightTableBase wt, char ch )
	{
		m_ch = ch;
		// The weight is taken once here; a later change of the table does not reach this token.
		m_nWeight = wt.getParseWeight( ch );
	}

	/**
	 * With the weight table of the locale.
	 */
	public CharToken( Group grp, int lcid, char ch )
	{
		this( WeightTable.getWeightTable( grp, lcid ), ch );
	}

	public CharToken( Group grp, char ch )
	{
		this( WeightTable.getWeightTable( grp ), ch );
	}

	public String toString()
	{
		return String.valueOf( m_ch );
	}
}
