package com.f1j.util;

/**
 * The number format property of a format: the value format and its type.
 */
public interface NumberFormat extends FormatBase
{
	public static class EProperty extends FormatBase.EProperty
	{
		// one counter serves every NumberFormat.EProperty
		private static int m_nCounter = 0;

		/**
		 * Positions count up from 0 in call order, across every NumberFormat.EProperty.
		 */
		public int getNextPosition()
		{
			return m_nCounter++;
		}
	}

	/**
	 * The kinds of value formats, in the order of SingleFormat's types (general, number,
	 * currency, date, date and time, percent, fraction, scientific, text, custom).
	 */
	public static final class EFormatType extends Enum
	{
		public EFormatType( short value )
		{
			super( value );
		}
	}

	/**
	 * NumberFormatImpl.getFormatType maps SingleFormat's types onto these, and any other type onto
	 * eTypeCustom.
	 */
	public static final EFormatType eTypeGeneral = new EFormatType( (short) 0 );
	public static final EFormatType eTypeNumber = new EFormatType( (short) 1 );
	public static final EFormatType eTypeCurrency = new EFormatType( (short) 2 );
	public static final EFormatType eTypeDate = new EFormatType( (short) 3 );
	public static final EFormatType eTypeDateTime = new EFormatType( (short) 4 );
	public static final EFormatType eTypePercent = new EFormatType( (short) 5 );
	public static final EFormatType eTypeFraction = new EFormatType( (short) 6 );
	public static final EFormatType eTypeScientific = new EFormatType( (short) 7 );
	public static final EFormatType eTypeText = new EFormatType( (short) 8 );
	public static final EFormatType eTypeCustom = new EFormatType( (short) 9 );

	public static final NumberFormat.EProperty eFormat = new NumberFormat.EProperty();
	public static final NumberFormat.EProperty eType = new NumberFormat.EProperty();

	/**
	 * The format in the file syntax, and in the syntax of the UI locale.
	 */
	public String getCustomFormat();

	public String getCustomFormatLocal();

	/**
	 * Throws F1NumberFormatException when the text does not parse; the format then stays as it
	 * was.
	 */
	public void setCustomFormat( String format ) throws F1NumberFormatException;

	public void setCustomFormatLocal( String format ) throws F1NumberFormatException;

	/**
	 * eTypeGeneral when no value format is set.
	 */
	public EFormatType getFormatType();

	/**
	 * A value that shows what the format looks like.
	 */
	public Value getValueFormatSampleValue();
}
