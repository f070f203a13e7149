package com.f1j.util;

/**
 * Locale ids and what depends on them.
 *
 * A locale id packs the ISO language and country codes, five bits a letter ('a' is 1): the
 * language in bits 0-9, the country in bits 11-20, so 1415342 is en_US and (id & 0x7FF) gives the
 * language. The internal locales are flags in bits 29 and 30: 0x40000000 is the file locale (the
 * locale-neutral conventions of the file formats, low bits telling its variant), 0x20000000 the
 * init locale (of values set through the programming interface) and 0x60000000, both, the fully
 * encoded file locale, in which every literal of a number format is escaped; they carry no
 * language.
 */
public final class Locale
{
	public static final int US					= 1415342;		// en_US
	public static final int kFileLocale			= 0x40000000;
	public static final int kEncodedFileLocale	= 0x60000000;
	public static final int kInitLocale			= 0x20000000;
	/**
	 * Both internal flags; either one set makes an id internal.
	 */
	private static final int kInternalMask		= 0x60000000;

	// families
	public static final int kWestern			= 1;
	public static final int kEastEurope			= 2;
	public static final int kFarEast			= 3;
	public static final int kMiddleEast			= 4;

	/**
	 * 0 means not yet known, and getDefault then reads the Java default.
	 */
	private static int s_nDefault = 0;
	private static BasicLocaleInfo.Factory s_factory;

	private Locale()
	{
	}

	// LOCALE IDS

	private static int pack( String s )
	{
		if ( s == null || s.length() != 2 )
			return 0;
		// Letters become 1-26, so 0 can mean no code: "en" packs to (5 << 5) | 14 = 174.
		int a = Character.toLowerCase( s.charAt( 0 ) ) - 'a' + 1;
		int b = Character.toLowerCase( s.charAt( 1 ) ) - 'a' + 1;
		// A code that is not two letters packs to 0, as if it were absent.
		if ( a < 1 || a > 26 || b < 1 || b > 26 )
			return 0;
		return ( a << 5 ) | b;
	}

	private static String unpack( int n, boolean bUpper )
	{
		if ( n == 0 )
			return "";
		char a = (char) ( ( bUpper ? 'A' : 'a' ) + ( ( n >> 5 ) & 31 ) - 1 );
		char b = (char) ( ( bUpper ? 'A' : 'a' ) + ( n & 31 ) - 1 );
		return new String( new char[] { a, b } );
	}

	public static int makeLocaleID( String language, String country )
	{
		// Country above bit 10, language below: makeLocaleID("en", "US") is (691 << 11) | 174 =
		// 1415342, the value of US.
		return ( pack( country ) << 11 ) | pack( language );
	}

	/**
	 * The id of a locale named like "en_US", "en-US" or "en"; 0 when the name is no locale.
	 */
	public static int language2LocaleID( String name )
	{
		if ( name == null )
			return 0;
		name = name.trim();
		if ( name.length() < 2 )
			return 0;
		// Only characters 0-1 and, for names of five or more, 3-4 are read. Any separator
		// therefore works, "en_US_POSIX" gives en_US, and "en_U" gives bare en.
		String country = name.length() >= 5 ? name.substring( 3, 5 ) : null;
		return makeLocaleID( name.substring( 0, 2 ), country );
	}

	public static int getLocaleID( java.util.Locale loc )
	{
		return makeLocaleID( loc.getLanguage(), loc.getCountry() );
	}

	public static boolean isAnyInternalLocale( int lcid )
	{
		return ( lcid & kInternalMask ) != 0;
	}

	public static boolean isKindOfFileLocale( int lcid )
	{
		return ( lcid & kFileLocale ) != 0;
	}

	public static boolean isFullyEncodedFileLocale( int lcid )
	{
		// Needs both flags; the file locale alone is not fully encoded.
		return ( lcid & kEncodedFileLocale ) == kEncodedFileLocale;
	}

	public static boolean isKindOfInitLocale( int lcid )
	{
		return ( lcid & kInitLocale ) != 0;
	}

	/**
	 * A locale of a language in a country (not internal, not a bare language).
	 */
	public static boolean isKindOfRegionalLocale( int lcid )
	{
		// Both the language half and the country half must be nonzero.
		return !isAnyInternalLocale( lcid ) && ( lcid & 0x3FF ) != 0 && ( ( lcid >> 11 ) & 0x3FF ) != 0;
	}

	public static String getISOLanguage( int lcid )
	{
		// Internal locales read as en_US, here and in getCountry.
		return isAnyInternalLocale( lcid ) ? "en" : unpack( lcid & 0x3FF, false );
	}

	public static String getCountry( int lcid )
	{
		return isAnyInternalLocale( lcid ) ? "US" : unpack( ( lcid >> 11 ) & 0x3FF, true );
	}

