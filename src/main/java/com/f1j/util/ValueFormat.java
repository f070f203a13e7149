package com.f1j.util;

/**
 * A number format: up to four sections (SingleFormat) separated by ';'. Without conditions of its
 * own, the first section shows positive numbers (and zero when there are only two sections), the
 * second negative numbers, the third zero and the fourth text; a section with '@' shows text.
 * Books keep their formats in an IndexArray, indexed by m_nIndexCode for the built-in ones.
 */
public class ValueFormat extends SharedIndexObj
{
	public static final int kMaxSections = 4;

	/**
	 * Never null. An empty format has a zero-length array, which getSection and the properties
	 * rely on.
	 */
	private SingleFormat[]	m_sections = new SingleFormat[0];
	// the index of a built-in format in the file formats
	public int				m_nIndexCode;
	public boolean			m_bHidden;
	// a currency format of the locale, whatever its symbols say
	public boolean			m_bAssumeCurrencyType;
	// the text of a format that did not parse, kept to be written back
	public CharBuffer		m_cbBadFormat;

	public ValueFormat()
	{
	}

	public ValueFormat( int nIndexCode, boolean bHidden )
	{
		m_nIndexCode = nIndexCode;
		m_bHidden = bHidden;
	}

	protected ValueFormat( ValueFormat src, CopyInfo info )
	{
		super( src, info );
	}

	/**
	 * Each section is a new SingleFormat filled by copy, so the two formats never share a sections
	 * array.
	 */
	protected void sharedCopy( Const src, CopyInfo info )
	{
		ValueFormat vf = (ValueFormat) src;
		copyFormat( vf );
		super.sharedCopy( src, info );
	}

	private void copyFormat( ValueFormat vf )
	{
		m_sections = new SingleFormat[vf.m_sections.length];
		for ( int i = 0; i < m_sections.length; i++ )
		{
			m_sections[i] = new SingleFormat();
			m_sections[i].copy( vf.m_sections[i] );
		}
		m_nIndexCode = vf.m_nIndexCode;
		m_bHidden = vf.m_bHidden;
		m_bAssumeCurrencyType = vf.m_bAssumeCurrencyType;
		m_cbBadFormat = vf.m_cbBadFormat == null ? null : new CharBuffer( vf.m_cbBadFormat );
	}

	/**
	 * Keeps m_nIndexCode, m_bHidden and m_bAssumeCurrencyType; only the sections and the bad text
	 * go.
	 */
	public void clear()
	{
		m_sections = new SingleFormat[0];
		m_cbBadFormat = null;
	}

	public boolean isEmpty()
	{
		return m_sections.length == 0 && m_cbBadFormat == null;
	}

	/**
	 * Only tells equal (0) from unequal (1); it gives no order.
	 */
	public int compare( Const b, CopyInfo info )
	{
		return equals( (ValueFormat) b ) ? 0 : 1;
	}

	public boolean equals( ValueFormat vf )
	{
		if ( vf == null || vf.m_sections.length != m_sections.length )
			return false;
		for ( int i = 0; i < m_sections.length; i++ )
			if ( !m_sections[i].equals( vf.m_sections[i] ) )
				return false;
		// A format that failed to parse equals only another with the same bad text. Formats
		// without bad text compare by their sections alone.
		if ( m_cbBadFormat != null || vf.m_cbBadFormat != null )
			return m_cbBadFormat != null && vf.m_cbBadFormat != null && m_cbBadFormat.toString().equals( vf.m_cbBadFormat.toString() );
		return true;
	}

	public boolean equals( Object o )
	{
		return o instanceof ValueFormat && equals( (ValueFormat) o );
	}

	/**
	 * Consistent with equals, because equal formats have the same number of sections. All formats
	 * with the same count share one hash.
	 */
	public int hashCode()
	{
		return m_sections.length;
	}

	// PARSE AND UNPARSE

