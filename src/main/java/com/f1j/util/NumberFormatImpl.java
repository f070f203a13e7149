package com.f1j.util;

/**
 * The number format of a format: a ValueFormat (eFormat) and its type (eType).
 */
public class NumberFormatImpl extends FormatBaseImpl implements NumberFormat
{
	private ValueFormat m_valueFormat;

	public NumberFormatImpl( FormatHolder formatHolder )
	{
		super( formatHolder );
		init();
	}

	protected NumberFormatImpl( NumberFormatImpl src, CopyInfo copyInfo )
	{
		// The value format is taken by copy, which clone calls after this constructor.
		super( src, copyInfo );
	}

	public void init()
	{
		super.init();
		m_valueFormat = null;
	}

	public void validateProperty( FormatBase.EProperty prop ) throws InvalidArgumentException
	{
		// Only NumberFormat properties belong to this format; any other kind is rejected.
		if ( !( prop instanceof NumberFormat.EProperty ) )
			throw new InvalidArgumentException();
	}

	public ValueFormat getValueFormatObject()
	{
		return m_valueFormat;
	}

	/**
	 * Sets the value format (shared, not copied) and defines the property.
	 */
	public void setValueFormatObject( ValueFormat vf )
	{
		m_valueFormat = vf;
		// eFormat and eType are defined together; a null format leaves both undefined.
		setDefineProp( eFormat, vf != null );
		setDefineProp( eType, vf != null );
	}

	public void setValueFormat( ValueFormat vf )
	{
		setValueFormatObject( vf );
	}

	/**
	 * Adds the value format of one more object of a selection: the first one sets it, a different
	 * one leaves the property used but not defined.
	 */
	public void add( ValueFormat vf )
	{
		// The first object of the selection: its format is taken as it is.
		if ( !isUseProp( eFormat ) )
			setValueFormatObject( vf );
		else if ( isDefineProp( eFormat ) && ( vf == null ? m_valueFormat != null
			: ( m_valueFormat != vf && !vf.equals( m_valueFormat ) ) ) )
		{
			// The formats differ (one is null, or they are neither the same object nor equal), so
			// the selection has no single format. Once undefined, later formats leave it
			// undefined.
			setDefineProp( eFormat, false );
			setDefineProp( eType, false );
		}
	}

	// the sample value set for the object the format belongs to
	private Value m_sampleValue;

	public void setValueFormatSampleValue( Value v )
	{
		// When set, getValueFormatSampleValue returns this instead of making one.
		m_sampleValue = v;
	}

	private String unparse( BasicLocaleInfo bli )
	{
		// No format unparses to an empty string.
		if ( m_valueFormat == null )
			return "";
		CharBuffer cb = new CharBuffer();
		m_valueFormat.unparse( getGroup(), bli, cb );
		return cb.toString();
	}

	private void parse( String format, BasicLocaleInfo bli ) throws F1NumberFormatException
	{
		Group group = getGroup();
		// Parsed into a new ValueFormat, so a failed parse leaves the current one unchanged.
		ValueFormat vf = new ValueFormat( 0, false );
		// Null parses as the empty string.
		if ( !vf.parse( group, format == null ? "" : format, null, bli ) )
			throw new F1NumberFormatException();
		setValueFormatObject( vf );
	}

	public String getCustomFormat()
	{
		// Uses the file locale's info, so the text does not depend on the UI locale.
		return unparse( getGroup().getBasicLocaleInfo( Locale.kFileLocale ) );
	}

	public String getCustomFormatLocal()
	{
		return unparse( getGroup().getBasicLocaleInfo() );
	}

	public void setCustomFormat( String format ) throws F1NumberFormatException
	{
		parse( format, getGroup().getBasicLocaleInfo( Locale.kFileLocale ) );
	}

	public void setCustomFormat( String format, BasicLocaleInfo bli ) throws F1NumberFormatException
	{
		parse( format, bli );
	}

	public void setCustomFormatLocal( String format ) throws F1NumberFormatException
	{
		parse( format, getGroup().getBasicLocaleInfo() );
	}

	public EFormatType getFormatType()
	{
		if ( m_valueFormat == null )
			return eTypeGeneral;
		switch ( m_valueFormat.getType() )
		{
			case SingleFormat.eGeneralType:		return eTypeGeneral;
			case SingleFormat.eNumberType:		return eTypeNumber;
			case SingleFormat.eCurrencyType:	return eTypeCurrency;
			case SingleFormat.eDateType:		return eTypeDate;
			case SingleFormat.eDateTimeType:	return eTypeDateTime;
			case SingleFormat.ePercentType:		return eTypePercent;
			case SingleFormat.eFractionType:	return eTypeFraction;
			case SingleFormat.eScientificType:	return eTypeScientific;
			case SingleFormat.eStringType:		return eTypeText;
			// Types with no EFormatType of their own count as custom.
			default:							return eTypeCustom;
		}
	}

	/**
	 * A number of the format's kind: a date for dates, a fraction of a day for times, else a
	 * negative number with decimals.
	 */
	public Value getValueFormatSampleValue()
	{
		// Made anew on each call when none is set, so callers may change the one they get.
		if ( m_sampleValue != null )
			return m_sampleValue;
		Value v = new Value();
		short type = m_valueFormat == null ? SingleFormat.eGeneralType : m_valueFormat.getType();
		switch ( type )
		{
			case SingleFormat.eDateType:
			case SingleFormat.eDateTimeType:
				v.setValue( 36526.75 );
				break;
			case SingleFormat.eStringType:
				v.setValue( 1234.5 );
				break;
			default:
				v.setValue( -1234.5678 );
				break;
		}
		return v;
	}

	public void copy( Const srcObj, CopyInfo copyInfo )
	{
		// Shared, not copied: both objects then hold the same ValueFormat.
		m_valueFormat = ( (NumberFormatImpl) srcObj ).m_valueFormat;
		super.copy( srcObj, copyInfo );
	}

	public int compare( Const srcObj, CopyInfo copyInfo )
	{
		int n = super.compare( srcObj, copyInfo );
		if ( n != 0 )
			return n;
		ValueFormat vf = ( (NumberFormatImpl) srcObj ).m_valueFormat;
		// The same object, or both null.
		if ( m_valueFormat == vf )
			return 0;
		// Only equal or not: a different format gives 1, never -1, so this does not order formats.
		return ( m_valueFormat != null && m_valueFormat.equals( vf ) ) ? 0 : 1;
	}

	/**
	 * Takes what src defines.
	 */
	public void combine( NumberFormatImpl src )
	{
		// An undefined property in src leaves this one as it is.
		if ( src.isDefineProp( eFormat ) )
			setValueFormatObject( src.m_valueFormat );
	}
}
