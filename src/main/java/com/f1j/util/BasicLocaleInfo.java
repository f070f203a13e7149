package com.f1j.util;

/**
 * The conventions of a format locale as text is parsed and shown: separators, currency, AM/PM.
 * The file locale (and the other internal locales) has the conventions the file formats store
 * (en_US). Infos are made once per pair of format and UI locale and kept in the group.
 */
public class BasicLocaleInfo extends LocaleObj
{
	/**
	 * Makes the infos from the Java locale data of the locale.
	 */
	public static class Factory
	{
		/**
		 * Makes a new info on each call; caching is done by getBasicLocaleInfo.
		 */
		public BasicLocaleInfo createBasicLocaleInfo( Group grp, int lcidFormat, int lcidUI )
		{
			BasicLocaleInfo bli = new BasicLocaleInfo( s_nObjType, lcidFormat, lcidUI );
			bli.init( grp );
			return bli;
		}

		public ExtendedLocaleInfo createExtendedLocaleInfo( Group grp, int lcidFormat, int lcidUI )
		{
			ExtendedLocaleInfo eli = new ExtendedLocaleInfo( lcidFormat, lcidUI );
			eli.init( grp );
			return eli;
		}
	}

	// date orders
	public static final short eMDY = 0;
	public static final short eDMY = 1;
	public static final short eYMD = 2;

	/**
	 * The type key the group files these infos under.
	 */
	private static int s_nObjType = LocaleObj.getNextObjType();
	/**
	 * Shared by all groups and threads; every use synchronizes on it.
	 */
	private static LocaleObjCache s_cache = new LocaleObjCache( 8 );

	public CharToken	m_ctDecimalSeparator;
	public CharToken	m_ctThousandsSeparator;
	public CharToken	m_ctDateSeparator;
	public CharToken	m_ctTimeSeparator;
	public CharToken	m_ctListSeparator;
	public CharToken	m_ctArrayRowSeparator;
	public CharToken	m_ctArrayColSeparator;
	public CharToken	m_ctUserEscape;
	/**
	 * The list separator again as a one-char array, for callers that need a char[].
	 */
	public char[]		m_listSepAsArray;

	public StringToken	m_stCurrencySymbol;
	public StringToken	m_stAM;
	public StringToken	m_stPM;
	public StringToken	m_stAMPM;
	public boolean		m_bLeftAMPM;
	public short		m_eDateOrder;
	// the calendar: 0 Gregorian, 6 Taiwan, 8 Japan
	public short		m_eDateTimeType;
	public int			m_nCurrencyDecimalPlaces;
	// where the currency symbol goes in positive [0] and negative [1] amounts
	public boolean[]	m_currencySymbolOnRight = new boolean[2];
	// a space between amount and currency symbol, positive [0] and negative [1]
	public boolean[]	m_currencySpace = new boolean[2];
	// negative amounts in parentheses
	public boolean		m_bNegativeInParentheses;

	protected BasicLocaleInfo( int nObjType, int lcidFormat, int lcidUI )
	{
		super( nObjType, lcidFormat, lcidUI );
	}

	public static int getObjType()
	{
		return s_nObjType;
	}

	/**
	 * The info of the format locale (0 the default), kept in the group.
	 */
	public static BasicLocaleInfo getBasicLocaleInfo( Group grp, int lcidFormat )
	{
		// Without a group the UI locale is the default locale.
		return getBasicLocaleInfo( grp, lcidFormat, grp == null ? Locale.getDefault() : grp.getUILocale() );
	}

	public static BasicLocaleInfo getBasicLocaleInfo( Group grp, int lcidFormat, int lcidUI )
	{
		// 0 stands for the default locale, for format and UI alike.
		if ( lcidFormat == 0 )
			lcidFormat = Locale.getDefault();
		if ( lcidUI == 0 )
			lcidUI = Locale.getDefault();
		// Lookup order: the group's own infos, then the static cache, then the factory.
		BasicLocaleInfo bli = grp == null ? null : (BasicLocaleInfo) grp.getLocaleObj( s_nObjType, lcidFormat, lcidUI );
		if ( bli == null )
		{
			// Check and add happen under one lock, so two threads cannot both make an info for the
			// same pair.
			synchronized ( s_cache )
			{
				bli = (BasicLocaleInfo) s_cache.get( lcidFormat, lcidUI );
				if ( bli == null )
				{
					bli = Locale.getLocaleInfoFactory().createBasicLocaleInfo( grp, lcidFormat, lcidUI );
					s_cache.add( bli );
				}
			}
			// Whether it came from the cache or the factory, the info joins the group, so the next
			// call with this group finds it at the first step.
			if ( grp != null )
				grp.addLocaleObj( bli );
		}
		return bli;
	}

