package com.f1j.util;

/**
 * Reads a menu (or tool bar) layout: call init, then next for each entry, whose properties are
 * then in the fields. An entry of type kMenuEnd closes the current sub-menu.
 *
 * The menu data is a string of 16 bit values: per entry its type, flags, the low 16 bits of its
 * command id and the number of its alternative texts; the texts (the entry's text, then its
 * alternatives, each ended by a line feed, '&' marking the mnemonic) follow in the text resource
 * of the menu, whose id is the menu id plus one.
 */
public class RscMenu implements RscConstants
{
	public RscBase		m_rscBase;
	private final int	m_nIDMenu;
	private final int	m_nChild;
	private String		m_data;
	private String		m_text;
	private int			m_nPos;
	private int			m_nTextPos;

	public short		m_eType;
	public int			m_nFlags;
	public int			m_nID;
	public String		m_strText;
	public char			m_chMnemonic;
	public String[]		m_multiText;

	public RscMenu( RscBase rscBase, int nIDMenu, int nChild )
	{
		m_rscBase = rscBase;
		m_nIDMenu = nIDMenu;
		m_nChild = nChild;
	}

	/**
	 * Goes before the first entry of the menu (of its nChild-th sub-menu for a child above 0).
	 */
	public boolean init()
	{
		m_data = m_rscBase.getResourceData( kRscMenu, m_nIDMenu );
		if ( m_data == null )
			m_data = "";
		// The texts are in the resource whose id follows the menu's own.
		m_text = m_rscBase.getResourceData( m_nIDMenu + 1 );
		if ( m_text == null )
			m_text = "";
		m_nPos = 0;
		m_nTextPos = 0;
		if ( m_nChild > 0 )
		{
			// skip to the entries of the nChild-th top level sub-menu
			int nFound = 0, nDepth = 0;
			while ( next() )
			{
				if ( m_eType == kMenuSubMenu )
				{
					// The sub-menu's own entry has been read, text included, so next goes on with
					// its first child.
					if ( nDepth == 0 && ++nFound == m_nChild )
						return true;
					nDepth++;
				}
				else if ( m_eType == kMenuEnd && --nDepth < 0 )
					break;
			}
			return false;
		}
		return true;
	}

	private int read()
	{
		// Past the end every value reads 0, which is kMenuEnd.
		return m_nPos < m_data.length() ? m_data.charAt( m_nPos++ ) : 0;
	}

	private String nextText()
	{
		if ( m_nTextPos >= m_text.length() )
			return "";
		int end = m_text.indexOf( '\n', m_nTextPos );
		if ( end < 0 )
			end = m_text.length();
		String s = m_text.substring( m_nTextPos, end );
		m_nTextPos = end + 1;
		return s;
	}

	/**
	 * Goes to the next entry; false at the end of the data.
	 */
	public boolean next()
	{
		if ( m_data == null || m_nPos >= m_data.length() )
			return false;
		m_eType = (short) read();
		m_nFlags = read();
		m_nID = RscBase.kRscBase + read();
		int nAlt = read();
		// stripMnemonic sets the mnemonic only while it is 0, so it is reset for each entry.
		m_chMnemonic = 0;
		m_strText = null;
		m_multiText = null;
		// End and separator entries take no text. Any other entry takes one text plus nAlt
		// alternatives, which keeps the texts in step.
		if ( m_eType != kMenuEnd && m_eType != kMenuSeparator )
		{
			m_strText = stripMnemonic( nextText() );
			if ( nAlt > 0 )
			{
				m_multiText = new String[nAlt];
				for ( int i = 0; i < nAlt; i++ )
					m_multiText[i] = nextText();
			}
		}
		return true;
	}

	private String stripMnemonic( String s )
	{
		int i = s.indexOf( '&' );
		if ( i < 0 )
			return s;
		StringBuffer sb = new StringBuffer( s.length() );
		for ( i = 0; i < s.length(); i++ )
		{
			char ch = s.charAt( i );
			if ( ch == '&' && i + 1 < s.length() )
			{
				ch = s.charAt( ++i );
				if ( ch != '&' && m_chMnemonic == 0 )
					m_chMnemonic = ch;
			}
			sb.append( ch );
		}
		return sb.toString();
	}
}
