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
		// The set ignores a key it already has, so putting that key again keeps its first place.
		m_keys.add( key );
		return super.put( key, value );
	}

	public synchronized void putAll( java.util.Map t )
	{
		for ( java.util.Iterator it = t.entrySet().iterator(); it.hasNext(); )
		{
			java.util.Map.Entry e = (java.util.Map.Entry) it.next();
			// Each entry goes through put, so m_keys records the keys in the iteration order of t.
			put( e.getKey(), e.getValue() );
		}
	}

	public synchronized Object compute( Object key, java.util.function.BiFunction remappingFunction )
	{
		Object value = super.compute( key, remappingFunction );
		// A null result means the mapping was removed, so the key leaves the order too.
		if ( value != null )
			m_keys.add( key );
		else
			m_keys.remove( key );
		return value;
	}

	public synchronized Object merge( Object key, Object value, java.util.function.BiFunction remappingFunction )
	{
		Object result = super.merge( key, value, remappingFunction );
		// As with compute, a null result means the key was removed.
		if ( result != null )
			m_keys.add( key );
		else
			m_keys.remove( key );
		return result;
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
		// Enumerates a copy, so later puts or removes do not disturb a walk already under way.
		return Collections.enumeration( new java.util.ArrayList( m_keys ) );
	}

	public Enumeration propertyNames()
	{
		return keys();
	}

	public Set keySet()
	{
		// Returns a snapshot: it refuses removal and does not show later changes.
		return Collections.unmodifiableSet( new java.util.LinkedHashSet( m_keys ) );
	}
}
