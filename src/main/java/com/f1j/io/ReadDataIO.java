package com.f1j.io;

import java.io.IOException;

/**
 * Reads text data (tab separated lines) from an InputStream in a code page (1200 and 1201 are
 * UTF-16 little and big endian, 65001 UTF-8), for pasting into a sheet.
 */
public class ReadDataIO
{
	private InputStream				m_stream;
	private java.io.BufferedReader	m_reader;

	public ReadDataIO()
	{
	}

	public void set( InputStream stream, short nCodePage ) throws IOException
	{
		// Drops the previous stream first, so the reader holds exactly one reference at a time.
		release();
		m_stream = stream;
		// Takes its own reference; release gives it back.
		stream.addRef();
		final InputStream src = stream;
		// Adapts the stream to java.io so an InputStreamReader can decode it.
		java.io.InputStream is = new java.io.InputStream()
		{
			public int read() throws IOException
			{
				return src.read();
			}

			public int read( byte[] b, int off, int len ) throws IOException
			{
				return src.read( b, off, len );
			}
		};
		// The mask reads the short unsigned: 65001 arrives as -535, and -535 & 0xffff is 65001
		// again.
		m_reader = new java.io.BufferedReader( new java.io.InputStreamReader( is, getCharset( nCodePage & 0xffff ) ) );
	}

	private static java.nio.charset.Charset getCharset( int nCodePage )
	{
		switch ( nCodePage )
		{
			case 1200:	return java.nio.charset.StandardCharsets.UTF_16LE;
			case 1201:	return java.nio.charset.StandardCharsets.UTF_16BE;
			case 65001:	return java.nio.charset.StandardCharsets.UTF_8;
			// 0 means the platform's default charset.
			case 0:		return java.nio.charset.Charset.defaultCharset();
			default:
				try
				{
					// Pages 1250 to 1258 use the windows- names and others the Cp alias; an
					// unknown page falls back to windows-1252.
					return java.nio.charset.Charset.forName( nCodePage >= 1250 && nCodePage <= 1258 ? "windows-" + nCodePage : "Cp" + nCodePage );
				}
				catch ( Exception e )
				{
					return java.nio.charset.Charset.forName( "windows-1252" );
				}
		}
	}

	/**
	 * The next line without its end (a byte order mark at the start is dropped), or null at the
	 * end.
	 */
	public String readLine() throws IOException
	{
		if ( m_reader == null )
			return null;
		String s = m_reader.readLine();
		// Checked on every line, not only the first.
		if ( s != null && s.length() > 0 && s.charAt( 0 ) == '\uFEFF' )
			s = s.substring( 1 );
		return s;
	}

	/**
	 * The fields of the next line (split at tabs), or null at the end.
	 */
	public String[] readFields() throws IOException
	{
		String line = readLine();
		if ( line == null )
			return null;
		java.util.ArrayList fields = new java.util.ArrayList();
		int start = 0;
		// Runs one past the end so the last field is added: "a\t\tb" gives "a", "" and "b", and an
		// empty line gives one empty field.
		for ( int i = 0; i <= line.length(); i++ )
		{
			if ( i == line.length() || line.charAt( i ) == '\t' )
			{
				fields.add( line.substring( start, i ) );
				start = i + 1;
			}
		}
		return (String[]) fields.toArray( new String[fields.size()] );
	}

	public void release() throws IOException
	{
		m_reader = null;
		if ( m_stream != null )
		{
			InputStream s = m_stream;
			m_stream = null;
			s.release();
		}
	}
}
