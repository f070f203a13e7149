package com.obvivio.util;

/**
 * Base of sets of boolean flags kept as the bits of an int.
 */
public class IntegerFlags implements Cloneable
{
	private int m_nFlags;

	public IntegerFlags()
	{
	}

	public IntegerFlags( IntegerFlags copyFlags )
	{
		// A null source copies as no flags set.
		m_nFlags = copyFlags == null ? 0 : copyFlags.m_nFlags;
	}

	protected void setFlag( int nFlag, boolean b )
	{
		if ( b )
			m_nFlags |= nFlag;
		else
			m_nFlags &= ~nFlag;
	}

	protected boolean isTrue( int nFlag )
	{
		// True only when every bit of nFlag is set, so a mask of several flags needs all of them.
		return ( m_nFlags & nFlag ) == nFlag;
	}

	public int getFlags()
	{
		return m_nFlags;
	}

	public void setFlags( int nFlags )
	{
		m_nFlags = nFlags;
	}

	public boolean equals( Object o )
	{
		// The class check keeps two different subclasses with the same bits from comparing equal.
		return o instanceof IntegerFlags && o.getClass() == getClass() && ( (IntegerFlags) o ).m_nFlags == m_nFlags;
	}

	public int hashCode()
	{
		return m_nFlags;
	}
}
