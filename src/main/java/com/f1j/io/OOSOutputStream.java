package com.f1j.io;

/**
 * A book written into a Java object stream (serialization) as an OutputStream.
 */
public class OOSOutputStream extends OSOutputStream
{
	/**
	 * Writes into the object stream; releasing flushes it but never closes it.
	 */
	public OOSOutputStream( java.io.ObjectOutputStream oos )
	{
		super( oos );
	}
}
