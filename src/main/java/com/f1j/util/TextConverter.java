package com.f1j.util;

/**
 * Converts between Unicode and the bytes of a Windows code page (for files that store text in the
 * code page of their locale), through the Java charset of the code page.
 */
public class TextConverter
{
	/**
	 * Converters are cached by code page and never removed, so each code page asked for keeps one
	 * converter for the life of the class.
	 */
	private static final java.util.Hashtable s_converters = new java.util.Hashtable();

	private final int							m_nCodePage;
	private final java.nio.charset.Charset		m_charset;

	private TextConverter( int nCodePage )
	{
		m_nCodePage = nCodePage;
		java.nio.charset.Charset cs;
		try
		{
			// forName throws for a name the runtime does not know or support. The converter then
			// uses ISO-8859-1, which maps every byte to one char, so decoding never fails.
			cs = java.nio.charset.Charset.forName( getCharsetName( nCodePage ) );
		}
		catch ( Exception e )
		{
			cs = java.nio.charset.Charset.forName( "ISO-8859-1" );
		}
		m_charset = cs;
	}

	private static String getCharsetName( int nCodePage )
	{
		switch ( nCodePage )
		{
			case 932:	return "MS932";
			case 936:	return "GBK";
			case 949:	return "MS949";
			case 950:	return "Big5";
			case 65001:	return "UTF-8";
			case 1200:	return "UTF-16LE";
			case 1201:	return "UTF-16BE";
			// Code pages 1250 to 1258 map by number, e.g. 1251 to windows-1251. Any other code
			// page not listed gets windows-1252.
			default:	return nCodePage >= 1250 && nCodePage <= 1258 ? "windows-" + nCodePage
							: nCodePage == 874 ? "x-windows-874" : "windows-1252";
		}
	}

	public static TextConverter getTextConverter( int nCodePage )
	{
		Integer key = new Integer( nCodePage );
		TextConverter tc = (TextConverter) s_converters.get( key );
		if ( tc == null )
		{
			tc = new TextConverter( nCodePage );
			s_converters.put( key, tc );
		}
		return tc;
	}

	/**
	 * The converter of the code page of the group's UI locale.
	 */
	public static TextConverter getTextConverter( Group grp )
	{
		// A null group uses the default locale.
		return getTextConverter( Locale.getCodePage( grp == null ? Locale.getDefault() : grp.getUILocale() ) );
	}

	public int getCodePage()
	{
		return m_nCodePage;
	}

	/**
	 * Puts the text of nLength bytes from nStart into buf (replacing its contents).
	 */
	public void toUnicode( CharBuffer buf, byte[] b, int nStart, int nLength )
	{
		// Decoding with a Charset replaces malformed bytes instead of throwing.
		buf.init( new String( b, nStart, nLength, m_charset ) );
	}

	/**
	 * Writes the code page bytes of nLength characters of cb from nStart into b; returns their
	 * number (at most b.length).
	 */
	public int fromUnicode( byte[] b, CharBuffer cb, int nStart, int nLength )
	{
		// Characters the code page cannot map are replaced by the charset's replacement bytes
		// instead of throwing.
		byte[] bytes = new String( cb.m_chars, nStart, nLength ).getBytes( m_charset );
		// Output longer than b is cut to b.length bytes. With a multi-byte code page the cut can
		// fall inside a character.
		int n = Math.min( bytes.length, b.length );
		System.arraycopy( bytes, 0, b, 0, n );
		return n;
	}

	public String toUnicode( byte[] b, int nStart, int nLength )
	{
		return new String( b, nStart, nLength, m_charset );
	}

	public byte[] fromUnicode( String s )
	{
		return s.getBytes( m_charset );
	}
}
