package com.f1j.io;

import java.io.IOException;

/**
 * A java.io.InputStream read as an InputStream (not seekable). Releasing it does not close the
 * Java stream, which belongs to the caller.
 */
public class ISInputStream extends StreamBase
{
	protected final java.io.InputStream	m_is;
	private long						m_lPosition;

	public ISInputStream( java.io.InputStream is )
	{
		m_is = is;
	}

	public int read() throws IOException
	{
		int b = m_is.read();
		// The position counts only bytes that arrived, so the -1 at the end leaves it unchanged.
		if ( b >= 0 )
			m_lPosition++;
		return b;
	}

	public int read( byte[] buf, int offset, int length ) throws IOException
	{
		// reads until length bytes are there or the stream ends
		int nTotal = 0;
		// A Java stream may hand over fewer bytes than asked before its end, so the loop stops
		// only at length or at -1.
		while ( nTotal < length )
		{
			int n = m_is.read( buf, offset + nTotal, length - nTotal );
			if ( n < 0 )
				break;
			nTotal += n;
		}
		m_lPosition += nTotal;
		// -1 only when nothing came and something was asked; a zero-length read answers 0.
		return ( nTotal == 0 && length > 0 ) ? -1 : nTotal;
	}

	public long getPosition()
	{
		return m_lPosition;
	}

	protected void close() throws IOException
	{
	}
}