	public static java.util.Locale getJavaLocale( int lcid )
	{
		// 0 stands for the default locale.
		if ( lcid == 0 )
			lcid = getDefault();
		return new java.util.Locale( getISOLanguage( lcid ), getCountry( lcid ) );
	}

	public static boolean areSameLanguage( int lcid1, int lcid2 )
	{
		return getISOLanguage( lcid1 ).equals( getISOLanguage( lcid2 ) );
	}

	/**
	 * True when lcid is the general locale itself or the general locale's language in a country
	 * where general names none.
	 */
	public static boolean isParticularOf( int general, int lcid )
	{
		if ( general == lcid )
			return true;
		if ( !areSameLanguage( general, lcid ) )
			return false;
		// Same language, and general names no country: "en" is general of en_GB, but en_US is not.
		return ( ( general >> 11 ) & 0x3FF ) == 0;
	}

	/**
	 * The UI and format locale used where none is given: the one set, else the Java default.
	 */
	public static synchronized int getDefault()
	{
		// Read once from the Java default. A default without a country, or with a code that
		// doesn't pack, becomes US.
		if ( s_nDefault == 0 )
		{
			s_nDefault = getLocaleID( java.util.Locale.getDefault() );
			if ( !isKindOfRegionalLocale( s_nDefault ) )
				s_nDefault = US;
		}
		return s_nDefault;
	}

	public static synchronized void setDefault( int lcid )
	{
		// Setting 0 makes the next getDefault read the Java default again.
		s_nDefault = lcid;
	}

	/**
	 * The suffix of the localized classes for the locale (Resources_zhs for Chinese in China).
	 */
	public static String getResourceSuffix( int lcid )
	{
		String lang = getISOLanguage( lcid );
		if ( lang.equals( "zh" ) )
		{
			String c = getCountry( lcid );
			// Simplified Chinese only for China and Singapore; every other country, none included,
			// gets traditional.
			return ( c.equals( "CN" ) || c.equals( "SG" ) ) ? "zhs" : "zht";
		}
		return lang;
	}

	// LANGUAGES

	private static final int[] s_knownLanguages =
	{
		US, makeLocaleID( "zh", "CN" ), makeLocaleID( "zh", "TW" ), makeLocaleID( "ja", "JP" ),
		makeLocaleID( "ko", "KR" ), makeLocaleID( "de", "DE" ), makeLocaleID( "fr", "FR" ),
		makeLocaleID( "es", "ES" ), makeLocaleID( "it", "IT" ), makeLocaleID( "pt", "BR" )
	};

	/**
	 * The locales whose translation is installed: the base (English) and each locale with a
	 * localized com.f1j.util.Resources, and for full translations also com.f1j.ss.Resources.
	 */
	public static int[] getInstalledLanguages( boolean bFullTranslations )
	{
		IntArray found = new IntArray();
		for ( int i = 0; i < s_knownLanguages.length; i++ )
		{
			int lcid = s_knownLanguages[i];
			// US is always listed as the base translation, whatever classes are present.
			if ( lcid == US || ( hasClass( "com.f1j.util.Resources", lcid )
				&& ( !bFullTranslations || hasClass( "com.f1j.ss.Resources", lcid ) ) ) )
				found.add( lcid );
		}
		int[] ret = new int[found.getSize()];
		for ( int i = 0; i < ret.length; i++ )
			ret[i] = found.getItem( i );
		return ret;
	}

	private static boolean hasClass( String base, int lcid )
	{
		try
		{
			// Any failure to load the class, not only its absence, counts as not installed.
			Class.forName( base + "_" + getResourceSuffix( lcid ) );
			return true;
		}
		catch ( Throwable e )
		{
			return false;
		}
	}

	/**
	 * The names of the languages as shown in the UI locale: the language resources of
	 * com.f1j.util.Resources where they have text, else the Java name.
	 */
	public static String[] getLanguageNames( int[] lcids, int uiLcid )
	{
		Resources rsc = Resources.getResources( null, uiLcid );
		java.util.Locale ui = getJavaLocale( uiLcid );
		String[] names = new String[lcids.length];
		for ( int i = 0; i < lcids.length; i++ )
		{
			int id = getLanguageRscId( lcids[i] );
			// Without a resource id or its text, the name comes from java.util.Locale in the UI
			// locale.
			String s = id == 0 ? null : rsc.getString( id );
			if ( s == null || s.length() == 0 )
				s = getJavaLocale( lcids[i] ).getDisplayName( ui );
			names[i] = s;
		}
		return names;
	}

