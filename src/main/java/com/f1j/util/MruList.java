package com.f1j.util;

/**
 * A most-recently-used list: push puts an item first (taking it out of its old place), and the
 * list keeps at most its maximum size.
 */
public class MruList extends java.util.ArrayList
{
	private int m_nMaxSize;
	// the items the last push or resize dropped
	private Object[] m_bumped = new Object[0];

	public MruList( int nMaxSize )
	{
		m_nMaxSize = nMaxSize;
	}

	public int getMaxSize()
	{
		return m_nMaxSize;
	}

	public void setMaxSize( int nMaxSize )
	{
		m_nMaxSize = Math.max( 0, nMaxSize );
		trim();
	}

	public void push( Object item )
	{
		// Taking the item out first keeps it from being in the list twice when it is pushed again.
		remove( item );
		add( 0, item );
		trim();
	}

	private void trim()
	{
		java.util.ArrayList bumped = new java.util.ArrayList();
		while ( size() > m_nMaxSize )
			bumped.add( remove( size() - 1 ) );
		// Items drop from the end one by one, so the least recently used comes first here.
		m_bumped = bumped.toArray();
	}

	public boolean hasBumpedItems()
	{
		return m_bumped.length > 0;
	}

	public Object[] getBumpedItems()
	{
		return m_bumped;
	}
}