	protected java.util.Locale getJavaLocale()
	{
		// Internal locales, the file locale among them, read the US data, so files keep en_US
		// conventions.
		return Locale.isAnyInternalLocale( m_lcidFormat ) ? java.util.Locale.US : Locale.getJavaLocale( m_lcidFormat );
	}

	/**
	 * Reads the conventions from the Java locale data.
	 */
	protected void init( Group grp )
	{
		WeightTable wt = WeightTable.getWeightTable( grp, m_lcidFormat );
		java.util.Locale loc = getJavaLocale();
		java.text.DecimalFormatSymbols dfs = java.text.DecimalFormatSymbols.getInstance( loc );
		char chDecimal = dfs.getDecimalSeparator();
		char chThousands = dfs.getGroupingSeparator();
		// The no-break spaces some locales group digits with become a plain space, the one users
		// type.
		if ( chThousands == '\u00a0' || chThousands == '\u202f' )
			chThousands = ' ';
		m_ctDecimalSeparator = new CharToken( wt, chDecimal );
		m_ctThousandsSeparator = new CharToken( wt, chThousands );
		// the list separator is ',' unless the decimal separator is ','
		char chList = chDecimal == ',' ? ';' : ',';
		m_ctListSeparator = new CharToken( wt, chList );
		m_listSepAsArray = new char[] { chList };
		// With ',' as the decimal separator, array columns are split by '\\' and lists by ';'.
		// Otherwise both use ','. Rows always use ';'.
		m_ctArrayColSeparator = new CharToken( wt, chDecimal == ',' ? '\\' : ',' );
		m_ctArrayRowSeparator = new CharToken( wt, ';' );
		m_ctUserEscape = new CharToken( wt, '\\' );

		// date order and separators from the short date pattern
		String datePattern = "M/d/yy";
		// Kept when the locale's short formats are not SimpleDateFormat.
		String timePattern = "h:mm a";
		java.text.DateFormat df = java.text.DateFormat.getDateInstance( java.text.DateFormat.SHORT, loc );
		if ( df instanceof java.text.SimpleDateFormat )
			datePattern = ( (java.text.SimpleDateFormat) df ).toPattern();
		java.text.DateFormat tf = java.text.DateFormat.getTimeInstance( java.text.DateFormat.SHORT, loc );
		if ( tf instanceof java.text.SimpleDateFormat )
			timePattern = ( (java.text.SimpleDateFormat) tf ).toPattern();
		// The order follows where y, M and d first appear. "dd.MM.yy" gives DMY, "y/MM/dd" gives
		// YMD, and "M/d/yy" or a pattern without d gives MDY.
		int iY = datePattern.indexOf( 'y' ), iM = datePattern.indexOf( 'M' ), iD = datePattern.indexOf( 'd' );
		if ( iY >= 0 && iY < iM && iY < iD )
			m_eDateOrder = eYMD;
		else if ( iD >= 0 && iD < iM )
			m_eDateOrder = eDMY;
		else
			m_eDateOrder = eMDY;
		// The first non-letter outside quotes, skipping spaces: "dd.MM.yy" gives '.' and "HH:mm"
		// gives ':'. A pattern with none keeps the default.
		m_ctDateSeparator = new CharToken( wt, firstSeparator( datePattern, '/' ) );
		m_ctTimeSeparator = new CharToken( wt, firstSeparator( timePattern, ':' ) );

		java.text.DateFormatSymbols dsym = java.text.DateFormatSymbols.getInstance( loc );
		// Index 0 is AM and 1 is PM, the order DateFormatSymbols uses.
		String[] ampm = dsym.getAmPmStrings();
		m_stAM = new StringToken( wt, ampm[0] );
		m_stPM = new StringToken( wt, ampm[1] );
		m_stAMPM = new StringToken( wt, "AM/PM" );
		int iA = timePattern.indexOf( 'a' );
		// Math.max picks whichever hour letter is present, since the missing one is -1.
		int iH = Math.max( timePattern.indexOf( 'h' ), timePattern.indexOf( 'H' ) );
		// True only when 'a' comes before the hour: "a h:mm" gives true, and "h:mm a" or a 24-hour
		// "HH:mm" gives false.
		m_bLeftAMPM = iA >= 0 && iH >= 0 && iA < iH;
		String lang = loc.getLanguage();
		// the calendars DateTime knows: 6 Taiwan, 8 Japan
		m_eDateTimeType = (short) ( lang.equals( "ja" ) ? 8 : ( lang.equals( "zh" ) && loc.getCountry().equals( "TW" ) ) ? 6 : 0 );

		// currency
		java.text.DecimalFormat cf = null;
		// The decimal places come from nf whatever its class. Placement and parentheses need a
		// DecimalFormat pattern; otherwise they keep their false defaults.
		java.text.NumberFormat nf = java.text.NumberFormat.getCurrencyInstance( loc );
		if ( nf instanceof java.text.DecimalFormat )
			cf = (java.text.DecimalFormat) nf;
		String symbol = dfs.getCurrencySymbol();
		m_stCurrencySymbol = new StringToken( wt, symbol );
		m_nCurrencyDecimalPlaces = nf.getMaximumFractionDigits();
		if ( cf != null )
		{
			String pattern = cf.toPattern();
			int iSemi = pattern.indexOf( ';' );
			String pos = iSemi >= 0 ? pattern.substring( 0, iSemi ) : pattern;
			// Without a negative subpattern, the negative is the positive with a leading '-':
			// "¤#,##0.00" gives "-¤#,##0.00".
			String neg = iSemi >= 0 ? pattern.substring( iSemi + 1 ) : "-" + pos;
			setCurrencyPlacement( 0, pos );
			setCurrencyPlacement( 1, neg );
			// Any '(' in the negative part counts as the parentheses style.
			m_bNegativeInParentheses = neg.indexOf( '(' ) >= 0;
		}
	}

