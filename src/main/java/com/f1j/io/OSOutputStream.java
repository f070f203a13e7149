package com.f1j.io;

import java.io.IOException;

/**
 * A java.io.OutputStream written as an OutputStream (not seekable). Releasing it flushes but does
 * not close the Java stream, which belongs to the caller.
 */
public class OSOutputStream extends StreamBase
{
	protected final java.io.OutputStream	m_os;
	private long							m_lPosition;

	public OSOutputStream( java.io.OutputStream os )
	{
		m_os = os;
	}

	public void write( byte[] buf, int offset, int length ) throws IOException
	{
		m_os.write( buf, offset, length );
		// Counts the whole length, since java.io write either writes every byte or throws.
		m_lPosition += length;
	}

	public void flush() throws IOException
	{
		m_os.flush();
	}

	public long getPosition()
	{
		return m_lPosition;
	}

	protected void close() throws IOException
	{
		// Flushes only; the caller still owns the Java stream and closes it.
		m_os.flush();
	}
}