	private static int getLanguageRscId( int lcid )
	{
		String lang = getISOLanguage( lcid );
		String[][] map =
		{
			{ "ar", "Arabic" }, { "eu", "Basque" }, { "bg", "Bulgarian" }, { "hr", "Croatian" },
			{ "cs", "Czech" }, { "da", "Danish" }, { "nl", "Dutch" }, { "en", "English" },
			{ "et", "Estonian" }, { "fi", "Finnish" }, { "fr", "French" }, { "de", "German" },
			{ "el", "Greek" }, { "he", "Hebrew" }, { "hu", "Hungarian" }, { "it", "Italian" },
			{ "ja", "Japanese" }, { "ko", "Korean" }, { "lv", "Latvian" }, { "lt", "Lithuanian" },
			{ "no", "Norwegian" }, { "pl", "Polish" }, { "ro", "Romanian" }, { "ru", "Russian" },
			{ "sr", "Serbian" }, { "sk", "Slovak" }, { "sl", "Slovenian" }, { "es", "Spanish" },
			{ "sv", "Swedish" }, { "th", "Thai" }, { "tr", "Turkish" }, { "vi", "Vietnamese" }
		};
		String name = null;
		if ( lang.equals( "zh" ) )
			name = getResourceSuffix( lcid ).equals( "zhs" ) ? "SimpChin" : "TradChin";
		else if ( lang.equals( "pt" ) )
			name = getCountry( lcid ).equals( "BR" ) ? "BrazPort" : "IberPort";
		else
		{
			for ( int i = 0; i < map.length; i++ )
				if ( map[i][0].equals( lang ) )
					name = map[i][1];
		}
		if ( name == null )
			return 0;
		// The id is the name's position in s_baseRscNames added to rscIllegalArgumentException, so
		// that list must follow the resource ids in order from rscIllegalArgumentException.
		// Position 5 gives rscIllegalArgumentException + 5. A name not in the list gives 0, and
		// the caller falls back to the Java name.
		int idx = java.util.Arrays.asList( Resources.s_baseRscNames ).indexOf( "rscLanguage" + name );
		return idx < 0 ? 0 : Resources.rscIllegalArgumentException + idx;
	}

	// CODE PAGES AND FAMILIES

	/**
	 * The Windows code page of the locale's language.
	 */
	public static int getCodePage( int lcid )
	{
		String l = getISOLanguage( lcid );
		if ( l.equals( "ja" ) )
			return 932;
		if ( l.equals( "zh" ) )
			return getResourceSuffix( lcid ).equals( "zhs" ) ? 936 : 950;
		if ( l.equals( "ko" ) )
			return 949;
		if ( l.equals( "th" ) )
			return 874;
		if ( l.equals( "vi" ) )
			return 1258;
		// A two-letter code can match only a whole word of these lists, since it holds no space.
		if ( "cs pl hu hr ro sk sl sq".indexOf( l ) >= 0 )
			return 1250;
		if ( "ru bg uk be sr mk".indexOf( l ) >= 0 )
			return 1251;
		if ( l.equals( "el" ) )
			return 1253;
		if ( l.equals( "tr" ) )
			return 1254;
		if ( l.equals( "he" ) )
			return 1255;
		if ( l.equals( "ar" ) || l.equals( "fa" ) || l.equals( "ur" ) )
			return 1256;
		if ( "et lv lt".indexOf( l ) >= 0 )
			return 1257;
		return 1252;
	}

	/**
	 * The Windows character set of a code page.
	 */
	public static int getCharSet( int codePage )
	{
		switch ( codePage )
		{
			case 932:	return 128;		// SHIFTJIS
			case 949:	return 129;		// HANGUL
			case 936:	return 134;		// GB2312
			case 950:	return 136;		// CHINESEBIG5
			case 1253:	return 161;		// GREEK
			case 1254:	return 162;		// TURKISH
			case 1258:	return 163;		// VIETNAMESE
			case 1255:	return 177;		// HEBREW
			case 1256:	return 178;		// ARABIC
			case 1257:	return 186;		// BALTIC
			case 1251:	return 204;		// RUSSIAN
			case 874:	return 222;		// THAI
			case 1250:	return 238;		// EASTEUROPE
			default:	return 0;		// ANSI
		}
	}

	public static boolean usesCJKCodePage( int lcid )
	{
		int cp = getCodePage( lcid );
		return cp == 932 || cp == 936 || cp == 949 || cp == 950;
	}

	public static int getFamily( int lcid )
	{
		int cp = getCodePage( lcid );
		// CJK is checked first; the other families follow from the code page.
		if ( usesCJKCodePage( lcid ) )
			return kFarEast;
		if ( cp == 1255 || cp == 1256 )
			return kMiddleEast;
		if ( cp == 1250 || cp == 1251 )
			return kEastEurope;
		return kWestern;
	}

