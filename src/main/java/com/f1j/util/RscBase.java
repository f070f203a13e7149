package com.f1j.util;

/**
 * Base of the Resources classes. A Resources class holds the data of its resource ids (strings,
 * dialog layouts, images) in one array indexed from its first id; a localized subclass
 * (Resources_zhs) has ids of its own and namespace maps that take ids of the base to its own and
 * back, built by matching the resource names of both. getResources of each Resources class finds
 * the localized instance for a UI locale through a ClassGroup and caches it.
 */
public abstract class RscBase extends LocaleObj implements RscConstants, RscClassGroups
{
	/**
	 * Creates the localized instance of a class for a locale: the class of the same name with the
	 * locale's suffix (Resources_zhs), else the class itself.
	 */
	public static class ClassGroup
	{
		private final String				m_strName;
		private final java.util.Hashtable	m_classes = new java.util.Hashtable();

		public ClassGroup( String strName )
		{
			m_strName = strName;
		}

		public String getName()
		{
			return m_strName;
		}

		public Class getLocalizedClass( Class base, int lcid )
		{
			// An lcid of 0 stands for the default locale.
			if ( lcid == 0 )
				lcid = Locale.getDefault();
			String name = base.getName() + "_" + Locale.getResourceSuffix( lcid );
			// Classes are cached by full name, and a failed lookup is cached too (as base), so
			// Class.forName runs once per name.
			Object cls = m_classes.get( name );
			if ( cls == null )
			{
				try
				{
					cls = Class.forName( name );
					// A class of that name that is not a subclass of base is not used.
					if ( !base.isAssignableFrom( (Class) cls ) )
						cls = base;
				}
				catch ( Throwable e )
				{
					cls = base;
				}
				m_classes.put( name, cls );
			}
			return (Class) cls;
		}

		public Object createLocalizedInstance( Class base, int lcid )
			throws InstantiationException, IllegalAccessException
		{
			return getLocalizedClass( base, lcid ).newInstance();
		}
	}

	/**
	 * Resources of the user interface: follow the UI locale.
	 */
	public interface UIClassGroup extends RscClassGroups
	{
	}

	/**
	 * Resources of features (document fonts, function names...).
	 */
	public interface FeatureClassGroup
	{
		ClassGroup s_featureClassGroup = new ClassGroup( "feature" );
	}

	// first id of the string and control namespaces of a base Resources class
	public static final int kRscBase		= 0x40000000;
	/**
	 * Control ids begin 0x20000 above string ids. Each namespace spans kNamespaceSize ids from its
	 * first.
	 */
	public static final int kCtlBase		= 0x40020000;
	// the ids of one class lie below its first id plus this
	public static final int kNamespaceSize	= 0x10000;

	// namespace maps: ids from m_mapFrom[i] on map through m_maps[i] to ids of m_mapTo[i]
	private int[][]		m_maps = new int[0][];
	private int[]		m_mapFrom = new int[0];
	private int[]		m_mapTo = new int[0];

	protected RscBase( int nObjType )
	{
		super( nObjType );
	}

	/**
	 * The data of a resource id, or null when this class has none for it.
	 */
	public abstract String getResourceData( int id );

	/**
	 * The data of a resource of a type (RscConstants kRscXxx); all types share the id space.
	 */
	public String getResourceData( short eType, int id )
	{
		String s = getResourceData( id );
		// a cursor resource with empty data is no cursor: the component's inherited one shows
		return eType == kRscCursor && s != null && s.length() == 0 ? null : s;
	}

	/**
	 * For each name of fromNames (the id fromBase + its index), the id toBase + j of the same
	 * name in toNames, or -1 where toNames lacks it; empty names map to -1.
	 */
	public static int[] makeNamespaceMap( String[] fromNames, int fromBase, String[] toNames, int toBase )
	{
		java.util.HashMap index = new java.util.HashMap();
		for ( int j = 0; j < toNames.length; j++ )
		{
			// Where a name occurs twice in toNames, its first index wins.
			if ( toNames[j] != null && toNames[j].length() > 0 && !index.containsKey( toNames[j] ) )
				index.put( toNames[j], new Integer( toBase + j ) );
		}
		int[] map = new int[fromNames.length];
		for ( int i = 0; i < fromNames.length; i++ )
		{
			// fromNames {"a", "b"} against toNames {"b"} with toBase 200 give {-1, 200}.
			Integer to = ( fromNames[i] == null || fromNames[i].length() == 0 ) ? null : (Integer) index.get( fromNames[i] );
			map[i] = to == null ? -1 : to.intValue();
		}
		return map;
	}

