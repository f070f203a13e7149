package com.f1j.util;

/**
 * A token that only the file readers make (each holds one instance of an anonymous subclass): the
 * methods that take it may be called only while a file is read, when objects are set up in ways
 * the public interface does not allow.
 */
public abstract class FileReadingPermit
{
	/**
	 * Protected, so outside this package only a subclass can make a permit.
	 */
	protected FileReadingPermit()
	{
	}
}
