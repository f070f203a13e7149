package com.obvivio.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * An iterator seen as an enumeration.
 */
public class IteratorEnumerator implements Enumeration
{
	private final Iterator m_it;

	/**
	 * Shares the iterator, so elements it has already given out are not enumerated again.
	 */
	public IteratorEnumerator( Iterator it )
	{
		m_it = it;
	}

	public boolean hasMoreElements()
	{
		return m_it.hasNext();
	}

	public Object nextElement()
	{
		return m_it.next();
	}
}