	private static final String s_euroCountries = " AT BE CY DE EE ES FI FR GR IE IT LU MT NL PT SI SK ";

	public static boolean isEuroCountry( int lcid )
	{
		String c = getCountry( lcid );
		// The spaces around the code make only a whole code match.
		return c.length() == 2 && s_euroCountries.indexOf( " " + c + " " ) >= 0;
	}

	/**
	 * The international dialling code of the locale's country, as the file formats store it.
	 */
	public static int getCountryCode( int lcid )
	{
		String c = getCountry( lcid );
		String[] codes = { "US1", "CA2", "RU7", "GR30", "NL31", "BE32", "FR33", "ES34", "HU36",
			"IT39", "CH41", "AT43", "GB44", "DK45", "SE46", "NO47", "PL48", "DE49", "MX52", "BR55",
			"AU61", "NZ64", "TH66", "JP81", "KR82", "VN84", "CN86", "TR90", "IN91", "PT351",
			"FI358", "TW886", "IL972" };
		for ( int i = 0; i < codes.length; i++ )
			if ( codes[i].startsWith( c ) )
				return Integer.parseInt( codes[i].substring( 2 ) );
		return 1;
	}

	// FONTS

	public static String getUIFont( int lcid )
	{
		switch ( getFamily( lcid ) )
		{
			// Far East locales get Java's logical Dialog font rather than a named Windows font.
			case kFarEast:	return "Dialog";
			default:		return "Arial";
		}
	}

	public static String getFixedCharWidthFont( int lcid )
	{
		return usesCJKCodePage( lcid ) ? "Monospaced" : "Courier New";
	}

	/**
	 * The default serif document font: rscDocFontSerif of the private resources, else Times New
	 * Roman.
	 */
	public static String getDocFontSerif( int lcid )
	{
		String s = com.f1j.util.pvt.Resources.getResources( null, lcid ).getString( com.f1j.util.pvt.Resources.rscDocFontSerif );
		return ( s == null || s.length() == 0 ) ? "Times New Roman" : s;
	}

	public static String getDocFontSansSerif( int lcid )
	{
		String s = com.f1j.util.pvt.Resources.getResources( null, lcid ).getString( com.f1j.util.pvt.Resources.rscDocFontSansSerif );
		return ( s == null || s.length() == 0 ) ? "Arial" : s;
	}

	/**
	 * The serif document fonts to try, best first: the locale's, then the common ones.
	 */
	public static String[] getDocFontListSerif( int lcid )
	{
		return new String[] { getDocFontSerif( lcid ), "Times New Roman", "Times", "Serif" };
	}

	public static String[] getDocFontListSansSerif( int lcid )
	{
		return new String[] { getDocFontSansSerif( lcid ), "Arial", "Helvetica", "SansSerif" };
	}

	// LOCALE OBJECTS

	public static BasicLocaleInfo getBasicLocaleInfo( Group grp, int lcid )
	{
		return BasicLocaleInfo.getBasicLocaleInfo( grp, lcid );
	}

	/**
	 * Makes the locale infos built from the Java locale data the ones used.
	 */
	public static synchronized void setDefaultLocaleInfoFactory()
	{
		// Made on first use and kept; a factory already set stays.
		if ( s_factory == null )
			s_factory = new BasicLocaleInfo.Factory();
	}

	static synchronized BasicLocaleInfo.Factory getLocaleInfoFactory()
	{
		setDefaultLocaleInfoFactory();
		return s_factory;
	}

	// a comparator keeps the state of the comparison it runs, so each thread has its own
	private static final ThreadLocal s_defaultComparator = new ThreadLocal();

	/**
	 * The comparator of the default locale, made once for it (in each thread).
	 */
	public static StringComparator getDefaultStringComparator()
	{
		int lcid = getDefault();
		StringComparator sc = (StringComparator) s_defaultComparator.get();
		// Also remade when the default locale has changed since this thread's comparator was made.
		if ( sc == null || sc.m_lcidFormat != lcid )
		{
			sc = StringComparator.getStringComparator( null, lcid, lcid );
			s_defaultComparator.set( sc );
		}
		return sc;
	}

	public static StringComparator getStringComparator( Group grp )
	{
		return grp == null ? getDefaultStringComparator() : grp.getStringComparator();
	}

	public static StringComparator getStringComparator( Group grp, int lcidFormat, int lcidUI )
	{
		return StringComparator.getStringComparator( grp, lcidFormat, lcidUI );
	}

	public static TextConverter getTextConverter( int nCodePage )
	{
		return TextConverter.getTextConverter( nCodePage );
	}

	public static TextConverter getTextConverter( Group grp )
	{
		return TextConverter.getTextConverter( grp );
	}
}
