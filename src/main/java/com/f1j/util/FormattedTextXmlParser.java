package com.f1j.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the text of a cell element of a report XML file together with its formatting: the text
 * may hold B, I, U, S (strikeout) and Font elements (attributes Face and Size in points), which
 * change the font of the text inside them, and Br elements for line breaks. The result has a font
 * run at each change of font.
 */
public class FormattedTextXmlParser
{
	private final com.f1j.ss.BookImpl m_book;

	public FormattedTextXmlParser( com.f1j.ss.BookImpl book )
	{
		m_book = book;
	}

	public com.f1j.ss.BookImpl getBook()
	{
		return m_book;
	}

	// the font of the text being read
	private static final class Style
	{
		/**
		 * Outline and shadow come only from the base font: read never changes them.
		 */
		boolean	m_bBold, m_bItalic, m_bUnderline, m_bStrikeout;
		String	m_strName;
		int		m_nHeight;
		int		m_nColor;
		boolean	m_bOutline, m_bShadow;

		Style( com.f1j.paint.Font f )
		{
			if ( f != null )
			{
				m_bBold = f.getBold();
				m_bItalic = f.getItalic();
				m_bUnderline = f.getUnderline();
				m_bStrikeout = f.getStrikeout();
				m_strName = f.getName();
				m_nHeight = f.getHeight();
				m_nColor = f.getColor();
				m_bOutline = f.getOutline();
				m_bShadow = f.getShadow();
			}
		}

		Style( Style s )
		{
			m_bBold = s.m_bBold;
			m_bItalic = s.m_bItalic;
			m_bUnderline = s.m_bUnderline;
			m_bStrikeout = s.m_bStrikeout;
			m_strName = s.m_strName;
			m_nHeight = s.m_nHeight;
			m_nColor = s.m_nColor;
			m_bOutline = s.m_bOutline;
			m_bShadow = s.m_bShadow;
		}

		/**
		 * Outline and shadow are not compared because every Style of one parse has the same values
		 * for them.
		 */
		boolean same( Style s )
		{
			return m_bBold == s.m_bBold && m_bItalic == s.m_bItalic && m_bUnderline == s.m_bUnderline
				&& m_bStrikeout == s.m_bStrikeout && m_nHeight == s.m_nHeight && m_nColor == s.m_nColor
				&& ( m_strName == null ? s.m_strName == null : m_strName.equals( s.m_strName ) );
		}

		com.f1j.paint.Font makeFont( com.f1j.paint.Font base )
		{
			// Starts from a copy of the base font so that its other settings are kept.
			com.f1j.paint.Font f = base == null ? new com.f1j.paint.Font( (Group) null ) : new com.f1j.paint.Font( base );
			f.setFont( m_nHeight, m_bBold, m_bItalic, m_bUnderline, m_bStrikeout, m_bOutline, m_bShadow, m_nColor, m_strName );
			return f;
		}
	}

	private CharBuffer						m_text;
	private com.f1j.paint.MFTextRuns		m_runs;
	private Style							m_lastStyle;
	private com.f1j.paint.Font				m_base;
	private boolean							m_bFormatted;

	/**
	 * The text of the cell element with its font runs, or null when it has no text. Text without
	 * formatting elements has no runs.
	 */
	public com.f1j.paint.MFCharBuffer parse( Element cell, com.f1j.paint.Font baseFont )
	{
		// The state is reset on each call and kept in fields, so one instance can run only one
		// parse at a time.
		m_text = new CharBuffer();
		m_runs = new com.f1j.paint.MFTextRuns();
		m_lastStyle = null;
		m_base = baseFont;
		m_bFormatted = false;
		Style style = new Style( baseFont );
		boolean bHasText = read( cell, style );
		if ( !bHasText )
			return null;
		// Runs are returned only when a formatting element was found; plain text and Br elements
		// alone give none.
		return new com.f1j.paint.MFCharBuffer( m_text, m_bFormatted ? m_runs : null );
	}

	private boolean read( Node parent, Style style )
	{
		boolean bHasText = false;
		for ( Node n = parent.getFirstChild(); n != null; n = n.getNextSibling() )
		{
			switch ( n.getNodeType() )
			{
				case Node.TEXT_NODE:
				case Node.CDATA_SECTION_NODE:
				{
					String s = n.getNodeValue();
					// Empty text nodes add no run and do not count as text.
					if ( s != null && s.length() > 0 )
					{
						startRun( style );
						m_text.append( s );
						bHasText = true;
					}
					break;
				}
				case Node.ELEMENT_NODE:
				{
					Element e = (Element) n;
					String tag = e.getTagName();
					int colon = tag.indexOf( ':' );
					// A namespace prefix is dropped, so "ss:B" is read as "B".
					if ( colon >= 0 )
						tag = tag.substring( colon + 1 );
					// Each element works on a copy, so its changes end with the element.
					Style inner = new Style( style );
					if ( tag.equalsIgnoreCase( "B" ) )
						inner.m_bBold = true;
					else if ( tag.equalsIgnoreCase( "I" ) )
						inner.m_bItalic = true;
					else if ( tag.equalsIgnoreCase( "U" ) )
						inner.m_bUnderline = true;
					else if ( tag.equalsIgnoreCase( "S" ) )
						inner.m_bStrikeout = true;
					else if ( tag.equalsIgnoreCase( "Font" ) )
					{
						String face = attribute( e, "Face" );
						if ( face != null )
							inner.m_strName = face;
						String size = attribute( e, "Size" );
						if ( size != null )
						{
							try
							{
								// Sizes are in points and heights in twentieths of a point: "10.5"
								// gives 210.
								inner.m_nHeight = (int) Math.round( Double.parseDouble( size ) * 20 );
							}
							catch ( NumberFormatException ex )
							{
								// a size that is no number is left out
							}
						}
					}
					else if ( tag.equalsIgnoreCase( "Br" ) )
					{
						// A line break takes the font of the enclosing text and does not mark the
						// text as formatted.
						startRun( style );
						m_text.append( '\n' );
						bHasText = true;
						break;
					}
					else
						break;		// not text: other elements of the cell
					// Reached only for B, I, U, S and Font; any other element is skipped together
					// with its text.
					m_bFormatted = true;
					bHasText |= read( e, inner );
					break;
				}
				default:
					break;
			}
		}
		return bHasText;
	}

	private static String attribute( Element e, String name )
	{
		String s = e.getAttribute( name );
		// getAttribute gives an empty string when the attribute is absent, so the lower case name
		// is tried next, and an empty value counts as absent.
		if ( s == null || s.length() == 0 )
			s = e.getAttribute( name.toLowerCase( java.util.Locale.ENGLISH ) );
		return ( s == null || s.length() == 0 ) ? null : s;
	}

	// a new font run where the font changes
	private void startRun( Style style )
	{
		if ( m_lastStyle == null || !m_lastStyle.same( style ) )
		{
			// The run starts at the current text length, so this must run before the text is
			// appended.
			m_runs.addFont( style.makeFont( m_base ), m_text.m_nLength );
			m_lastStyle = style;
		}
	}
}
