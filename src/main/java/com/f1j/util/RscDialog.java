package com.f1j.util;

/**
 * Reads the layout of a dialog: the layout resource gives its items, the text resource their
 * texts. Call init, then next for each item, whose properties are then in the fields.
 *
 * The layout data is a string of 16 bit values: a header (flags: 1 old style, 2 small margins;
 * then the number of items), then per item its type, flags (two values, high first), the low 16
 * bits of its control id, the index of its parent item (0xFFFF for none), x, y, width, height,
 * horizontal and vertical weight, horizontal and vertical padding, flags of its insets (1 add a
 * right inset, 2 add a bottom inset, 4 the right inset is absolute, 8 the bottom inset is
 * absolute), the four insets, the number of its arguments and the arguments (0xFFFF for one not
 * given). The text data holds the caption and then the text of each item, each ended by a line
 * feed; an '&' marks the mnemonic ("&&" is an ampersand).
 */
public class RscDialog implements RscConstants
{
	public RscBase		m_rscBase;
	private final int	m_nIDLayout;
	private final int	m_nIDText;
	private String		m_layout;
	private String		m_text;
	private int			m_nPos;
	private int			m_nTextPos;
	private int			m_nItems;
	private int			m_nItem;
	private int[]		m_itemIDs;

	public boolean		m_bOldStyle;
	public boolean		m_bSmallMargins;
	public String		m_strDlgCaption;

	// the current item
	public short		m_eType;
	public int			m_nFlags;
	public int			m_nID;
	public int			m_nIDParent;
	public String		m_strText;
	public char			m_chMnemonic;
	public int			m_nX, m_nY, m_nCX, m_nCY;
	public int			m_nWX, m_nWY;
	public int			m_nPX, m_nPY;
	public java.awt.Insets	m_insets = new java.awt.Insets( 0, 0, 0, 0 );
	public boolean		m_bAddRightInset, m_bAddBottomInset;
	public boolean		m_bAbsoluteRightInset, m_bAbsoluteBottomInset;
	private int[]		m_itemInsets = new int[4];
	private int[]		m_args = new int[0];

	public RscDialog( RscBase rscBase, int nIDLayout, int nIDText )
	{
		m_rscBase = rscBase;
		m_nIDLayout = nIDLayout;
		m_nIDText = nIDText;
	}

	/**
	 * Reads the header and goes before the first item; false when the layout is malformed.
	 */
	public boolean init()
	{
		m_layout = m_rscBase.getResourceData( kRscDialog, m_nIDLayout );
		if ( m_layout == null )
			m_layout = "";
		// Text id 0 means there are no texts, so the caption and every item text are "".
		m_text = m_nIDText == 0 ? null : m_rscBase.getResourceData( m_nIDText );
		if ( m_text == null )
			m_text = "";
		m_nPos = 0;
		m_nTextPos = 0;
		m_nItem = 0;
		m_nItems = 0;
		m_bOldStyle = false;
		m_bSmallMargins = false;
		if ( m_layout.length() > 0 )
		{
			// A single character cannot hold both flags and count. An empty layout is a dialog
			// with no items.
			if ( m_layout.length() < 2 )
				return false;
			int flags = m_layout.charAt( m_nPos++ );
			m_bOldStyle = ( flags & 1 ) != 0;
			m_bSmallMargins = ( flags & 2 ) != 0;
			m_nItems = m_layout.charAt( m_nPos++ );
		}
		m_itemIDs = new int[m_nItems];
		// The caption is the first text line, coming before the items' texts.
		m_strDlgCaption = nextText();
		return true;
	}

	private int read()
	{
		// Past the end every value reads 0xFFFF, the "none" value, so a truncated item has no
		// parent and no arguments.
		return m_nPos < m_layout.length() ? m_layout.charAt( m_nPos++ ) : 0xFFFF;
	}

	private int readSigned()
	{
		// Coordinates, padding and insets are signed, so 0xFFFE gives -2.
		return (short) read();
	}

