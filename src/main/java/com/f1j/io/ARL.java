package com.f1j.io;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * A resource locator: a file or a URL, absolute or relative (a relative one is resolved against
 * the locator of the book it belongs to). Backed by a URI.
 */
public final class ARL
{
	private final URI m_uri;

	private ARL( URI uri )
	{
		m_uri = uri;
	}

	public static ARL getARL( File file )
	{
		if ( file.isAbsolute() )
			return new ARL( file.toURI() );
		// A relative file becomes a '/'-separated relative locator so it can resolve against a
		// book's locator.
		return getARL( file.getPath().replace( File.separatorChar, '/' ) );
	}

	public static ARL getARL( URL url )
	{
		try
		{
			return new ARL( url.toURI() );
		}
		catch ( URISyntaxException e )
		{
			// A URL holding characters a URI rejects is quoted and parsed again.
			return new ARL( URI.create( encode( url.toString() ) ) );
		}
	}

	/**
	 * A relative locator from a path ('/' separated).
	 */
	public static ARL getARL( String relativePath )
	{
		// '?' is quoted too, so a relative path never gains a query.
		return new ARL( URI.create( encode( relativePath ).replace( "?", "%3F" ) ) );
	}

	// quotes the characters a URI does not allow
	private static String encode( String s )
	{
		StringBuffer sb = new StringBuffer( s.length() );
		for ( int i = 0; i < s.length(); i++ )
		{
			char ch = s.charAt( i );
			if ( ch == ' ' || ch == '%' || ch == '#' || ch == '[' || ch == ']' || ch == '\\' || ch > 0x7e || ch < 0x20
				|| ch == '{' || ch == '}' || ch == '<' || ch == '>' || ch == '^' || ch == '|' || ch == '`' || ch == '"' )
			{
				// A non-ASCII character is quoted byte by byte in UTF-8, so é gives %C3%A9.
				byte[] b = String.valueOf( ch ).getBytes( java.nio.charset.StandardCharsets.UTF_8 );
				for ( int j = 0; j < b.length; j++ )
				{
					sb.append( '%' );
					// forDigit gives lowercase digits; they are uppercased to match the usual
					// quoted form.
					sb.append( Character.toUpperCase( Character.forDigit( ( b[j] >> 4 ) & 15, 16 ) ) );
					sb.append( Character.toUpperCase( Character.forDigit( b[j] & 15, 16 ) ) );
				}
			}
			else
				sb.append( ch );
		}
		return sb.toString();
	}

	public boolean isRelative()
	{
		return !m_uri.isAbsolute();
	}

	public boolean isFile()
	{
		// Relative locators count as files.
		return !m_uri.isAbsolute() || "file".equals( m_uri.getScheme() );
	}

	/**
	 * A relative locator resolved against the current directory.
	 */
	public ARL getAbsoluteARL()
	{
		if ( !isRelative() )
			return this;
		// Resolves against the current directory as it is at the time of the call.
		return new ARL( new File( "" ).getAbsoluteFile().toURI().resolve( m_uri ) );
	}

	/**
	 * arl resolved against this locator.
	 */
	public ARL resolve( ARL arl )
	{
		return arl == null ? this : new ARL( m_uri.resolve( arl.m_uri ) );
	}

	/**
	 * arl relative to this locator's directory (arl itself when it has nothing in common).
	 */
	public ARL relativize( ARL arl )
	{
		// Resolving "." gives this locator's directory, so a file beside it relativizes to its
		// bare name.
		URI base = m_uri.resolve( "." );
		return new ARL( base.relativize( arl.m_uri ) );
	}

	/**
	 * The path of the locator, decoded.
	 */
	public String getRelativePath()
	{
		String p = m_uri.getPath();
		// An opaque URI has no path, so the scheme-specific part stands in.
		return p != null ? p : m_uri.getSchemeSpecificPart();
	}

	public File getFile()
	{
		if ( isRelative() )
			return new File( getRelativePath().replace( '/', File.separatorChar ) );
		// Null for a URL that is not a file, and callers then go through getURL.
		return "file".equals( m_uri.getScheme() ) ? new File( m_uri ) : null;
	}

	public URL getURL() throws IOException
	{
		return getAbsoluteARL().m_uri.toURL();
	}

	public java.io.InputStream getJavaInputStream() throws IOException
	{
		File f = getFile();
		return f != null ? new java.io.FileInputStream( f ) : getURL().openStream();
	}

	/**
	 * Opens arl resolved against base (base may be null).
	 */
	public static java.io.InputStream getJavaInputStream( ARL base, ARL arl ) throws IOException
	{
		return ( base == null ? arl : base.resolve( arl ) ).getJavaInputStream();
	}

	public boolean equals( Object o )
	{
		return o instanceof ARL && m_uri.equals( ( (ARL) o ).m_uri );
	}

	public int hashCode()
	{
		return m_uri.hashCode();
	}

	/**
	 * A file as its path, others as their URL.
	 */
	public String toString()
	{
		File f = getFile();
		return f != null ? f.getPath() : m_uri.toString();
	}
}
