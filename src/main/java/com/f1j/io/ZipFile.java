package com.f1j.io;

import java.io.IOException;

/**
 * Writes a zip archive to a java.io.OutputStream, one file after another.
 */
public class ZipFile
{
	private final java.util.zip.ZipOutputStream m_zos;

	public ZipFile( java.io.OutputStream os )
	{
		m_zos = new java.util.zip.ZipOutputStream( os );
	}

	/**
	 * Adds a file with the contents of the stream (read to its end; the stream stays open).
	 */
	public void addFile( String name, java.io.InputStream is ) throws IOException
	{
		m_zos.putNextEntry( new java.util.zip.ZipEntry( name ) );
		// A null stream gives an empty entry.
		if ( is != null )
		{
			byte[] b = new byte[8192];
			int n;
			while ( ( n = is.read( b ) ) > 0 )
				m_zos.write( b, 0, n );
		}
		m_zos.closeEntry();
	}

	/**
	 * Ends the archive (the underlying stream is finished, not closed).
	 */
	public void close() throws IOException
	{
		// finish writes the end of the archive without closing the Java stream, which stays the
		// caller's.
		m_zos.finish();
		m_zos.flush();
	}
}
