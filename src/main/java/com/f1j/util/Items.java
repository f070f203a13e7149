package com.f1j.util;

/**
 * A list of items that follow each other (the months, the days of the week, a custom list), as
 * autofill continues them.
 */
public class Items
{
	private final java.util.ArrayList m_items = new java.util.ArrayList();

	public Items()
	{
	}

	public Items( String[] items )
	{
		for ( int i = 0; i < items.length; i++ )
			add( items[i] );
	}

	public void add( String item )
	{
		m_items.add( item );
	}

	public int getCount()
	{
		return m_items.size();
	}

	public String getItem( int i )
	{
		return (String) m_items.get( i );
	}

	/**
	 * The index of the item, compared without case, or -1.
	 */
	public int find( String item )
	{
		for ( int i = 0; i < m_items.size(); i++ )
			if ( ( (String) m_items.get( i ) ).equalsIgnoreCase( item ) )
				return i;
		return -1;
	}

	/**
	 * The item n places after item i, going round the list.
	 */
	public String getItemAfter( int i, int n )
	{
		int size = m_items.size();
		// Taking the remainder twice keeps negative steps in range: size 7, i 1, n -3 gives (-2 %
		// 7 + 7) % 7 = 5. An empty list throws ArithmeticException.
		return getItem( ( ( i + n ) % size + size ) % size );
	}
}
