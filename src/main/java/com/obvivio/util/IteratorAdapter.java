package com.obvivio.util;

import java.util.Iterator;

/**
 * Base of typed iterators over another iterator.
 */
public class IteratorAdapter implements Iterator
{
	private final Iterator m_it;

	/**
	 * The iterator is shared, not copied: advancing this advances it.
	 */
	public IteratorAdapter( Iterator it )
	{
		m_it = it;
	}

	public boolean hasNext()
	{
		return m_it.hasNext();
	}

	public Object next()
	{
		return m_it.next();
	}

	/**
	 * Throws whatever the wrapped iterator throws when it does not support removal.
	 */
	public void remove()
	{
		m_it.remove();
	}
}
