package com.f1j.ss;

/**
 * Loads the classes of add-in functions (com.f1j.addin) by name, once each, through the class
 * loader of the engine.
 */
public class AddinLoader
{
	private final java.util.HashMap m_classes = new java.util.HashMap();

	/**
	 * The add-in class named className, or null when it cannot be loaded.
	 */
	public synchronized Class load(String className)
	{
		// A class that failed to load is kept as null, so later calls for the same name return
		// null without trying again.
		if (m_classes.containsKey(className))
			return (Class) m_classes.get(className);
		Class c;
		try
		{
			c = Class.forName(className, true, AddinLoader.class.getClassLoader());
		}
		catch (ClassNotFoundException | LinkageError e)
		{
			c = null;
		}
		m_classes.put(className, c);
		return c;
	}
}
