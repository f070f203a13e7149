package com.f1j.util;

/**
 * A BasicLocaleInfo with what formatting and date input need besides: the built-in value formats
 * (in the syntax of the file locale), the names of months and days, and the tables DateTime parses
 * dates and times with (the words it knows and the orders of date and time parts it accepts).
 */
public class ExtendedLocaleInfo extends BasicLocaleInfo
{
	private static int s_nObjType = LocaleObj.getNextObjType();
	/**
	 * Shared by all groups and locked during lookup and creation; holds at most the capacity given
	 * here.
	 */
	private static LocaleObjCache s_cache = new LocaleObjCache( 8 );

	// token codes of the date input tables (DateTime): the high byte is the class
	static final char kDay = 0x0101, kMonth = 0x0102, kYear = 0x0103, kHour = 0x0105,
		kMinute = 0x0106, kSecond = 0x0107, kMonthName = 0x0200, kDateSep = 0x0700,
		kComma = 0x0800, kAMPM = 0x0A00, kTimeSep = 0x0B00;
	// template flag of date templates
	static final char kDateTemplate = 0x8000;

	public String[]		m_valueFormats;
	public boolean[]	m_valueFormatIsCurrency;
	public boolean[]	m_valueFormatHidden;
	// the built-in formats a file stores
	public byte[]		m_valueFormatsToWrite;

	// words of date input: [0] length shared with the previous word, [1] token, [2] value
	public char[][]		m_inputTokenData;
	public short[][]	m_inputTokenWeights;
	// index of the first word starting with a weight (0x100 for all weights above 0xFF), or -1
	public int[]		m_inputTokenIndexLatin1;
	// templates: [0] tokens shared with the previous template, [1] flags, then the tokens, then 0
	public char[][]		m_inputFormats;

	private String[]	m_longMonths;
	private String[]	m_shortMonths;
	private String[]	m_longDays;
	private String[]	m_shortDays;

	protected ExtendedLocaleInfo( int lcidFormat, int lcidUI )
	{
		super( s_nObjType, lcidFormat, lcidUI );
	}

	public static int getObjType()
	{
		return s_nObjType;
	}

	public static ExtendedLocaleInfo getExtendedLocaleInfo( Group grp, int lcidFormat, int lcidUI )
	{
		// 0 stands for the default locale, for both the format and the UI id.
		if ( lcidFormat == 0 )
			lcidFormat = Locale.getDefault();
		if ( lcidUI == 0 )
			lcidUI = Locale.getDefault();
		// The group's own infos are tried first; only a miss goes to the shared cache.
		ExtendedLocaleInfo eli = grp == null ? null : (ExtendedLocaleInfo) grp.getLocaleObj( s_nObjType, lcidFormat, lcidUI );
		if ( eli == null )
		{
			// Lookup and creation under one lock, so concurrent misses on the same pair create one
			// info in this cache.
			synchronized ( s_cache )
			{
				eli = (ExtendedLocaleInfo) s_cache.get( lcidFormat, lcidUI );
				if ( eli == null )
				{
					eli = Locale.getLocaleInfoFactory().createExtendedLocaleInfo( grp, lcidFormat, lcidUI );
					s_cache.add( eli );
				}
			}
			// Registered with the group after the lock is released.
			if ( grp != null )
				grp.addLocaleObj( eli );
		}
		return eli;
	}

	protected void init( Group grp )
	{
		super.init( grp );
		java.text.DateFormatSymbols dfs = java.text.DateFormatSymbols.getInstance( getJavaLocale() );
		m_longMonths = dfs.getMonths();
		m_shortMonths = dfs.getShortMonths();
		m_longDays = dfs.getWeekdays();
		m_shortDays = dfs.getShortWeekdays();
		// The names must be loaded before initInputTables, which builds the word table from them.
		initValueFormats();
		initInputTables( WeightTable.getWeightTable( grp, m_lcidFormat ) );
	}

	// VALUE FORMATS

