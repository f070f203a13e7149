package com.f1j.util;

/**
 * A growable array of doubles.
 */
public class DoubleArray extends Obj
{
	private double[]	m_values = new double[8];
	private int			m_nSize;

	public DoubleArray()
	{
	}

	protected DoubleArray( DoubleArray src, CopyInfo info )
	{
		super( src, info );
	}

	public int getSize()
	{
		return m_nSize;
	}

	public double getValue( int i )
	{
		if ( i < 0 || i >= m_nSize )
			throw new ArrayIndexOutOfBoundsException( i );
		return m_values[i];
	}

	public void setValue( int i, double d )
	{
		// Writing past the end grows the array and fills the gap with 0; a negative i still throws
		// from the array access.
		if ( i >= m_nSize )
			setSize( i + 1, false );
		m_values[i] = d;
	}

	public int add( double d )
	{
		if ( m_nSize == m_values.length )
		{
			double[] v = new double[m_values.length * 2];
			System.arraycopy( m_values, 0, v, 0, m_nSize );
			m_values = v;
		}
		m_values[m_nSize] = d;
		return m_nSize++;
	}

	/**
	 * New values are 0; with bShrinkable the storage shrinks to the size.
	 */
	public void setSize( int nSize, boolean bShrinkable )
	{
		// Storage is replaced when it must grow or, with bShrinkable, when its length differs from
		// nSize; at least one slot is kept even for size 0.
		if ( nSize > m_values.length || ( bShrinkable && nSize != m_values.length ) )
		{
			double[] v = new double[Math.max( nSize, 1 )];
			System.arraycopy( m_values, 0, v, 0, Math.min( m_nSize, nSize ) );
			m_values = v;
		}
		// Zeroes slots that an earlier smaller size left holding old values.
		for ( int i = m_nSize; i < nSize; i++ )
			m_values[i] = 0;
		m_nSize = nSize;
	}

	public void clear()
	{
		m_values = new double[8];
		m_nSize = 0;
	}

	public boolean isEmpty()
	{
		return m_nSize == 0;
	}

	public void copy( Const src, CopyInfo info )
	{
		DoubleArray a = (DoubleArray) src;
		// Cloned so the two arrays never share storage.
		m_values = a.m_values.clone();
		m_nSize = a.m_nSize;
		super.copy( src, info );
	}

	public int compare( Const b, CopyInfo info )
	{
		DoubleArray a = (DoubleArray) b;
		// Shorter arrays order first whatever their values; equal sizes compare element by
		// element.
		if ( m_nSize != a.m_nSize )
			return m_nSize - a.m_nSize;
		for ( int i = 0; i < m_nSize; i++ )
			if ( m_values[i] != a.m_values[i] )
				return m_values[i] < a.m_values[i] ? -1 : 1;
		return 0;
	}
}