	/**
	 * Adds a map made by makeNamespaceMap: ids from fromBase on go to ids from toBase on.
	 */
	public void addNamespaceMap( int[] map, int fromBase, int toBase )
	{
		// Maps are kept in the order they were added, and mapID takes the first one that covers an
		// id.
		int n = m_maps.length;
		int[][] maps = new int[n + 1][];
		int[] from = new int[n + 1];
		int[] to = new int[n + 1];
		System.arraycopy( m_maps, 0, maps, 0, n );
		System.arraycopy( m_mapFrom, 0, from, 0, n );
		System.arraycopy( m_mapTo, 0, to, 0, n );
		maps[n] = map;
		from[n] = fromBase;
		to[n] = toBase;
		m_maps = maps;
		m_mapFrom = from;
		m_mapTo = to;
	}

	/**
	 * The id in the namespace beginning at nBase that id stands for (id itself when it lies there),
	 * or -1.
	 */
	public int mapID( int id, int nBase )
	{
		// An id already in the namespace is returned as it is, whatever the maps say.
		if ( id >= nBase && id < nBase + kNamespaceSize )
			return id;
		for ( int i = 0; i < m_maps.length; i++ )
		{
			// The entry may be -1. The id then has no counterpart, and later maps are not tried.
			if ( m_mapTo[i] == nBase && id >= m_mapFrom[i] && id < m_mapFrom[i] + m_maps[i].length )
				return m_maps[i][id - m_mapFrom[i]];
		}
		return -1;
	}

	/**
	 * The index of id in the data of the namespace beginning at nBase, or -1.
	 */
	public int getRscIndex( int id, int nBase )
	{
		int mapped = mapID( id, nBase );
		return mapped < 0 ? -1 : mapped - nBase;
	}

	/**
	 * True when the two ids name the same resource, directly or through a namespace map.
	 */
	public boolean matchID( int id1, int id2 )
	{
		if ( id1 == id2 )
			return true;
		// kNamespaceSize is a power of two, so this clears the low 16 bits: 0x40020005 gives
		// 0x40020000.
		int base = id2 & ~( kNamespaceSize - 1 );
		// Only id1 is mapped into id2's namespace, so matchID(a, b) and matchID(b, a) can differ.
		return mapID( id1, base ) == id2;
	}

	public String getString( int id )
	{
		String s = getResourceData( id );
		// A missing string is "" and never null.
		return s == null ? "" : s;
	}

	/**
	 * The string of id with its arguments put in for %1, %2...
	 */
	public String formatString( int id, String arg1 )
	{
		return formatString( getString( id ), arg1 );
	}

	public String formatString( int id, String arg1, String arg2 )
	{
		return formatString( getString( id ), arg1, arg2 );
	}

	public String formatString( int id, String arg1, String arg2, String arg3 )
	{
		return formatString( getString( id ), arg1, arg2, arg3 );
	}

	public static String formatString( String fmt, String arg1 )
	{
		return formatString( fmt, new String[] { arg1 } );
	}

	public static String formatString( String fmt, String arg1, String arg2 )
	{
		return formatString( fmt, new String[] { arg1, arg2 } );
	}

	public static String formatString( String fmt, String arg1, String arg2, String arg3 )
	{
		return formatString( fmt, new String[] { arg1, arg2, arg3 } );
	}

	/**
	 * Puts args[n-1] in for each %n (n from 1 to 9); %% gives a single %.
	 */
	public static String formatString( String fmt, String[] args )
	{
		if ( fmt == null )
			return null;
		StringBuffer sb = new StringBuffer( fmt.length() + 16 );
		int len = fmt.length();
		for ( int i = 0; i < len; i++ )
		{
			char ch = fmt.charAt( i );
			// A % at the end, or one before a character other than % or 1 to 9, is kept as it is.
			if ( ch == '%' && i + 1 < len )
			{
				char next = fmt.charAt( i + 1 );
				if ( next == '%' )
				{
					sb.append( '%' );
					i++;
					continue;
				}
				if ( next >= '1' && next <= '9' )
				{
					// "%2 of %1" with {"3", "10"} gives "10 of 3". A missing or null argument puts
					// nothing in.
					int n = next - '1';
					if ( args != null && n < args.length && args[n] != null )
						sb.append( args[n] );
					i++;
					continue;
				}
			}
			sb.append( ch );
		}
		return sb.toString();
	}

