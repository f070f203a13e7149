package com.f1j.io;

import java.io.File;
import java.io.IOException;

/**
 * A file as a seekable Stream; the mode is that of java.io.RandomAccessFile ("r", "rw").
 */
public class RandomAccessFile extends StreamBase
{
	private final java.io.RandomAccessFile m_file;

	public RandomAccessFile( File file, String mode ) throws IOException
	{
		m_file = new java.io.RandomAccessFile( file, mode );
		// Any mode with 'w' truncates the file to empty, so writing starts a new file instead of
		// overwriting the start of the old one.
		if ( mode.indexOf( 'w' ) >= 0 )
			m_file.setLength( 0 );
	}

	public RandomAccessFile( String name, String mode ) throws IOException
	{
		this( new File( name ), mode );
	}

	public int read() throws IOException
	{
		return m_file.read();
	}

	public int read( byte[] buf, int offset, int length ) throws IOException
	{
		int nTotal = 0;
		// RandomAccessFile may return fewer bytes than asked, so the loop reads on until length or
		// end of file.
		while ( nTotal < length )
		{
			int n = m_file.read( buf, offset + nTotal, length - nTotal );
			if ( n < 0 )
				break;
			nTotal += n;
		}
		// -1 only when nothing was read and something was asked.
		return ( nTotal == 0 && length > 0 ) ? -1 : nTotal;
	}

	public void write( byte[] buf, int offset, int length ) throws IOException
	{
		m_file.write( buf, offset, length );
	}

	public boolean isSeekable()
	{
		return true;
	}

	public long getPosition() throws IOException
	{
		return m_file.getFilePointer();
	}

	public void seek( long n ) throws IOException
	{
		m_file.seek( n );
	}

	public long length() throws IOException
	{
		return m_file.length();
	}

	/**
	 * Unlike the wrappers of Java streams, this closes the file it opened.
	 */
	protected void close() throws IOException
	{
		m_file.close();
	}
}