	private void initValueFormats()
	{
		// Quoted so format characters in the currency symbol are taken literally.
		String sym = "\"" + m_stCurrencySymbol.toString() + "\"";
		String date;
		switch ( m_eDateOrder )
		{
			case eDMY:	date = "d/m/yy"; break;
			case eYMD:	date = "yy/m/d"; break;
			default:	date = "m/d/yy"; break;
		}
		String cur0 = getPosPrefix( true, true ) + "#,##0" + getPosSuffix( true, true );
		String neg0 = getNegPrefix( true, true ) + "#,##0" + getNegSuffix( true, true );
		String cur2 = getPosPrefix( true, true ) + "#,##0.00" + getPosSuffix( true, true );
		String neg2 = getNegPrefix( true, true ) + "#,##0.00" + getNegSuffix( true, true );
		// Positions are the built-in format numbers; getPreferredTimeFormatIndex and the date
		// template flags refer to them (14 to 21).
		String[] f = new String[50];
		f[0] = "General";
		f[1] = "0";
		f[2] = "0.00";
		f[3] = "#,##0";
		f[4] = "#,##0.00";
		f[5] = cur0 + "_);" + neg0;
		f[6] = cur0 + "_);[Red]" + neg0;
		f[7] = cur2 + "_);" + neg2;
		f[8] = cur2 + "_);[Red]" + neg2;
		f[9] = "0%";
		f[10] = "0.00%";
		f[11] = "0.00E+00";
		f[12] = "# ?/?";
		f[13] = "# ??/??";
		f[14] = date;
		f[15] = "d-mmm-yy";
		f[16] = "d-mmm";
		f[17] = "mmm-yy";
		f[18] = "h:mm AM/PM";
		f[19] = "h:mm:ss AM/PM";
		f[20] = "h:mm";
		f[21] = "h:mm:ss";
		f[22] = date + " h:mm";
		// 23 to 36 have no format of their own; they read General and are marked hidden below.
		for ( int i = 23; i <= 36; i++ )
			f[i] = "General";
		f[37] = "#,##0_);(#,##0)";
		f[38] = "#,##0_);[Red](#,##0)";
		f[39] = "#,##0.00_);(#,##0.00)";
		f[40] = "#,##0.00_);[Red](#,##0.00)";
		f[41] = "_(* #,##0_);_(* (#,##0);_(* \"-\"_);_(@_)";
		f[42] = "_(" + sym + "* #,##0_);_(" + sym + "* (#,##0);_(" + sym + "* \"-\"_);_(@_)";
		f[43] = "_(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)";
		f[44] = "_(" + sym + "* #,##0.00_);_(" + sym + "* (#,##0.00);_(" + sym + "* \"-\"??_);_(@_)";
		f[45] = "mm:ss";
		f[46] = "[h]:mm:ss";
		f[47] = "mm:ss.0";
		f[48] = "##0.0E+0";
		f[49] = "@";
		// E.g. #,##0_);(#,##0) becomes #,##0_);\(#,##0\).
		for ( int i = 0; i < f.length; i++ )
			f[i] = encode( f[i] );
		m_valueFormats = f;
		m_valueFormatIsCurrency = new boolean[f.length];
		m_valueFormatHidden = new boolean[f.length];
		int[] currency = { 5, 6, 7, 8, 42, 44 };
		for ( int i = 0; i < currency.length; i++ )
			m_valueFormatIsCurrency[currency[i]] = true;
		for ( int i = 23; i <= 36; i++ )
			m_valueFormatHidden[i] = true;
		m_valueFormatsToWrite = new byte[] { 5, 6, 7, 8, 41, 42, 43, 44 };
	}

	/**
	 * The format in the fully encoded file syntax (the value formats are parsed in it): literal
	 * characters outside quotes and brackets are escaped with a backslash.
	 */
	private static String encode( String fmt )
	{
		StringBuffer sb = new StringBuffer( fmt.length() + 8 );
		boolean bQuote = false, bBracket = false;
		for ( int i = 0; i < fmt.length(); i++ )
		{
			char ch = fmt.charAt( i );
			// Quoted text and bracketed codes pass unchanged; only the closing quote or bracket
			// ends them.
			if ( bQuote || bBracket )
			{
				sb.append( ch );
				if ( bQuote && ch == '"' )
					bQuote = false;
				else if ( bBracket && ch == ']' )
					bBracket = false;
				continue;
			}
			if ( ch == '\\' || ch == '_' || ch == '*' )
			{
				// the escape, skip and fill marks take the next character as it is
				sb.append( ch );
				// A mark at the very end of the format is copied alone.
				if ( i + 1 < fmt.length() )
					sb.append( fmt.charAt( ++i ) );
				continue;
			}
			if ( ch == '"' )
				bQuote = true;
			else if ( ch == '[' )
				bBracket = true;
			else if ( "()- ".indexOf( ch ) >= 0 && !( ch == '-' && i > 0 && ( fmt.charAt( i - 1 ) == 'E' || fmt.charAt( i - 1 ) == 'e' ) ) )
				sb.append( '\\' );
			sb.append( ch );
		}
		return sb.toString();
	}

