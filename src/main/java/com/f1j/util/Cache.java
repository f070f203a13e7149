package com.f1j.util;

/**
 * Keeps objects that are costly to make (colors, strokes, shape adapters) so equal ones are
 * shared: an object is its own key, found again by equals and hashCode.
 */
public class Cache
{
	private final Group					m_group;
	private java.util.HashMap			m_objects = new java.util.HashMap();

	public Cache()
	{
		this( null );
	}

	public Cache( Group group )
	{
		m_group = group;
	}

	public Group getGroup()
	{
		return m_group;
	}

	/**
	 * The object equal to key, or null.
	 */
	public synchronized Object get( Object key )
	{
		return m_objects.get( key );
	}

	/**
	 * Adds the object, replacing an equal one.
	 */
	public synchronized void add( Object o )
	{
		// The object is its own key, so a later get with an equal key returns this object. Its
		// equals and hashCode must not change while it is kept.
		m_objects.put( o, o );
	}

	public synchronized void remove( Object key )
	{
		m_objects.remove( key );
	}

	public synchronized int getSize()
	{
		return m_objects.size();
	}

	/**
	 * Drops every object.
	 */
	public synchronized void destroy()
	{
		m_objects.clear();
	}
}
