package com.f1j.util;

/**
 * A growable array of strings, optionally kept sorted, compared with or without case, and
 * optionally without duplicates (adding a string already there gives its position).
 */
public class StringArray extends Obj
{
	private String[]	m_items = new String[8];
	private int			m_nSize;
	private boolean		m_bSorted;
	private boolean		m_bIgnoreCase;
	private boolean		m_bAllowDuplicates = true;

	public StringArray()
	{
	}

	public StringArray( String[] items, boolean bSorted, boolean bIgnoreCase, boolean bUnique )
	{
		m_bIgnoreCase = bIgnoreCase;
		m_bAllowDuplicates = !bUnique;
		m_bSorted = bSorted;
		if ( items != null )
			for ( int i = 0; i < items.length; i++ )
				add( items[i] );
	}

	protected StringArray( StringArray src, CopyInfo info )
	{
		super( src, info );
	}

	public void copy( Const src, CopyInfo info )
	{
		StringArray sa = (StringArray) src;
		m_items = sa.m_items.clone();
		m_nSize = sa.m_nSize;
		m_bSorted = sa.m_bSorted;
		m_bIgnoreCase = sa.m_bIgnoreCase;
		m_bAllowDuplicates = sa.m_bAllowDuplicates;
		super.copy( src, info );
	}

	public int compare( Const b, CopyInfo info )
	{
		StringArray sa = (StringArray) b;
		// Arrays of different sizes order by size alone: the shorter comes first, whatever its
		// strings.
		if ( m_nSize != sa.m_nSize )
			return m_nSize - sa.m_nSize;
		for ( int i = 0; i < m_nSize; i++ )
		{
			int n = compare( m_items[i], sa.m_items[i] );
			if ( n != 0 )
				return n;
		}
		return 0;
	}

	private int compare( String a, String b )
	{
		if ( a == null )
			return b == null ? 0 : -1;
		if ( b == null )
			return 1;
		return m_bIgnoreCase ? a.compareToIgnoreCase( b ) : a.compareTo( b );
	}

	public int getSize()
	{
		return m_nSize;
	}

	public boolean isEmpty()
	{
		return m_nSize == 0;
	}

	public String getString( int i )
	{
		return m_items[i];
	}

	public String getItem( int i )
	{
		return m_items[i];
	}

	public void setString( int i, String s )
	{
		m_items[i] = s;
	}

	/**
	 * The position of s, or -1.
	 */
	public int find( String s )
	{
		if ( m_bSorted )
		{
			int lo = 0, hi = m_nSize - 1;
			while ( lo <= hi )
			{
				int mid = ( lo + hi ) >>> 1;
				int n = compare( m_items[mid], s );
				if ( n == 0 )
				{
					// Steps back to the first of the equal strings, giving the same position a
					// linear search would.
					while ( mid > 0 && compare( m_items[mid - 1], s ) == 0 )
						mid--;
					return mid;
				}
				if ( n < 0 )
					lo = mid + 1;
				else
					hi = mid - 1;
			}
			return -1;
		}
		for ( int i = 0; i < m_nSize; i++ )
			if ( compare( m_items[i], s ) == 0 )
				return i;
		return -1;
	}

	/**
	 * How many strings equal s.
	 */
	public int count( String s )
	{
		int n = 0;
		for ( int i = 0; i < m_nSize; i++ )
			if ( compare( m_items[i], s ) == 0 )
				n++;
		return n;
	}

	public boolean contains( String s )
	{
		return find( s ) >= 0;
	}

	/**
	 * Adds s (in order when sorted); without duplicates a string already there is not added
	 * again. Returns its position.
	 */
	public int add( String s )
	{
		if ( !m_bAllowDuplicates )
		{
			int i = find( s );
			if ( i >= 0 )
				return i;
		}
		int pos = m_nSize;
		if ( m_bSorted )
		{
			pos = 0;
			// The linear scan passes equal strings, so a new string goes after its equals: adding
			// "b" to [a, b, c] gives position 2.
			while ( pos < m_nSize && compare( m_items[pos], s ) <= 0 )
				pos++;
		}
		insert( pos, s );
		return pos;
	}

	/**
	 * pos must be in 0..size. The order is not checked, so on a sorted array the caller keeps it.
	 */
	public void insert( int pos, String s )
	{
		if ( m_nSize == m_items.length )
		{
			// Capacity grows as 8, 17, 35, and so on.
			String[] items = new String[m_items.length * 2 + 1];
			System.arraycopy( m_items, 0, items, 0, m_nSize );
			m_items = items;
		}
		System.arraycopy( m_items, pos, m_items, pos + 1, m_nSize - pos );
		m_items[pos] = s;
		m_nSize++;
	}

	/**
	 * Removes s; returns its former position or -1.
	 */
	public int remove( String s )
	{
		int i = find( s );
		if ( i >= 0 )
			remove( i );
		return i;
	}

	public void remove( int pos )
	{
		System.arraycopy( m_items, pos + 1, m_items, pos, m_nSize - pos - 1 );
		// Clearing the freed slot drops its reference.
		m_items[--m_nSize] = null;
	}

	public void clear()
	{
		m_items = new String[8];
		m_nSize = 0;
	}

	/**
	 * The strings, in a new array of their number.
	 */
	public String[] getArray()
	{
		String[] ret = new String[m_nSize];
		System.arraycopy( m_items, 0, ret, 0, m_nSize );
		return ret;
	}

	public void setAllowDuplicates( boolean b )
	{
		if ( b == m_bAllowDuplicates )
			return;
		m_bAllowDuplicates = b;
		if ( !b )
		{
			// Re-adding each string through add keeps only the first of equal strings, in order
			// when sorted.
			String[] items = getArray();
			clear();
			for ( int i = 0; i < items.length; i++ )
				add( items[i] );
		}
	}

	public void setSorted( boolean b )
	{
		if ( b == m_bSorted )
			return;
		m_bSorted = b;
		if ( b )
		{
			// Re-adding through add places each string in order. Each add scans linearly, so this
			// takes time quadratic in the size.
			String[] items = getArray();
			clear();
			for ( int i = 0; i < items.length; i++ )
				add( items[i] );
		}
	}

	public void setIgnoreCase( boolean b )
	{
		m_bIgnoreCase = b;
	}

	public String toString()
	{
		return java.util.Arrays.asList( getArray() ).toString();
	}
}
