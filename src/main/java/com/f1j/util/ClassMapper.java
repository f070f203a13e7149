package com.f1j.util;

/**
 * Finds the classes that are loaded by name (function categories, add-ins), caching them.
 */
public final class ClassMapper
{
	private static final java.util.Hashtable s_classes = new java.util.Hashtable();

	private ClassMapper()
	{
	}

	public static Class forName( String name ) throws ClassNotFoundException
	{
		// A null name throws NullPointerException from the Hashtable. Two threads may both load a
		// class; the later put simply replaces the entry.
		Class cls = (Class) s_classes.get( name );
		if ( cls == null )
		{
			cls = Class.forName( name );
			s_classes.put( name, cls );
		}
		return cls;
	}
}