	/**
	 * The built-in time format: 18/19 (with AM/PM) where the locale uses a 12 hour clock, else
	 * 20/21; the second of each with seconds.
	 */
	public int getPreferredTimeFormatIndex( boolean bSeconds )
	{
		// A 12 hour clock is assumed when the Java format is not a SimpleDateFormat.
		boolean b12 = true;
		java.text.DateFormat tf = java.text.DateFormat.getTimeInstance( java.text.DateFormat.SHORT, getJavaLocale() );
		if ( tf instanceof java.text.SimpleDateFormat )
			b12 = ( (java.text.SimpleDateFormat) tf ).toPattern().indexOf( 'a' ) >= 0;
		return b12 ? ( bSeconds ? 19 : 18 ) : ( bSeconds ? 21 : 20 );
	}

	// NAMES: months 1 to 12, days 1 (Sunday) to 7

	private static String pick( String[] names, int i )
	{
		// Out-of-range indexes and missing names give an empty string instead of throwing.
		return ( i >= 0 && i < names.length && names[i] != null ) ? names[i] : "";
	}

	public String getLongMonthName( int nMonth )
	{
		return pick( m_longMonths, nMonth - 1 );
	}

	public String getShortMonthName( int nMonth )
	{
		return pick( m_shortMonths, nMonth - 1 );
	}

	public String getLongDayName( int nWeekday )
	{
		// The Java weekday arrays keep an empty entry at 0 with Sunday at 1, so the number is used
		// as it is.
		return pick( m_longDays, nWeekday );
	}

	public String getShortDayName( int nWeekday )
	{
		return pick( m_shortDays, nWeekday );
	}

	/**
	 * The day names of the locale's other calendar; the Gregorian ones where it has none.
	 */
	public String getAltLongDayName( int nWeekday )
	{
		return getLongDayName( nWeekday );
	}

	public String getAltShortDayName( int nWeekday )
	{
		return getShortDayName( nWeekday );
	}

	// DATE INPUT TABLES

