package com.f1j.io;

/**
 * The bytes of a book kept in a Java object stream (serialization) read as an InputStream.
 */
public class OISInputStream extends ISInputStream
{
	/**
	 * Reads the object stream's bytes; releasing this never closes the object stream.
	 */
	public OISInputStream( java.io.ObjectInputStream ois )
	{
		super( ois );
	}
}
