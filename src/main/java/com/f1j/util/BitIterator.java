package com.f1j.util;

/**
 * Walks over the bits set in an int, lowest first; next gives the position of the bit plus one
 * (bit 0 gives 1).
 */
public class BitIterator
{
	private int m_nBits;

	public BitIterator( int nBits )
	{
		m_nBits = nBits;
	}

	public boolean hasNext()
	{
		return m_nBits != 0;
	}

	public int next()
	{
		if ( m_nBits == 0 )
			throw new java.util.NoSuchElementException();
		int n = Integer.numberOfTrailingZeros( m_nBits );
		// Clears the lowest set bit: 0b1010 yields 2, then 4, then hasNext is false.
		m_nBits &= m_nBits - 1;
		return n + 1;
	}
}