	private void initInputTables( WeightTableBase wt )
	{
		java.util.ArrayList words = new java.util.ArrayList();
		for ( int m = 1; m <= 12; m++ )
		{
			addWord( words, wt, getLongMonthName( m ), kMonthName, m );
			addWord( words, wt, getShortMonthName( m ), kMonthName, m );
		}
		// Both the locale's markers and the English AM and PM are accepted; addWord drops
		// duplicates.
		addWord( words, wt, m_stAM.toString(), kAMPM, 0 );
		addWord( words, wt, m_stPM.toString(), kAMPM, 1 );
		addWord( words, wt, "AM", kAMPM, 0 );
		addWord( words, wt, "PM", kAMPM, 1 );
		// Sorted by parse weight so the shared-prefix lengths and the first-weight index below
		// hold.
		java.util.Collections.sort( words, new java.util.Comparator()
		{
			public int compare( Object a, Object b )
			{
				return compareWeights( (short[]) ( (Object[]) a )[0], (short[]) ( (Object[]) b )[0] );
			}
		} );
		int n = words.size();
		m_inputTokenData = new char[n][];
		m_inputTokenWeights = new short[n][];
		// One slot per first weight 0 to 0xFF, plus slot 0x100 for all higher weights.
		m_inputTokenIndexLatin1 = new int[0x101];
		java.util.Arrays.fill( m_inputTokenIndexLatin1, -1 );
		short[] prev = null;
		for ( int i = 0; i < n; i++ )
		{
			Object[] w = (Object[]) words.get( i );
			short[] weights = (short[]) w[0];
			m_inputTokenWeights[i] = weights;
			// [0] is the length shared with the previous word, 0 for the first.
			m_inputTokenData[i] = new char[] { (char) commonPrefix( prev, weights ), ( (Character) w[1] ).charValue(), ( (Character) w[2] ).charValue() };
			int first = weights[0] & 0xFFFF;
			int key = first >= 0x100 ? 0x100 : first;
			// Only the first word of each weight is recorded; the sort puts it lowest.
			if ( m_inputTokenIndexLatin1[key] < 0 )
				m_inputTokenIndexLatin1[key] = i;
			prev = weights;
		}

		char d = kDateTemplate;
		char[] dayMonth = m_eDateOrder == eDMY ? new char[] { kDay, kDateSep, kMonth } : new char[] { kMonth, kDateSep, kDay };
		char[] full;
		switch ( m_eDateOrder )
		{
			case eDMY:	full = new char[] { kDay, kDateSep, kMonth, kDateSep, kYear }; break;
			case eYMD:	full = new char[] { kYear, kDateSep, kMonth, kDateSep, kDay }; break;
			default:	full = new char[] { kMonth, kDateSep, kDay, kDateSep, kYear }; break;
		}
		// The low bits of the date flags are the built-in format the input takes, e.g. d | 14 the
		// short date; time templates carry only the format number.
		char[][] templates =
		{
			template( d | 14, full ),
			template( d | 16, dayMonth ),
			template( d | 15, new char[] { kDay, kDateSep, kMonthName, kDateSep, kYear } ),
			template( d | 16, new char[] { kDay, kDateSep, kMonthName } ),
			template( d | 17, new char[] { kMonthName, kDateSep, kYear } ),
			template( d | 15, new char[] { kMonthName, kDay, kComma, kYear } ),
			template( d | 15, new char[] { kDay, kMonthName, kYear } ),
			template( d | 16, new char[] { kMonthName, kDay } ),
			template( d | 16, new char[] { kDay, kMonthName } ),
			template( d | 17, new char[] { kMonthName, kYear } ),
			template( 20, new char[] { kHour, kTimeSep, kMinute } ),
			template( 21, new char[] { kHour, kTimeSep, kMinute, kTimeSep, kSecond } ),
			template( 18, new char[] { kHour, kTimeSep, kMinute, kAMPM } ),
			template( 19, new char[] { kHour, kTimeSep, kMinute, kTimeSep, kSecond, kAMPM } ),
			template( 18, new char[] { kHour, kAMPM } ),
		};
		// Compares token classes only; day, month, year, hour, minute and second share class 0x01,
		// and the stable object sort keeps their listed order.
		java.util.Arrays.sort( templates, new java.util.Comparator()
		{
			public int compare( Object a, Object b )
			{
				char[] x = (char[]) a, y = (char[]) b;
				// The 0 terminator has class 0, so a shorter template sorts before its longer
				// extensions.
				for ( int i = 2; ; i++ )
				{
					int cx = x[i] & 0xFF00, cy = y[i] & 0xFF00;
					if ( cx != cy )
						return cx - cy;
					if ( cx == 0 )
						return 0;
				}
			}
		} );
		for ( int i = 1; i < templates.length; i++ )
		{
			char[] x = templates[i - 1], y = templates[i];
			int k = 0;
			// Counts leading tokens of equal class, stopping at the end of the previous template;
			// the first template keeps 0.
			while ( x[k + 2] != 0 && ( x[k + 2] & 0xFF00 ) == ( y[k + 2] & 0xFF00 ) )
				k++;
			y[0] = (char) k;
		}
		m_inputFormats = templates;
	}

	private static char[] template( int flags, char[] tokens )
	{
		// Room for the shared count, the flags and the 0 terminator.
		char[] t = new char[tokens.length + 3];
		t[1] = (char) flags;
		System.arraycopy( tokens, 0, t, 2, tokens.length );
		return t;
	}

	private static void addWord( java.util.ArrayList words, WeightTableBase wt, String s, char token, int value )
	{
		if ( s == null || s.length() == 0 )
			return;
		short[] weights = new short[s.length()];
		for ( int i = 0; i < weights.length; i++ )
			weights[i] = wt.getParseWeight( s.charAt( i ) );
		// A word with the same weights as one already listed is skipped, so the long name wins
		// over an equal short one.
		for ( int i = 0; i < words.size(); i++ )
			if ( compareWeights( (short[]) ( (Object[]) words.get( i ) )[0], weights ) == 0 )
				return;
		words.add( new Object[] { weights, new Character( token ), new Character( (char) value ) } );
	}

	private static int compareWeights( short[] a, short[] b )
	{
		int n = Math.min( a.length, b.length );
		for ( int i = 0; i < n; i++ )
		{
			// Weights compare as unsigned values.
			int d = ( a[i] & 0xFFFF ) - ( b[i] & 0xFFFF );
			if ( d != 0 )
				return d;
		}
		return a.length - b.length;
	}

	private static int commonPrefix( short[] a, short[] b )
	{
		if ( a == null )
			return 0;
		int n = Math.min( a.length, b.length ), i = 0;
		while ( i < n && a[i] == b[i] )
			i++;
		return i;
	}
}