	private String nextText()
	{
		if ( m_nTextPos >= m_text.length() )
		{
			m_chMnemonic = 0;
			return "";
		}
		int end = m_text.indexOf( '\n', m_nTextPos );
		if ( end < 0 )
			end = m_text.length();
		String s = m_text.substring( m_nTextPos, end );
		m_nTextPos = end + 1;
		return stripMnemonic( s );
	}

	private String stripMnemonic( String s )
	{
		m_chMnemonic = 0;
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
				// Only the first single '&' sets the mnemonic; "&&" just adds an ampersand.
				if ( ch != '&' && m_chMnemonic == 0 )
					m_chMnemonic = ch;
			}
			sb.append( ch );
		}
		return sb.toString();
	}

	/**
	 * Goes to the next item; false after the last one.
	 */
	public boolean next()
	{
		// Reading stops after the header's item count even if data remains, which also keeps
		// m_itemIDs in range.
		if ( m_layout == null || m_nItem >= m_nItems || m_nPos >= m_layout.length() )
			return false;
		m_eType = (short) read();
		// 0x0001 followed by 0x0002 gives 0x00010002.
		m_nFlags = ( read() << 16 ) | read();
		// A low part of 5 gives the control id 0x40020005.
		m_nID = RscBase.kCtlBase + read();
		m_itemIDs[m_nItem] = m_nID;
		int parent = read();
		// A parent must come before the item. A later or own index gives none (-1).
		m_nIDParent = ( parent == 0xFFFF || parent >= m_nItem ) ? -1 : m_itemIDs[parent];
		m_nX = readSigned();
		m_nY = readSigned();
		m_nCX = readSigned();
		m_nCY = readSigned();
		m_nWX = read();
		m_nWY = read();
		m_nPX = readSigned();
		m_nPY = readSigned();
		int insetFlags = read();
		m_bAddRightInset = ( insetFlags & 1 ) != 0;
		m_bAddBottomInset = ( insetFlags & 2 ) != 0;
		m_bAbsoluteRightInset = ( insetFlags & 4 ) != 0;
		m_bAbsoluteBottomInset = ( insetFlags & 8 ) != 0;
		for ( int i = 0; i < 4; i++ )
			m_itemInsets[i] = readSigned();
		int nArgs = read();
		if ( nArgs == 0xFFFF )
			nArgs = 0;
		m_args = new int[nArgs];
		for ( int i = 0; i < nArgs; i++ )
			m_args[i] = read();
		m_strText = nextText();
		m_nItem++;
		return true;
	}

	/**
	 * The insets of the current item: its own, or the spacing given where it has none.
	 */
	public java.awt.Insets initInsets( int nSpacingX, int nSpacingY )
	{
		// Zero means "not given". Top and left then stay 0, while bottom and right take the
		// spacing.
		m_insets.top = m_itemInsets[0] != 0 ? m_itemInsets[0] : 0;
		m_insets.left = m_itemInsets[1] != 0 ? m_itemInsets[1] : 0;
		m_insets.bottom = m_itemInsets[2] != 0 ? m_itemInsets[2] : nSpacingY;
		m_insets.right = m_itemInsets[3] != 0 ? m_itemInsets[3] : nSpacingX;
		return m_insets;
	}

	public int getArgCount()
	{
		return m_args.length;
	}

	public boolean isArgDefined( int i )
	{
		return i >= 0 && i < m_args.length && m_args[i] != 0xFFFF;
	}

	public int getArg( int i )
	{
		// Arguments are signed 16 bit values. Since 0xFFFF means "not given" and gives 0, -1
		// cannot be passed.
		return isArgDefined( i ) ? (short) m_args[i] : 0;
	}

	public int getArgWithDefault( int i, int nDefault )
	{
		return isArgDefined( i ) ? (short) m_args[i] : nDefault;
	}

	/**
	 * An argument that names a resource: its id.
	 */
	public int getIDArg( int i )
	{
		// Resource id arguments are unsigned, so 5 gives 0x40000005.
		return isArgDefined( i ) ? RscBase.kRscBase + m_args[i] : 0;
	}
}