	/**
	 * The string of id as it is shown in short (undo lists, titles): without its mnemonic marks
	 * ('&'), a trailing ellipsis or colon, or the accelerator after a tab.
	 */
	public String getShortPresentationString( int id )
	{
		String s = getString( id );
		int tab = s.indexOf( '\t' );
		// The accelerator is cut off before the marks are stripped, so an '&' in it plays no part.
		if ( tab >= 0 )
			s = s.substring( 0, tab );
		StringBuffer sb = new StringBuffer( s.length() );
		for ( int i = 0; i < s.length(); i++ )
		{
			char ch = s.charAt( i );
			// The character after an '&' is kept as it is, so "&&" gives "&". A trailing '&'
			// stays.
			if ( ch == '&' && i + 1 < s.length() )
				ch = s.charAt( ++i );
			sb.append( ch );
		}
		s = sb.toString().trim();
		// "Save &As...\tCtrl+S" gives "Save As".
		if ( s.endsWith( "..." ) )
			s = s.substring( 0, s.length() - 3 );
		else if ( s.endsWith( "\u2026" ) || s.endsWith( ":" ) )
			s = s.substring( 0, s.length() - 1 );
		return s.trim();
	}

	/**
	 * The first character of the string of id, 0 when it is empty.
	 */
	public char getChar( int id )
	{
		String s = getString( id );
		return s.length() == 0 ? (char) 0 : s.charAt( 0 );
	}

	/**
	 * The string of id split at its line breaks.
	 */
	public String[] getStringArray( int id )
	{
		String s = getString( id );
		if ( s.length() == 0 )
			return new String[0];
		java.util.Vector v = new java.util.Vector();
		int start = 0;
		// Going up to length() itself keeps the last line when no break ends it, so "a\n" gives
		// {"a", ""}.
		for ( int i = 0; i <= s.length(); i++ )
		{
			if ( i == s.length() || s.charAt( i ) == '\n' )
			{
				v.addElement( s.substring( start, i ) );
				start = i + 1;
			}
		}
		String[] ret = new String[v.size()];
		v.copyInto( ret );
		return ret;
	}

	/**
	 * The string of id as a token weighed by the weight table.
	 */
	public StringToken getStringToken( WeightTable wt, int id )
	{
		return new StringToken( wt, getString( id ) );
	}

	/**
	 * Image data: each character of the resource holds one byte.
	 */
	public byte[] getImageData( int id )
	{
		String s = getResourceData( kRscImage, id );
		// Empty data is a blank image, while missing data (null) stays null.
		if ( s != null && s.length() == 0 )
			return getBlankImageData();
		return s == null ? null : getImageData( s, 0 );
	}

	/**
	 * An image resource whose data is empty is an empty image: one transparent pixel, as PNG.
	 */
	private static byte[] getBlankImageData()
	{
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		try
		{
			javax.imageio.ImageIO.write( new java.awt.image.BufferedImage( 1, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB ), "png", out );
		}
		catch ( java.io.IOException e )
		{
			// Without a PNG writer there is no blank image, so the result is null.
			return null;
		}
		return out.toByteArray();
	}

	public byte[] getImageData( String s, int nStart )
	{
		// An nStart equal to the length gives an empty array.
		if ( s == null || nStart > s.length() )
			return null;
		byte[] b = new byte[s.length() - nStart];
		for ( int i = 0; i < b.length; i++ )
			b[i] = (byte) s.charAt( nStart + i );
		return b;
	}

	/**
	 * The dialog of a layout id and a text id.
	 */
	public RscDialog getDialog( int nIDLayout, int nIDText )
	{
		return new RscDialog( this, nIDLayout, nIDText );
	}

	/**
	 * The menu (or tool bar) of an id; nChild above 0 selects its nChild-th sub-menu.
	 */
	public RscMenu getMenu( int nIDMenu, int nChild )
	{
		return new RscMenu( this, nIDMenu, nChild );
	}

	/**
	 * The instance of a Resources class for the UI locale of a group, through its static
	 * getResources(Group); a class without one is made directly.
	 */
	public static RscBase getResources( Class rscClass, Group grp )
	{
		if ( rscClass == null )
			return null;
		try
		{
			java.lang.reflect.Method m = rscClass.getMethod( "getResources", new Class[] { Group.class } );
			// getResources is static, so it is invoked without an instance.
			return (RscBase) m.invoke( null, new Object[] { grp } );
		}
		catch ( Throwable e )
		{
			// Any failure, including one thrown from inside getResources, falls back to a plain
			// instance of the class.
			try
			{
				return (RscBase) rscClass.newInstance();
			}
			catch ( Throwable e2 )
			{
				return null;
			}
		}
	}
}
