package com.f1j.util;

/**
 * A singly linked list whose elements link themselves (they implement Entry), so it needs no
 * nodes.
 */
public class LightweightLinkedList
{
	public interface Entry
	{
		public Entry getNextEntry();

		/**
		 * Sets the next entry; returns the previous one.
		 */
		public Entry setNextEntry( Object next );
	}

	private Entry	m_first;
	private int		m_nSize;

	public Entry getFirst()
	{
		return m_first;
	}

	public int size()
	{
		return m_nSize;
	}

	public boolean isEmpty()
	{
		return m_first == null;
	}

	public void addFirst( Entry e )
	{
		// e must not already be in a list: its next link is overwritten, and the size grows even
		// if e is here already.
		e.setNextEntry( m_first );
		m_first = e;
		m_nSize++;
	}

	/**
	 * Removes e; false when it is not in the list.
	 */
	public boolean remove( Entry e )
	{
		Entry prev = null;
		for ( Entry cur = m_first; cur != null; prev = cur, cur = cur.getNextEntry() )
		{
			if ( cur == e )
			{
				if ( prev == null )
					m_first = cur.getNextEntry();
				else
					prev.setNextEntry( cur.getNextEntry() );
				// Cuts the removed entry's link so it no longer reaches into the list.
				cur.setNextEntry( null );
				m_nSize--;
				return true;
			}
		}
		return false;
	}

	public void clear()
	{
		m_first = null;
		m_nSize = 0;
	}
}
