package com.f1j.util;

/**
 * An Array of Const objects that can be kept in order (by their compare with a CollateInfo) and
 * without duplicates; finding an object in a sorted array is a binary search.
 */
public class SortedArray extends Array
{
	private boolean		m_bSorted;
	private boolean		m_bDescending;
	private boolean		m_bAllowDuplicates = true;
	private CollateInfo	m_collateInfo;

	public SortedArray( Class objectClass )
	{
		super( objectClass );
	}

	protected SortedArray( SortedArray src, CopyInfo info )
	{
		super( src, info );
	}

	public void copy( Const src, CopyInfo info )
	{
		SortedArray sa = (SortedArray) src;
		m_bSorted = sa.m_bSorted;
		m_bDescending = sa.m_bDescending;
		m_bAllowDuplicates = sa.m_bAllowDuplicates;
		m_collateInfo = sa.m_collateInfo;
		super.copy( src, info );
	}

	public void setSorted( boolean bSorted )
	{
		setSorted( bSorted, m_bDescending, m_collateInfo );
	}

	/**
	 * Keeps the array sorted (sorting it now), descending or ascending, comparing with the
	 * collate info.
	 */
	public void setSorted( boolean bSorted, boolean bDescending, CollateInfo ci )
	{
		m_bSorted = bSorted;
		m_bDescending = bDescending;
		m_collateInfo = ci;
		if ( bSorted )
			sort( new java.util.Comparator()
			{
				public int compare( Object a, Object b )
				{
					return compareItems( a, b );
				}
			} );
	}

	public boolean isSorted()
	{
		return m_bSorted;
	}

	/**
	 * Without duplicates, equal objects after the first are removed.
	 */
	public void setAllowDuplicates( boolean b )
	{
		m_bAllowDuplicates = b;
		if ( !b )
		{
			// Walking down from the end, each item is deleted when an earlier one equals it. The
			// first of equal items stays, and a deletion shifts only items already visited.
			for ( int i = getSize(); --i > 0; )
			{
				for ( int j = 0; j < i; j++ )
				{
					if ( compareItems( getObject( j ), getObject( i ) ) == 0 )
					{
						delete( i );
						break;
					}
				}
			}
		}
	}

	private int compareItems( Object a, Object b )
	{
		if ( a == b )
			return 0;
		// null sorts before everything, also when descending, since only the object comparison is
		// negated.
		if ( a == null )
			return -1;
		if ( b == null )
			return 1;
		int n = ( (Const) a ).compare( (Const) b, m_collateInfo );
		return m_bDescending ? -n : n;
	}

	/**
	 * The index of an object equal to o, or -1.
	 */
	public int findItem( Object o )
	{
		if ( m_bSorted )
		{
			int lo = 0, hi = getSize() - 1;
			while ( lo <= hi )
			{
				int mid = ( lo + hi ) >>> 1;
				int n = compareItems( getObject( mid ), o );
				if ( n == 0 )
					return mid;
				if ( n < 0 )
					lo = mid + 1;
				else
					hi = mid - 1;
			}
			return -1;
		}
		for ( int i = 0; i < getSize(); i++ )
			if ( compareItems( getObject( i ), o ) == 0 )
				return i;
		return -1;
	}

	/**
	 * Adds o (in its place when sorted); without duplicates an equal object is not added again.
	 * Returns its index.
	 */
	public int addItem( Object o )
	{
		if ( !m_bAllowDuplicates )
		{
			int i = findItem( o );
			if ( i >= 0 )
				return i;
		}
		if ( !m_bSorted )
			return add( o );
		// Upper-bound search: o goes after all items equal to it, so equal items keep the order
		// they were added. Adding 3 to [1, 3, 3, 5] inserts it at index 3.
		int lo = 0, hi = getSize();
		while ( lo < hi )
		{
			int mid = ( lo + hi ) >>> 1;
			if ( compareItems( getObject( mid ), o ) <= 0 )
				lo = mid + 1;
			else
				hi = mid;
		}
		insert( o, lo );
		return lo;
	}
}
