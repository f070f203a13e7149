package com.f1j.util;

/**
 * The symbols of number format codes, with their parse weights, for the format locale of a
 * BasicLocaleInfo. Symbols a locale does not have hold U+FFFD.
 */
public class FormatSymbols extends LocaleObj
{
	/**
	 * Type id under which a Group caches these objects.
	 */
	private static int s_nObjType = LocaleObj.getNextObjType();
	/**
	 * Placeholder for a symbol the locale does not have; it is not a format code character.
	 */
	private static final char kNone = '\ufffd';

	public CharToken	m_ctDigit, m_ctDigitIfNeeded, m_ctDigitOrSpace, m_ctSeparator;
	public CharToken	m_ctPercent, m_ctScientific, m_ctFraction, m_ctFill, m_ctSkip;
	public CharToken	m_ctString, m_ctText, m_ctLBracket, m_ctRBracket;
	public CharToken	m_ctYear, m_ctMonth, m_ctDay, m_ctHour, m_ctMinute, m_ctSecond;
	public CharToken	m_ctEraName, m_ctEraYear, m_ctFarEastDay, m_ctBhuddistYear;
	public CharToken	m_ctThaiYear, m_ctThaiMonth, m_ctThaiDay, m_ctThaiHour, m_ctThaiMinute;
	public CharToken	m_ctThaiSecond, m_ctThaiDigits;
	public StringToken	m_stGeneral, m_stEnglishAMPM, m_stEnglishAP;
	// the comparison operators of a condition: <= >= <> < = > (SingleFormat's eXxxOp)
	public StringToken[]	m_formatOps;
	// the color names of SingleFormat's eBlack ... eColor
	public StringToken[]	m_colors;
	// characters that are symbols in number sections, and in date and time sections
	public CharBuffer	m_cbSpecialChars;
	public CharBuffer	m_cbSpecialCharsDateTime;

	private FormatSymbols( int lcidFormat )
	{
		super( s_nObjType, lcidFormat, lcidFormat );
	}

	public static FormatSymbols getFormatSymbols( Group grp, BasicLocaleInfo bli )
	{
		// Without locale info the default locale is used.
		int lcid = bli == null ? Locale.getDefault() : bli.m_lcidFormat;
		// Cached per group and format locale; with no group a new object is built on every call
		// and not kept.
		FormatSymbols fs = grp == null ? null : (FormatSymbols) grp.getLocaleObj( s_nObjType, lcid, lcid );
		if ( fs == null )
		{
			fs = new FormatSymbols( lcid );
			fs.init( WeightTable.getWeightTable( grp, lcid ) );
			// The object is made with its UI locale equal to the format locale, which is the key
			// used in the lookup above.
			if ( grp != null )
				grp.addLocaleObj( fs );
		}
		return fs;
	}

	private void init( WeightTableBase wt )
	{
		String lang = Locale.getISOLanguage( m_lcidFormat );
		// Internal locales never get the Thai, era or far east symbols, whatever their language.
		boolean bThai = !Locale.isAnyInternalLocale( m_lcidFormat ) && lang.equals( "th" );
		boolean bEra = !Locale.isAnyInternalLocale( m_lcidFormat ) && ( lang.equals( "ja" )
			|| ( lang.equals( "zh" ) && Locale.getCountry( m_lcidFormat ).equals( "TW" ) ) );
		boolean bFarEast = !Locale.isAnyInternalLocale( m_lcidFormat ) && Locale.usesCJKCodePage( m_lcidFormat );

		m_ctDigit = new CharToken( wt, '0' );
		m_ctDigitIfNeeded = new CharToken( wt, '#' );
		m_ctDigitOrSpace = new CharToken( wt, '?' );
		m_ctSeparator = new CharToken( wt, ';' );
		m_ctPercent = new CharToken( wt, '%' );
		m_ctScientific = new CharToken( wt, 'E' );
		m_ctFraction = new CharToken( wt, '/' );
		m_ctFill = new CharToken( wt, '*' );
		m_ctSkip = new CharToken( wt, '_' );
		m_ctString = new CharToken( wt, '"' );
		m_ctText = new CharToken( wt, '@' );
		m_ctLBracket = new CharToken( wt, '[' );
		m_ctRBracket = new CharToken( wt, ']' );
		m_ctYear = new CharToken( wt, 'y' );
		m_ctMonth = new CharToken( wt, 'm' );
		m_ctDay = new CharToken( wt, 'd' );
		m_ctHour = new CharToken( wt, 'h' );
		// Month and minute share 'm'; this class does not decide which one a given 'm' means.
		m_ctMinute = new CharToken( wt, 'm' );
		m_ctSecond = new CharToken( wt, 's' );
		m_ctEraName = new CharToken( wt, bEra ? 'g' : kNone );
		m_ctEraYear = new CharToken( wt, bEra ? 'e' : kNone );
		m_ctFarEastDay = new CharToken( wt, bFarEast ? 'a' : kNone );
		m_ctBhuddistYear = new CharToken( wt, bThai ? 'b' : kNone );
		m_ctThaiYear = new CharToken( wt, bThai ? '\u0e1b' : kNone );
		m_ctThaiMonth = new CharToken( wt, bThai ? '\u0e14' : kNone );
		m_ctThaiDay = new CharToken( wt, bThai ? '\u0e27' : kNone );
		m_ctThaiHour = new CharToken( wt, bThai ? '\u0e0a' : kNone );
		m_ctThaiMinute = new CharToken( wt, bThai ? '\u0e19' : kNone );
		m_ctThaiSecond = new CharToken( wt, bThai ? '\u0e17' : kNone );
		m_ctThaiDigits = new CharToken( wt, bThai ? 't' : kNone );

		m_stGeneral = new StringToken( wt, "General" );
		m_stEnglishAMPM = new StringToken( wt, "AM/PM" );
		m_stEnglishAP = new StringToken( wt, "A/P" );
		// The index order must match SingleFormat's operator constants.
		String[] ops = { "<=", ">=", "<>", "<", "=", ">" };
		m_formatOps = new StringToken[ops.length];
		for ( int i = 0; i < ops.length; i++ )
			m_formatOps[i] = new StringToken( wt, ops[i] );
		// The index order must match SingleFormat's color constants, with "Color" last.
		String[] colors = { "Black", "Blue", "Cyan", "Green", "Magenta", "Red", "White", "Yellow", "Color" };
		m_colors = new StringToken[colors.length];
		for ( int i = 0; i < colors.length; i++ )
			m_colors[i] = new StringToken( wt, colors[i] );
		m_cbSpecialChars = new CharBuffer( "0#?.,%Ee\"\\@*_[];/" );
		// Date and time sections have their own set, which adds the letters of date and time
		// codes.
		m_cbSpecialCharsDateTime = new CharBuffer( "dmyhsDMYHSAaPpEeGgBb0#?.,:/\"\\@*_[];" );
	}
}
