package com.f1j.util;

/**
 * The collation and parse weights of the characters for a locale (see WeightConstants for the
 * layout of a collation weight). The weight data of a range of characters comes from addWeightData
 * (two characters a weight, high word first); characters the data does not cover get weights made
 * from their Unicode properties: the primary is the upper case base letter (the character without
 * its accents), the secondary tells the accent, the tertiary case and width.
 */
public class WeightTableBase extends LocaleObj implements WeightConstants, ParseConstants
{
	// finds the weight table class of a locale
	public static final RscBase.ClassGroup s_classGroup = new RscBase.ClassGroup( "weights" );

	// the collation: 0 normal, 1 French (accents compare from the end)
	public int			m_eCollationType;
	// weights by character: 64 blocks of 1024 characters; a null block uses the default weight
	public int[][]		m_sortTable = new int[64][];
	/**
	 * Filled in init from the finished tables. addWeightData calls made after init do not update
	 * it.
	 */
	public int[]		m_latin1SortTable = new int[256];
	public int[]		m_localSortTable = new int[0];
	/**
	 * A minimum above the maximum makes the local range empty.
	 */
	public char			m_chLocalTableMin = 1;
	public char			m_chLocalTableMax = 0;
	public int[]		m_sortSequences = new int[0];
	public int[]		m_compressions = { kCompressionEnd };
	private int			m_lcid;

	private static int s_nObjType = LocaleObj.getNextObjType();

	public WeightTableBase()
	{
		super( s_nObjType );
	}

	public static int getObjType()
	{
		return s_nObjType;
	}

	/**
	 * Builds the tables for the locale.
	 */
	public void init( int lcid )
	{
		m_lcid = lcid;
		m_lcidFormat = lcid;
		m_lcidUI = lcid;
		m_eCollationType = "fr".equals( Locale.getISOLanguage( lcid ) ) ? 1 : 0;
		// The weight data must be in place before the Latin-1 table is read from it.
		initAllWeightData();
		for ( char ch = 0; ch < 0x100; ch++ )
			m_latin1SortTable[ch] = getSortWeight( ch );
	}

	public int getLocale()
	{
		return m_lcid;
	}

	/**
	 * Fills the weight data; subclasses add the ranges of their locale.
	 */
	protected void initAllWeightData()
	{
	}

	/**
	 * Sets the weights of the characters from chFrom to chTo from data; characters data does not
	 * cover get their default weights.
	 */
	public void addWeightData( char chFrom, char chTo, String data )
	{
		// ch is an int, so a range ending at 0xFFFF still stops.
		for ( int ch = chFrom; ch <= chTo; ch++ )
		{
			// ch >>> 10 picks one of the 64 blocks and ch & 0x3ff the slot; e.g. U+00E9 is block
			// 0, slot 0xE9.
			int[] block = m_sortTable[ch >>> 10];
			if ( block == null )
				block = m_sortTable[ch >>> 10] = getDefaultBlock( ch >>> 10 ).clone();
			// Two chars make one weight, high word first: 0x1234, 0x5678 give 0x12345678. A
			// character past the end of data gets its default weight.
			int i = ( ch - chFrom ) * 2;
			block[ch & 0x3ff] = ( data != null && i + 1 < data.length() )
				? ( data.charAt( i ) << 16 ) | data.charAt( i + 1 ) : getDefaultSortWeight( (char) ch );
		}
	}

	private static int[] decodeInts( String data, int nExtra )
	{
		// An odd last char is ignored. Null data gives only the nExtra zero slots.
		int n = data == null ? 0 : data.length() / 2;
		int[] ret = new int[n + nExtra];
		for ( int i = 0; i < n; i++ )
			ret[i] = ( data.charAt( 2 * i ) << 16 ) | data.charAt( 2 * i + 1 );
		return ret;
	}

	/**
	 * The weights that characters expand to (two characters a weight).
	 */
	public void setSortSequences( String data )
	{
		m_sortSequences = decodeInts( data, 0 );
	}

