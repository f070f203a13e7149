package com.f1j.swing.common;

import java.io.ByteArrayOutputStream;

/**
 * A byte array stream whose buffer can be read without copying it.
 */
public class F1ByteArrayOutputStream extends ByteArrayOutputStream
{
	public F1ByteArrayOutputStream()
	{
	}

	public F1ByteArrayOutputStream(int size)
	{
		super(size);
	}

	/** The buffer; only the first getLength() bytes are written. */
	public synchronized byte[] getBuffer()
	{
		// The live buffer, not a copy: later writes change it, and growing the stream replaces it.
		return buf;
	}

	public synchronized int getLength()
	{
		return count;
	}
}
