package com.obvivio.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;

/**
 * Properties that keep the order in which they were put (keys(), keySet(), propertyNames() and
 * store follow it).
 */
public class OrderedProperties extends java.util.Properties
{
	private final java.util.LinkedHashSet m_keys = new java.util.LinkedHashSet();

	public OrderedProperties()
	{
	}

	public synchronized Object put( Object key, Object value )
	{
		m_keys.add( key );
		return super.put( key, value );
	}

	public synchronized Object remove( Object key )
	{
		m_keys.remove( key );
		return super.remove( key );
	}

	public synchronized void clear()
	{
		m_keys.clear();
		super.clear();
	}

	public synchronized Enumeration keys()
	{
		return Collections.enumeration( new java.util.ArrayList( m_keys ) );
	}

	public Enumeration propertyNames()
	{
		return keys();
	}

	public Set keySet()
	{
		return Collections.unmodifiableSet( new java.util.LinkedHashSet( m_keys ) );
	}
}