	/**
	 * The contractions (two characters a word); the list ends with kCompressionEnd, which is added
	 * when the data lacks it.
	 */
	public void setCompressions( String data )
	{
		int[] c = decodeInts( data, 1 );
		// Data that already ends in kCompressionEnd loses the extra slot, so the list ends with
		// exactly one marker.
		if ( c.length > 1 && c[c.length - 2] == kCompressionEnd )
		{
			int[] t = new int[c.length - 1];
			System.arraycopy( c, 0, t, 0, t.length );
			c = t;
		}
		else
			c[c.length - 1] = kCompressionEnd;
		m_compressions = c;
	}

	/**
	 * The collation weight of a character as the tables give it (it may refer to a compression or
	 * sequence).
	 */
	public int getSortWeight( char ch )
	{
		int[] block = m_sortTable[ch >>> 10];
		if ( block == null )
			block = getDefaultBlock( ch >>> 10 );
		return block[ch & 0x3ff];
	}

	/**
	 * The final collation weight of a single character: a weight that refers to a compression or
	 * sequence gives the default weight of the character.
	 */
	public int getCompareWeight( char ch )
	{
		int w = getSortWeight( ch );
		return ( w & kNotFinal ) != 0 ? getDefaultSortWeight( ch ) : w;
	}

	/**
	 * The mask that keeps the levels of a compare weight that count.
	 */
	public static int getCompareMask( boolean bIgnoreCase, boolean bIgnoreAccent )
	{
		int mask = kPrimaryMask | kSecondaryMask | kTertiaryMask;
		if ( bIgnoreCase )
			mask &= ~( kUpperCaseBit | kWideBit );
		if ( bIgnoreAccent )
			mask &= ~kSecondaryMask;
		return mask;
	}

	/**
	 * The tertiary weight without its case and width bits; 0 stays 0.
	 */
	public static int foldCaseAndWidth( int nTertiary )
	{
		return nTertiary & ~( kUpperCaseBit | kWideBit );
	}

	// the default weights of each block of 1024 characters, made once
	private static final int[][] s_defaultBlocks = new int[64][];

	/**
	 * Synchronized so that two threads never build the same block at once. The returned block is
	 * shared and must not be written.
	 */
	private static synchronized int[] getDefaultBlock( int nBlock )
	{
		int[] block = s_defaultBlocks[nBlock];
		if ( block == null )
		{
			block = s_defaultBlocks[nBlock] = new int[1024];
			int base = nBlock << 10;
			for ( int i = 0; i < 1024; i++ )
				block[i] = getDefaultSortWeight( (char) ( base + i ) );
		}
		return block;
	}

	/**
	 * The weight made from the character's Unicode properties.
	 */
	public static int getDefaultSortWeight( char ch )
	{
		// The null character weighs 0, below every other character.
		if ( ch == 0 )
			return 0;
		int tertiary = kDefaultTertiary;
		char c = ch;
		// full width forms compare as their ASCII letters
		if ( c >= '\uFF01' && c <= '\uFF5E' )
		{
			// E.g. U+FF21 (full width A) weighs as 'A' with the wide bit set.
			c = (char) ( c - 0xFEE0 );
			tertiary |= kWideBit;
		}
		if ( Character.isUpperCase( c ) || Character.isTitleCase( c ) )
			tertiary |= kUpperCaseBit;
		int secondary = kDefaultSecondary;
		char base = c;
		if ( c >= 0xC0 )
		{
			String d = java.text.Normalizer.normalize( String.valueOf( c ), java.text.Normalizer.Form.NFD );
			// Only a decomposition that starts with a smaller base char counts. E.g. 0xE9 gives
			// 'e' plus U+0301, so the secondary is (0x21 + 1) << 17.
			if ( d.length() > 1 && d.charAt( 0 ) < c )
			{
				base = d.charAt( 0 );
				// the first combining mark tells the accent
				secondary = ( ( 0x21 + ( ( d.charAt( 1 ) - 0x300 ) & 0xff ) ) << kSecondaryShift ) & kSecondaryMask;
			}
		}
		int type = Character.getType( base );
		// Marks and format characters have primary 0; they carry only an accent weight.
		if ( type == Character.NON_SPACING_MARK || type == Character.ENCLOSING_MARK || type == Character.FORMAT )
			return ( ( ( 0x21 + ( ( base - 0x300 ) & 0xff ) ) << kSecondaryShift ) & kSecondaryMask ) | tertiary;
		// Upper casing gives 'a' and 'A' one primary. Letters and digits get bit 16, so they sort
		// after symbols and punctuation.
		int primary = Character.toUpperCase( base );
		if ( Character.isLetterOrDigit( base ) )
			primary |= 0x10000;
		return ( primary & kPrimaryMask ) | secondary | tertiary;
	}

