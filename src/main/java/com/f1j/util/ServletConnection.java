package com.f1j.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a book to a servlet: the book is written to getOutputStream, then readResultString
 * sends it and reads the servlet's reply.
 */
public class ServletConnection
{
	private final HttpURLConnection	m_connection;
	private java.io.OutputStream	m_os;

	public ServletConnection( URL url ) throws IOException
	{
		// The cast needs a URL whose connection is an HttpURLConnection, as http URLs give.
		m_connection = (HttpURLConnection) url.openConnection();
		m_connection.setDoOutput( true );
		m_connection.setDoInput( true );
		m_connection.setUseCaches( false );
		m_connection.setRequestMethod( "POST" );
		m_connection.setRequestProperty( "Content-Type", "application/octet-stream" );
	}

	/**
	 * The servlet strServletName in strLocation on the host (port -1 for the default port);
	 * query is added to the path.
	 */
	public ServletConnection( String strHost, int nPort, String strLocation, String query ) throws IOException
	{
		this( new URL( "http", strHost, nPort, makePath( strLocation, query ) ) );
	}

	private static String makePath( String strLocation, String query )
	{
		// A null location gives the path "/". The query is appended as given, so it must carry its
		// own "?": ("servlet/Book", "?id=1") gives "/servlet/Book?id=1".
		String path = strLocation == null ? "" : strLocation;
		if ( !path.startsWith( "/" ) )
			path = "/" + path;
		return path + ( query == null ? "" : query );
	}

	public java.io.OutputStream getOutputStream() throws IOException
	{
		// The stream is kept so the book can be written in several calls to one request body.
		if ( m_os == null )
			m_os = m_connection.getOutputStream();
		return m_os;
	}

	/**
	 * Ends the request and reads the reply.
	 */
	public String readResultString() throws IOException
	{
		// Closing the body first ends the request. getInputStream then sends it and waits for the
		// reply, which is decoded as UTF-8.
		if ( m_os != null )
			m_os.close();
		java.io.InputStream is = m_connection.getInputStream();
		try
		{
			java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ( ( n = is.read( b ) ) > 0 )
				bos.write( b, 0, n );
			return new String( bos.toByteArray(), "UTF-8" );
		}
		finally
		{
			is.close();
		}
	}

	public void disconnect()
	{
		m_connection.disconnect();
	}
}
