package com.f1j.io;

import java.io.IOException;

/**
 * A seekable Stream in memory. It can start with given bytes, copy a stream that cannot be
 * positioned (the bytes already read from it, then the rest), or stand in for an output stream
 * that cannot be positioned: its bytes go to that stream when it is released.
 */
public class ByteArrayStream extends StreamBase
{
	private byte[]			m_buf;
	private int				m_nLength;
	private int				m_nPos;
	private OutputStream	m_target;

	public ByteArrayStream()
	{
		m_buf = new byte[256];
	}

	public ByteArrayStream( byte[] data )
	{
		// The given array is used in place, not copied, and writes change it until the buffer
		// grows.
		m_buf = data == null ? new byte[0] : data;
		m_nLength = m_buf.length;
	}

	/**
	 * Collects what is written and writes it to target when released.
	 */
	public ByteArrayStream( OutputStream target )
	{
		this();
		m_target = target;
		// The reference is held until close releases it.
		target.addRef();
	}

	/**
	 * The first nRead bytes of header, then everything left in rest.
	 */
	public ByteArrayStream( byte[] header, int nRead, InputStream rest ) throws IOException
	{
		this();
		if ( nRead > 0 )
			write( header, 0, nRead );
		byte[] b = new byte[8192];
		int n;
		while ( ( n = rest.read( b, 0, b.length ) ) > 0 )
			write( b, 0, n );
		// Rewinds so that reading starts at the first header byte.
		m_nPos = 0;
	}

	/**
	 * Everything in the stream.
	 */
	public ByteArrayStream( InputStream src ) throws IOException
	{
		this( null, 0, src );
	}

	public int read() throws IOException
	{
		return m_nPos < m_nLength ? m_buf[m_nPos++] & 0xff : -1;
	}

	public int read( byte[] buf, int offset, int length ) throws IOException
	{
		if ( m_nPos >= m_nLength )
			return length == 0 ? 0 : -1;
		int n = Math.min( length, m_nLength - m_nPos );
		System.arraycopy( m_buf, m_nPos, buf, offset, n );
		m_nPos += n;
		return n;
	}

	public void write( byte[] buf, int offset, int length ) throws IOException
	{
		int end = m_nPos + length;
		if ( end > m_buf.length )
		{
			// Growing to at least double keeps repeated appends linear.
			byte[] b = new byte[Math.max( end, m_buf.length * 2 )];
			System.arraycopy( m_buf, 0, b, 0, m_nLength );
			m_buf = b;
		}
		System.arraycopy( buf, offset, m_buf, m_nPos, length );
		m_nPos = end;
		if ( end > m_nLength )
			m_nLength = end;
	}

	public boolean isSeekable()
	{
		return true;
	}

	public long getPosition()
	{
		return m_nPos;
	}

	public void seek( long n ) throws IOException
	{
		if ( n < 0 || n > Integer.MAX_VALUE )
			throw new IOException( "bad position" );
		if ( n > m_nLength )
		{
			// seeking past the end extends the stream with zeros
			int nPos = m_nPos;
			m_nPos = m_nLength;
			// Writes zeros from the old end, then restores the position before the final
			// assignment.
			write( new byte[(int) n - m_nLength], 0, (int) n - m_nLength );
			m_nPos = nPos;
		}
		m_nPos = (int) n;
	}

	public long length()
	{
		return m_nLength;
	}

	/**
	 * A copy of the bytes.
	 */
	public byte[] toByteArray()
	{
		byte[] b = new byte[m_nLength];
		System.arraycopy( m_buf, 0, b, 0, m_nLength );
		return b;
	}

	public void flush() throws IOException
	{
	}

	protected void close() throws IOException
	{
		if ( m_target != null )
		{
			try
			{
				// The bytes reach the target only on close, so a stream that is never released
				// never writes them.
				m_target.write( m_buf, 0, m_nLength );
				m_target.flush();
			}
			finally
			{
				OutputStream t = m_target;
				// Cleared before release, so a second close writes nothing; the finally releases
				// the target even when the write fails.
				m_target = null;
				t.release();
			}
		}
	}
}