	// PARSE WEIGHTS

	/**
	 * The parse weight of a character: letters in upper case, digits of every script and full
	 * width forms as their ASCII characters, others as they are.
	 */
	public short getParseWeight( char ch )
	{
		// ASCII needs no table; only 'a' to 'z' change.
		if ( ch < 0x80 )
			return (short) ( ch >= 'a' && ch <= 'z' ? ch - 0x20 : ch );
		// Full width forms go through the ASCII rule, so full width 'a' weighs 'A'.
		if ( ch >= '\uFF01' && ch <= '\uFF5E' )
			return getParseWeight( (char) ( ch - 0xFEE0 ) );
		if ( ch == '\u3000' )
			return ' ';
		int digit = Character.digit( ch, 10 );
		// isDigit keeps this to decimal digits, in any script; e.g. U+0663 weighs '3'.
		if ( digit >= 0 && Character.isDigit( ch ) )
			return (short) ( '0' + digit );
		return (short) Character.toUpperCase( ch );
	}

	public boolean isDigit( short nWeight )
	{
		return nWeight >= '0' && nWeight <= '9';
	}

	public boolean isLetter( short nWeight )
	{
		return Character.isLetter( (char) nWeight );
	}

	/**
	 * True for characters that are neither letters, digits, marks nor white space.
	 */
	public boolean isSymbol( short nWeight )
	{
		char ch = (char) nWeight;
		return nWeight != 0 && !Character.isLetterOrDigit( ch ) && !Character.isWhitespace( ch ) && !isCombiningChar( nWeight );
	}

	/**
	 * True when both weights are of the same case (letters fold to upper case, so a folded
	 * letter counts as upper case).
	 */
	public boolean isSameCase( short nWeight1, short nWeight2 )
	{
		return Character.isLowerCase( (char) nWeight1 ) == Character.isLowerCase( (char) nWeight2 );
	}

	public boolean isLetterOrDigit( short nWeight )
	{
		return Character.isLetterOrDigit( (char) nWeight );
	}

	/**
	 * True for a character that makes a name (of a sheet or book) need quotes in a formula: all
	 * but letters, digits, combining marks, '_' and '.'.
	 */
	public boolean needsQuotes( short nWeight )
	{
		return !( isLetterOrDigit( nWeight ) || nWeight == '_' || nWeight == '.' || isCombiningChar( nWeight ) );
	}

	/**
	 * True when the name needs quotes in a formula: it has a character that needs them or starts
	 * with a digit or '.'; null and empty names need none.
	 */
	public boolean needsQuotes( String s )
	{
		if ( s == null || s.length() == 0 )
			return false;
		short first = getParseWeight( s.charAt( 0 ) );
		if ( isDigit( first ) || first == '.' )
			return true;
		for ( int i = 0; i < s.length(); i++ )
			if ( needsQuotes( getParseWeight( s.charAt( i ) ) ) )
				return true;
		return false;
	}

	public boolean needsQuotes( CharBuffer cb )
	{
		return cb != null && needsQuotes( cb.toString() );
	}

	public short[] getParseWeights( char[] chars )
	{
		short[] w = new short[chars.length];
		for ( int i = 0; i < chars.length; i++ )
			w[i] = getParseWeight( chars[i] );
		return w;
	}

	public boolean isCombiningChar( short nWeight )
	{
		int type = Character.getType( (char) nWeight );
		return type == Character.NON_SPACING_MARK || type == Character.COMBINING_SPACING_MARK || type == Character.ENCLOSING_MARK;
	}
}