	private void setCurrencyPlacement( int i, String pattern )
	{
		int iSym = pattern.indexOf( '\u00a4' );
		int iNum = firstIndexOf( pattern, "#0" );
		// Right when the sign comes after the first '#' or '0': in "#,##0.00 ¤" iSym 9 > iNum 0.
		// With no sign, iSym -1 gives left.
		m_currencySymbolOnRight[i] = iSym > iNum;
		// A space or a no-break space on either side of the sign counts.
		m_currencySpace[i] = iSym >= 0 && ( ( iSym + 1 < pattern.length() && isSpace( pattern.charAt( iSym + 1 ) ) )
			|| ( iSym > 0 && isSpace( pattern.charAt( iSym - 1 ) ) ) );
	}

	private static boolean isSpace( char ch )
	{
		return ch == ' ' || ch == '\u00a0';
	}

	/**
	 * The first index in s of any single character of chars, unlike String.indexOf, which looks
	 * for the whole string; -1 if there is none.
	 */
	private static int firstIndexOf( String s, String chars )
	{
		for ( int i = 0; i < s.length(); i++ )
			if ( chars.indexOf( s.charAt( i ) ) >= 0 )
				return i;
		return -1;
	}

	/**
	 * A quote toggles quoting, so quoted literal text never yields a separator.
	 */
	private static char firstSeparator( String pattern, char def )
	{
		boolean bQuote = false;
		for ( int i = 0; i < pattern.length(); i++ )
		{
			char ch = pattern.charAt( i );
			if ( ch == '\'' )
				bQuote = !bQuote;
			else if ( !bQuote && !Character.isLetter( ch ) && ch != ' ' )
				return ch;
		}
		return def;
	}

	/**
	 * A copy with another currency: its symbol and decimal places, whether symbol and amount are
	 * separated by a space (positive, negative), and eSymbolPlacement 1 for the symbol on the
	 * right, 2 for the left.
	 */
	public BasicLocaleInfo cloneCurrency( StringToken stSymbol, int nDecimalPlaces, boolean bSpacePos, boolean bSpaceNeg, int eSymbolPlacement )
	{
		// The result goes into no cache or group; all conventions but the currency are copied from
		// this info.
		BasicLocaleInfo bli = new BasicLocaleInfo( s_nObjType, m_lcidFormat, m_lcidUI );
		bli.copyFrom( this );
		bli.m_stCurrencySymbol = stSymbol;
		bli.m_nCurrencyDecimalPlaces = nDecimalPlaces;
		bli.m_currencySpace = new boolean[] { bSpacePos, bSpaceNeg };
		// Any placement other than 1 puts the symbol on the left, for positive and negative
		// amounts alike.
		boolean bRight = eSymbolPlacement == 1;
		bli.m_currencySymbolOnRight = new boolean[] { bRight, bRight };
		return bli;
	}

