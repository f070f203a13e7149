package com.f1j.io;

import java.io.IOException;

/**
 * Reads the zlib-compressed rest of another InputStream (not seekable).
 */
public class ZipInputStream extends StreamBase
{
	private final InputStream					m_src;
	private final java.util.zip.InflaterInputStream	m_inflater;
	private long								m_lPosition;

	public ZipInputStream( final InputStream src )
	{
		m_src = src;
		// Holds a reference to the source while this stream lives; close gives it back.
		src.addRef();
		// Inflates from the source's current position onward.
		m_inflater = new java.util.zip.InflaterInputStream( new java.io.InputStream()
		{
			public int read() throws IOException
			{
				return m_src.read();
			}

			public int read( byte[] b, int off, int len ) throws IOException
			{
				return m_src.read( b, off, len );
			}
		} );
	}

	public int read( byte[] buf, int offset, int length ) throws IOException
	{
		int nTotal = 0;
		while ( nTotal < length )
		{
			int n = m_inflater.read( buf, offset + nTotal, length - nTotal );
			if ( n < 0 )
				break;
			nTotal += n;
		}
		// The position counts inflated bytes, not the bytes taken from the source.
		m_lPosition += nTotal;
		return ( nTotal == 0 && length > 0 ) ? -1 : nTotal;
	}

	public long getPosition()
	{
		return m_lPosition;
	}

	protected void close() throws IOException
	{
		m_src.release();
	}
}
