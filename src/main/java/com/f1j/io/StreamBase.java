package com.f1j.io;

import java.io.IOException;

/**
 * Reference counting for the streams: the count starts at one (the maker's reference), and the
 * stream closes when release takes it to zero.
 */
public abstract class StreamBase implements Stream
{
	/**
	 * Starts at one for the maker, so a new stream needs no addRef and its first release closes
	 * it.
	 */
	private int m_nRefs = 1;

	public synchronized int addRef()
	{
		return ++m_nRefs;
	}

	public int release() throws IOException
	{
		int n;
		synchronized ( this )
		{
			// Only the count is under the lock; close runs outside it, and only in the call that
			// takes the count to zero.
			n = --m_nRefs;
		}
		if ( n == 0 )
			close();
		return n;
	}

	/**
	 * Frees what the stream holds; called once, when the last reference goes.
	 */
	protected abstract void close() throws IOException;

	public int read() throws IOException
	{
		byte[] b = new byte[1];
		// The mask gives 0 to 255, so a byte 0xFF reads as 255, not as -1, which would mean the
		// end.
		return read( b, 0, 1 ) == 1 ? b[0] & 0xff : -1;
	}

	public int read( byte[] buf, int offset, int length ) throws IOException
	{
		throw new IOException( "stream not readable" );
	}

	public void write( byte[] buf, int offset, int length ) throws IOException
	{
		throw new IOException( "stream not writable" );
	}

	public void flush() throws IOException
	{
	}

	public boolean isSeekable()
	{
		return false;
	}

	public void seek( long n ) throws IOException
	{
		throw new IOException( "stream not seekable" );
	}

	public long length() throws IOException
	{
		throw new IOException( "length unknown" );
	}
}