	/**
	 * Reads the format from the parser in the conventions of the locale info; false when it is no
	 * valid format (the format is then empty). pnErrorPos, when given, gets the position where
	 * reading stopped.
	 */
	public boolean parse( Group group, StringParser parser, int[] pnErrorPos, BasicLocaleInfo localeInfo )
	{
		// Cleared first, so a failed parse leaves the format empty, as the contract says.
		clear();
		FormatSymbols symbols = FormatSymbols.getFormatSymbols( group, localeInfo );
		java.util.ArrayList sections = new java.util.ArrayList();
		for ( ;; )
		{
			SingleFormat section = new SingleFormat();
			// The count is checked after the section parses, so a fifth section fails with the
			// error position just after it.
			if ( !section.parse( group, parser, localeInfo ) || sections.size() >= kMaxSections )
			{
				if ( pnErrorPos != null && pnErrorPos.length > 0 )
					pnErrorPos[0] = parser.m_nNext;
				return false;
			}
			sections.add( section );
			if ( parser.atEnd() )
				break;
			// Sections are split by the separator of the given locale, matched by weight rather
			// than by char.
			if ( parser.getNextWeightWithoutAdvance() != symbols.m_ctSeparator.m_nWeight )
			{
				if ( pnErrorPos != null && pnErrorPos.length > 0 )
					pnErrorPos[0] = parser.m_nNext;
				return false;
			}
			parser.advance();
		}
		m_sections = (SingleFormat[]) sections.toArray( new SingleFormat[sections.size()] );
		// Runs only after a full parse; a format that fails gets no sections at all.
		setImplicitCriteria();
		return true;
	}

	public boolean parse( Group group, CharBuffer text, int[] pnErrorPos, BasicLocaleInfo localeInfo )
	{
		// The parser is borrowed from the group and goes back even when parsing throws.
		StringParser parser = group.getStringParser( text );
		try
		{
			return parse( group, parser, pnErrorPos, localeInfo );
		}
		finally
		{
			group.release( parser );
		}
	}

	public boolean parse( Group group, String text, int[] pnErrorPos, BasicLocaleInfo localeInfo )
	{
		return parse( group, new CharBuffer( text ), pnErrorPos, localeInfo );
	}

	// Sections without conditions of their own get the ones their position gives them.
	private void setImplicitCriteria()
	{
		int n = getNumberSectionCount();
		if ( n < 2 )
			return;
		// If any section has a condition of its own, such as [>100], no section gets an implicit
		// one.
		for ( int i = 0; i < m_sections.length; i++ )
			if ( m_sections[i].m_bUserOperator )
				return;
		// Two sections get >=0 and <0; three or four get >0, <0 and =0. E.g. with '0;(0)' zero
		// shows through the first section.
		m_sections[0].m_eOperator = n == 2 ? SingleFormat.eGreaterEqualOp : SingleFormat.eGreaterOp;
		m_sections[1].m_eOperator = SingleFormat.eLessOp;
		if ( n > 2 )
			m_sections[2].m_eOperator = SingleFormat.eEqualOp;
		for ( int i = 0; i < n && i < 3; i++ )
			m_sections[i].m_nOperand = 0;
	}

	// the sections for numbers: all but a text section at the end
	private int getNumberSectionCount()
	{
		// A fourth section is always for text. With fewer, a text section at the end is left out,
		// e.g. '0;-0;@' has two number sections. A lone section always counts, so a nonempty
		// format has at least one.
		int n = m_sections.length;
		if ( n == kMaxSections || ( n > 1 && m_sections[n - 1].m_eType == SingleFormat.eStringType ) )
			n--;
		return n;
	}

	/**
	 * Writes the format into buffer (replacing its contents) in the conventions of the locale.
	 */
	public void unparse( Group group, BasicLocaleInfo localeInfo, CharBuffer buffer )
	{
		buffer.clear();
		// A format that did not parse is written back as it was read, whatever the locale.
		if ( m_cbBadFormat != null )
		{
			buffer.append( m_cbBadFormat );
			return;
		}
		FormatSymbols symbols = FormatSymbols.getFormatSymbols( group, localeInfo );
		CharBuffer section = new CharBuffer();
		for ( int i = 0; i < m_sections.length; i++ )
		{
			// The separator comes from the target locale, so a format can be written for another
			// locale than the one it was read in.
			if ( i > 0 )
				buffer.append( symbols.m_ctSeparator );
			section.clear();
			m_sections[i].unparse( group, section, localeInfo );
			buffer.append( section );
		}
	}

