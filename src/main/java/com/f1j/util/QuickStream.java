package com.f1j.util;

/**
 * A byte buffer read and written in place, for the image decoders and embedded records: numbers
 * of 1 to 4 bytes are read little endian (big endian after setBigEndian). A buffer that is
 * written grows by nGrow bytes (at least as much as needed).
 */
public class QuickStream
{
	private byte[]		m_bytes;
	private int			m_nStart;
	private int			m_nPos;
	private int			m_nEnd;
	private final int	m_nGrow;
	private boolean		m_bBigEndian;

	/**
	 * Over the bytes of buf.
	 */
	public QuickStream( byte[] buf, int nGrow )
	{
		// A null buffer gives an empty stream, whose reads throw EOFException.
		m_bytes = buf == null ? new byte[0] : buf;
		m_nEnd = m_bytes.length;
		m_nGrow = nGrow;
	}

	/**
	 * Empty, with room for nSize bytes.
	 */
	public QuickStream( int nSize, int nGrow )
	{
		// The end stays 0, so the stream is empty until written, whatever nSize is.
		m_bytes = new byte[nSize];
		m_nGrow = nGrow;
	}

	public void setBigEndian()
	{
		m_bBigEndian = true;
	}

	public void setLittleEndian()
	{
		m_bBigEndian = false;
	}

	/**
	 * The position in the buffer that getBytes() returns (a sub-stream shares its parent's).
	 */
	public int getPos()
	{
		return m_nPos;
	}

	public void seek( int pos )
	{
		m_nPos = pos;
	}

	public void skip( int n )
	{
		m_nPos += n;
	}

	public int bytesLeft()
	{
		return m_nEnd - m_nPos;
	}

	public int getLength()
	{
		return m_nEnd - m_nStart;
	}

	/**
	 * The buffer (its bytes from getPos() on are the stream's).
	 */
	public byte[] getBytes()
	{
		return m_bytes;
	}

	/**
	 * Reads an unsigned number of nBytes bytes (4 bytes give an int).
	 */
	public int read( int nBytes ) throws java.io.IOException
	{
		// The check comes before any byte is taken, so a short read leaves the position where it
		// was.
		if ( m_nPos + nBytes > m_nEnd )
			throw new java.io.EOFException();
		int n = 0;
		if ( m_bBigEndian )
		{
			for ( int i = 0; i < nBytes; i++ )
				n = ( n << 8 ) | ( m_bytes[m_nPos++] & 0xff );
		}
		else
		{
			for ( int i = 0; i < nBytes; i++ )
				n |= ( m_bytes[m_nPos++] & 0xff ) << ( 8 * i );
		}
		return n;
	}

	public void read( byte[] b, int offset, int length ) throws java.io.IOException
	{
		if ( m_nPos + length > m_nEnd )
			throw new java.io.EOFException();
		System.arraycopy( m_bytes, m_nPos, b, offset, length );
		m_nPos += length;
	}

	/**
	 * Makes dst read the next nLength bytes of this stream (sharing them) and skips them here.
	 */
	public void makeSubStream( QuickStream dst, int nLength )
	{
		dst.m_bytes = m_bytes;
		// The sub-stream's positions count from the start of the shared buffer, not from its own
		// start.
		dst.m_nStart = m_nPos;
		dst.m_nPos = m_nPos;
		dst.m_nEnd = m_nPos + nLength;
		dst.m_bBigEndian = m_bBigEndian;
		m_nPos += nLength;
	}

	/**
	 * The CRC-32 of the bytes from offset (relative to the position, usually negative) to the
	 * position.
	 */
	public long getCRC( int offset )
	{
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		int from = m_nPos + offset;
		// With position 10 and offset -4, bytes 6 to 9 are summed. A positive offset sums from the
		// position on.
		crc.update( m_bytes, Math.min( from, m_nPos ), Math.abs( offset ) );
		return crc.getValue();
	}

	/**
	 * Writes at the position, growing the buffer as needed.
	 */
	public void write( byte[] b, int offset, int length )
	{
		int end = m_nPos + length;
		if ( end > m_bytes.length )
		{
			// With 10 bytes and nGrow 16, a write ending at 12 makes room for 26, and one ending
			// at 40 makes room for 40.
			byte[] nb = new byte[Math.max( end, m_bytes.length + Math.max( m_nGrow, 1 ) )];
			// Only the bytes up to the end are kept.
			System.arraycopy( m_bytes, 0, nb, 0, m_nEnd );
			m_bytes = nb;
		}
		System.arraycopy( b, offset, m_bytes, m_nPos, length );
		m_nPos = end;
		if ( end > m_nEnd )
			m_nEnd = end;
	}

	/**
	 * The bytes of the stream in a new array.
	 */
	public byte[] toByteArray()
	{
		byte[] b = new byte[m_nEnd - m_nStart];
		System.arraycopy( m_bytes, m_nStart, b, 0, b.length );
		return b;
	}

	/**
	 * Lets go of the buffer.
	 */
	public void release()
	{
		// The stream stays usable: it is empty, and its reads throw EOFException.
		m_bytes = new byte[0];
		m_nStart = m_nPos = m_nEnd = 0;
	}
}