	protected void copyFrom( BasicLocaleInfo b )
	{
		// Tokens and strings are shared with b. The boolean arrays are cloned, so writing into the
		// copy's arrays leaves b unchanged.
		m_ctDecimalSeparator = b.m_ctDecimalSeparator;
		m_ctThousandsSeparator = b.m_ctThousandsSeparator;
		m_ctDateSeparator = b.m_ctDateSeparator;
		m_ctTimeSeparator = b.m_ctTimeSeparator;
		m_ctListSeparator = b.m_ctListSeparator;
		m_ctArrayRowSeparator = b.m_ctArrayRowSeparator;
		m_ctArrayColSeparator = b.m_ctArrayColSeparator;
		m_ctUserEscape = b.m_ctUserEscape;
		m_listSepAsArray = b.m_listSepAsArray;
		m_stCurrencySymbol = b.m_stCurrencySymbol;
		m_stAM = b.m_stAM;
		m_stPM = b.m_stPM;
		m_stAMPM = b.m_stAMPM;
		m_bLeftAMPM = b.m_bLeftAMPM;
		m_eDateOrder = b.m_eDateOrder;
		m_eDateTimeType = b.m_eDateTimeType;
		m_nCurrencyDecimalPlaces = b.m_nCurrencyDecimalPlaces;
		m_currencySymbolOnRight = b.m_currencySymbolOnRight.clone();
		m_currencySpace = b.m_currencySpace.clone();
		m_bNegativeInParentheses = b.m_bNegativeInParentheses;
	}

	// CURRENCY TEXT (in the syntax of number formats: the symbol is quoted, spaces and signs are
	// escaped, as the fully encoded file locale reads them)

	private String quotedSymbol()
	{
		// In double quotes, so a format reads the symbol as literal text.
		return "\"" + m_stCurrencySymbol.toString() + "\"";
	}

	private static String literal( String s, boolean bQuote )
	{
		// A backslash escapes a single character in a format.
		return bQuote ? "\\" + s : s;
	}

	/**
	 * The text before a positive amount; bQuote quotes the symbol as a format needs, bSpace keeps
	 * the locale's space between symbol and amount.
	 */
	public String getPosPrefix( boolean bQuote, boolean bSpace )
	{
		if ( m_currencySymbolOnRight[0] )
			return "";
		String sym = bQuote ? quotedSymbol() : m_stCurrencySymbol.toString();
		// For symbol X on the left with the locale's space: quoted gives "X" and an escaped space,
		// plain gives X and a space.
		return ( bSpace && m_currencySpace[0] ) ? sym + literal( " ", bQuote ) : sym;
	}

	public String getPosSuffix( boolean bQuote, boolean bSpace )
	{
		if ( !m_currencySymbolOnRight[0] )
			return "";
		String sym = bQuote ? quotedSymbol() : m_stCurrencySymbol.toString();
		return ( bSpace && m_currencySpace[0] ) ? literal( " ", bQuote ) + sym : sym;
	}

	public String getNegPrefix( boolean bQuote, boolean bSpace )
	{
		// The sign always leads, before a symbol on the left. With parentheses and bQuote it is
		// \(.
		String sign = literal( m_bNegativeInParentheses ? "(" : "-", bQuote );
		if ( m_currencySymbolOnRight[1] )
			return sign;
		String sym = bQuote ? quotedSymbol() : m_stCurrencySymbol.toString();
		return sign + ( ( bSpace && m_currencySpace[1] ) ? sym + literal( " ", bQuote ) : sym );
	}

	public String getNegSuffix( boolean bQuote, boolean bSpace )
	{
		// Only the parentheses style has a closing sign; '-' stays in the prefix.
		String sign = m_bNegativeInParentheses ? literal( ")", bQuote ) : "";
		if ( !m_currencySymbolOnRight[1] )
			return sign;
		String sym = bQuote ? quotedSymbol() : m_stCurrencySymbol.toString();
		return ( ( bSpace && m_currencySpace[1] ) ? literal( " ", bQuote ) + sym : sym ) + sign;
	}

	/**
	 * The parts that keep text aligned with accounting amounts ("_-" style padding).
	 */
	public String getAccountingAlignPrefix()
	{
		// In a format, "_(" leaves blank the width of "(", so amounts line up with negatives shown
		// in parentheses.
		return m_bNegativeInParentheses ? "_(" : "_-";
	}

	public String getAccountingAlignSuffix()
	{
		return m_bNegativeInParentheses ? "_)" : "_-";
	}

	/**
	 * Plain text with the positive placement, including the space where the locale has one.
	 */
	public void appendCurrencyPrefix( CharBuffer buf, int i )
	{
		buf.append( getPosPrefix( false, true ) );
	}

	public void appendCurrencySuffix( CharBuffer buf, int i )
	{
		buf.append( getPosSuffix( false, true ) );
	}

	/**
	 * Plain, unquoted text for display, not format syntax.
	 */
	public void appendNegPrefix( CharBuffer buf, boolean bSpace )
	{
		buf.append( getNegPrefix( false, bSpace ) );
	}

	public void appendNegSuffix( CharBuffer buf, boolean bSpace )
	{
		buf.append( getNegSuffix( false, bSpace ) );
	}

	public String getLanguage()
	{
		return getJavaLocale().getLanguage();
	}

	public String getCountry()
	{
		return getJavaLocale().getCountry();
	}
}