	/**
	 * The format in the conventions of the group's format locale.
	 */
	public String unparse( Group group )
	{
		return unparse( group, group.getBasicLocaleInfo() );
	}

	public String unparse( Group group, BasicLocaleInfo localeInfo )
	{
		CharBuffer cb = new CharBuffer();
		unparse( group, localeInfo, cb );
		return cb.toString();
	}

	public String toString( Group group, BasicLocaleInfo localeInfo )
	{
		CharBuffer cb = new CharBuffer();
		unparse( group, localeInfo, cb );
		return cb.toString();
	}

	// FORMAT

	/**
	 * The section that shows the value, or null.
	 */
	private SingleFormat getSection( Value value )
	{
		if ( m_sections.length == 0 )
			return null;
		if ( value.isText() )
		{
			for ( int i = 0; i < m_sections.length; i++ )
				if ( m_sections[i].m_eType == SingleFormat.eStringType )
					return m_sections[i];
			// Text finds the first '@' section. Without one, only the fourth section takes text;
			// with fewer sections format shows the plain text.
			return m_sections.length == kMaxSections ? m_sections[kMaxSections - 1] : null;
		}
		int n = getNumberSectionCount();
		// Sections are tried in order, so the first condition that holds wins.
		for ( int i = 0; i < n; i++ )
			if ( m_sections[i].meetsCriteria( value ) )
				return m_sections[i];
		// a value no condition takes is shown by the last section for numbers
		return m_sections[n - 1].m_bUserOperator ? null : m_sections[n - 1];
	}

	/**
	 * Puts the value as this format shows it into the buffer; false when it cannot be shown (the
	 * buffer then holds '#'s or is empty).
	 */
	public boolean format( Group group, Value value, FormatBuffer buffer )
	{
		// Values that are neither number nor text show their own text, whatever the format.
		if ( !value.isNumber() && !value.isText() )
		{
			buffer.clear();
			value.getText( buffer, group );
			return true;
		}
		SingleFormat section = getSection( value );
		if ( section == null )
		{
			buffer.clear();
			if ( value.isText() )
			{
				value.getText( buffer, group );
				return true;
			}
			// A number no section takes shows as a single '#'.
			buffer.append( '#' );
			return false;
		}
		return section.format( group, value, this, buffer );
	}

	/**
	 * Rounds the number of the value to the precision its section shows.
	 */
	public void setPrecisionAsDisplayed( Group group, Value value )
	{
		if ( !value.isNumber() )
			return;
		SingleFormat section = getSection( value );
		if ( section != null )
			section.setPrecisionAsDisplayed( group, value );
	}

	// PROPERTIES

	/**
	 * The type of the first section (SingleFormat.eXxxType); eNoType (9) for an empty format.
	 */
	public short getType()
	{
		// m_bAssumeCurrencyType changes the type only when the first section is numeric.
		if ( m_bAssumeCurrencyType && m_sections.length > 0 && m_sections[0].isNumeric() )
			return SingleFormat.eCurrencyType;
		return m_sections.length == 0 ? SingleFormat.eNoType : m_sections[0].m_eType;
	}

	public boolean isHidden()
	{
		return m_bHidden;
	}

	public boolean isDateOrTime()
	{
		return m_sections.length > 0 && ( m_sections[0].m_bIsDate || m_sections[0].m_bIsTime );
	}

	public boolean isColor()
	{
		for ( int i = 0; i < m_sections.length; i++ )
			if ( m_sections[i].m_bIsColor )
				return true;
		return false;
	}

	public boolean isParens()
	{
		for ( int i = 0; i < m_sections.length; i++ )
			if ( m_sections[i].m_bParens )
				return true;
		return false;
	}

	public boolean isGeneral()
	{
		return getType() == SingleFormat.eGeneralType;
	}

	public int getNumDecimalPlaces()
	{
		return m_sections.length == 0 ? 0 : m_sections[0].getNumDecimalPlaces();
	}

	/**
	 * Marks the format as used by a cell (kept when the book's formats are compacted).
	 */
	public void setUsed()
	{
		setUsedIndexFlag();
	}
}
