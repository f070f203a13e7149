package com.obvivio.util;

import java.util.Iterator;

/**
 * Base of typed lists: subclasses add their elements to m_list.
 */
public class GenericList
{
	/**
	 * Subclasses fill this list, and every view below reads it directly, so open iterators see it
	 * change.
	 */
	protected final java.util.List m_list = new java.util.ArrayList();

	public GenericList()
	{
	}

	public Iterator iterator()
	{
		// remove() on this iterator takes the element out of the list itself.
		return m_list.iterator();
	}

	/**
	 * The elements the selector selects.
	 */
	public Iterator selectIterator( Collections.Selector selector )
	{
		return Collections.select( m_list.iterator(), selector );
	}

	public int size()
	{
		return m_list.size();
	}

	public boolean isEmpty()
	{
		return m_list.isEmpty();
	}

	public void clear()
	{
		m_list.clear();
	}
}
