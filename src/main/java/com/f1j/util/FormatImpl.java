package com.f1j.util;

/**
 * Base of the formats (of cells, charts, pivot fields): a shared object made of property groups,
 * of which this class knows the number format.
 */
public abstract class FormatImpl extends SharedObj
{
	/**
	 * The pattern names of XML spreadsheets and the pattern numbers of formats.
	 */
	public static final class PatternTypeMap extends String2IntMap
	{
		/**
		 * The value invalidValue reports for a name that is not in the map.
		 */
		public static final int INVALID_PATTERN = -1;
		private static final PatternTypeMap s_theOne = new PatternTypeMap();

		public PatternTypeMap()
		{
			// The index of each name is its pattern number ("None" is 0, "Solid" is 1, "Gray0625"
			// is 18), so the order must not change.
			String[] names = { "None", "Solid", "Gray50", "Gray75", "Gray25", "HorzStripe",
				"VertStripe", "ReverseDiagStripe", "DiagStripe", "DiagCross", "ThickDiagCross",
				"ThinHorzStripe", "ThinVertStripe", "ThinReverseDiagStripe", "ThinDiagStripe",
				"ThinHorzCross", "ThinDiagCross", "Gray125", "Gray0625" };
			for ( int i = 0; i < names.length; i++ )
				put( names[i], i );
		}

		public static PatternTypeMap getInstance()
		{
			return s_theOne;
		}

		public int invalidValue()
		{
			return INVALID_PATTERN;
		}

		/**
		 * Names match in any case, so "solid" and "SOLID" both give 1.
		 */
		public boolean isCaseSensitive()
		{
			return false;
		}
	}

	public FormatImpl()
	{
	}

	protected FormatImpl( FormatImpl src, CopyInfo info )
	{
		super( src, info );
	}

	/**
	 * Every method here goes through this, so subclasses must return a non-null number format.
	 */
	public abstract NumberFormatImpl getNumberFormat();

	// VALUE FORMAT

	public ValueFormat getValueFormatObject()
	{
		return getNumberFormat().getValueFormatObject();
	}

	public void setValueFormat( ValueFormat vf )
	{
		getNumberFormat().setValueFormatObject( vf );
	}

	/**
	 * Adds the value format of one more object of a selection (see NumberFormatImpl.add).
	 */
	public void addValueFormat( ValueFormat vf )
	{
		getNumberFormat().add( vf );
	}

	public String getValueFormat()
	{
		return getNumberFormat().getCustomFormat();
	}

	public String getValueFormatLocal()
	{
		return getNumberFormat().getCustomFormatLocal();
	}

	public void setValueFormat( String format ) throws F1NumberFormatException
	{
		getNumberFormat().setCustomFormat( format );
	}

	/**
	 * Sets the format written in the conventions of the locale info.
	 */
	public void setValueFormat( String format, BasicLocaleInfo bli ) throws F1NumberFormatException
	{
		getNumberFormat().setCustomFormat( format, bli );
	}

	public void setValueFormatLocal( String format ) throws F1NumberFormatException
	{
		getNumberFormat().setCustomFormatLocal( format );
	}

	public short getValueFormatType()
	{
		return getNumberFormat().getFormatType().getValue();
	}

	public Value getValueFormatSampleValue()
	{
		return getNumberFormat().getValueFormatSampleValue();
	}

	public void setValueFormatSampleValue( Value v )
	{
		getNumberFormat().setValueFormatSampleValue( v );
	}

	/**
	 * Takes what src defines (of the parts this class knows).
	 */
	public void combine( FormatImpl src ) throws F1Exception
	{
		// src must not be null.
		getNumberFormat().combine( src.getNumberFormat() );
	}

	public int compare( Const obj, CopyInfo info )
	{
		// obj must be a FormatImpl; formats compare by their number formats only.
		return getNumberFormat().compare( ( (FormatImpl) obj ).getNumberFormat(), info );
	}

	protected void sharedCopy( Const src, CopyInfo info )
	{
		// The number format is copied before the base class copies the shared state.
		getNumberFormat().copy( ( (FormatImpl) src ).getNumberFormat(), info );
		super.sharedCopy( src, info );
	}
}
