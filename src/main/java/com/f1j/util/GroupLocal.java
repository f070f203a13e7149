package com.f1j.util;

/**
 * A value of which each group has its own, made by initialValue when the group first asks.
 */
public class GroupLocal
{
	private final java.util.WeakHashMap m_values = new java.util.WeakHashMap();

	public GroupLocal()
	{
	}

	/**
	 * The value of a new group; null unless a subclass makes one.
	 */
	protected Object initialValue( Group group )
	{
		return null;
	}

	public synchronized Object get( Group group )
	{
		Object value = m_values.get( group );
		// A stored null counts as a value: containsKey keeps initialValue from running again for a
		// group whose value is null.
		if ( value == null && !m_values.containsKey( group ) )
		{
			value = initialValue( group );
			m_values.put( group, value );
		}
		return value;
	}

	public synchronized void set( Group group, Object value )
	{
		m_values.put( group, value );
	}

	public synchronized void remove( Group group )
	{
		m_values.remove( group );
	}
}
