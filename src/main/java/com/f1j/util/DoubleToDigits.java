package com.f1j.util;

import java.math.BigDecimal;

/**
 * Splits a number into the digits a number format prints: the integer digits (m_left, without
 * leading zeros, empty for 0), the fraction digits (m_right) and the exponent digits (m_exponent,
 * empty in fixed notation), and works out fractions for fraction formats.
 */
public class DoubleToDigits
{
	public CharBuffer	m_left = new CharBuffer();
	public CharBuffer	m_right = new CharBuffer();
	public CharBuffer	m_exponent = new CharBuffer();
	public boolean		m_bNegative;
	public boolean		m_bNegativeExponent;

	public int			m_nFractionInteger;
	public int			m_nFractionNumerator;
	public int			m_nFractionDenominator;

	public DoubleToDigits()
	{
	}

	/**
	 * With nMaxFixed -1, fixed notation with nDigits fraction digits. Otherwise nDigits
	 * significant digits: in fixed notation when the number needs at most nMaxFixed integer digits
	 * and is not too small for nDigits, else in scientific notation with nLeftDigits (at least 1)
	 * integer digits; nMaxFixed 0 always gives scientific notation. bTrimZeros drops trailing
	 * zeros of the fraction digits.
	 */
	public void doubleToDigits( double d, int nDigits, int nMaxFixed, boolean bTrimZeros, int nLeftDigits )
	{
		m_left.clear();
		m_right.clear();
		m_exponent.clear();
		m_bNegativeExponent = false;
		m_bNegative = d < 0;
		if ( Double.isNaN( d ) || Double.isInfinite( d ) )
			d = 0;
		if ( nDigits < 0 )
			nDigits = 0;
		BigDecimal bd = new BigDecimal( Math.abs( d ) );
		if ( nMaxFixed < 0 )
		{
			setFixed( bd.setScale( nDigits, BigDecimal.ROUND_HALF_UP ), bTrimZeros );
			// A value that rounds to nothing shown loses its sign: -0.4 with 0 digits prints 0,
			// not -0.
			if ( m_bNegative && m_left.m_nLength == 0 && m_right.m_nLength == 0 )
				m_bNegative = false;
			return;
		}
		if ( bd.signum() == 0 )
		{
			m_bNegative = false;
			return;
		}
		int nSig = Math.max( 1, nDigits );
		BigDecimal rounded = bd.round( new java.math.MathContext( nSig, java.math.RoundingMode.HALF_UP ) );
		// exponent of the first significant digit
		int nExp = rounded.precision() - rounded.scale() - 1;
		// Fixed only when every significant digit fits: nSig 10 allows down to nExp -9, and nExp
		// must stay above -10 whatever nSig is.
		if ( nMaxFixed > 0 && nExp < nMaxFixed && nExp >= -( nSig - 1 ) && nExp > -10 )
		{
			// Fraction digits that give exactly nSig significant digits: nSig 3 and nExp 0 give 2.
			setFixed( rounded.setScale( Math.max( 0, nSig - 1 - nExp ), BigDecimal.ROUND_HALF_UP ), bTrimZeros );
			return;
		}
		int nLeft = nMaxFixed == 0 ? Math.max( 1, nLeftDigits ) : 1;
		String digits = rounded.unscaledValue().toString();
		// A value with fewer digits than nSig is padded: 1000 with nSig 6 gives 100000.
		while ( digits.length() < nSig )
			digits = digits + '0';
		// Each extra integer digit lowers the exponent by one: 12345 with nLeft 2 shows as
		// 12.345E3.
		int nExponent = nExp - ( nLeft - 1 );
		for ( int i = 0; i < digits.length(); i++ )
		{
			if ( i < nLeft )
				m_left.append( digits.charAt( i ) );
			else
				m_right.append( digits.charAt( i ) );
		}
		// Needed when nLeft is larger than the number of significant digits.
		while ( m_left.m_nLength < nLeft )
			m_left.append( '0' );
		if ( bTrimZeros )
			trimZeros( m_right );
		m_bNegativeExponent = nExponent < 0;
		m_exponent.append( Integer.toString( Math.abs( nExponent ) ) );
	}

	private void setFixed( BigDecimal bd, boolean bTrimZeros )
	{
		String s = bd.toPlainString();
		int nDot = s.indexOf( '.' );
		String left = nDot < 0 ? s : s.substring( 0, nDot );
		if ( !left.equals( "0" ) )
			m_left.append( left );
		if ( nDot >= 0 )
			m_right.append( s.substring( nDot + 1 ) );
		if ( bTrimZeros )
			trimZeros( m_right );
	}

	private static void trimZeros( CharBuffer cb )
	{
		while ( cb.m_nLength > 0 && cb.m_chars[cb.m_nLength - 1] == '0' )
			cb.m_nLength--;
	}

	/**
	 * Appends the digits as General shows them: the integer digits (0 when none), the fraction
	 * digits after the decimal separator, and the exponent as E+nn or E-nn.
	 */
	public void append( CharBuffer buf, CharToken decimal )
	{
		if ( m_left.m_nLength == 0 )
			buf.append( '0' );
		else
			buf.append( m_left );
		if ( m_right.m_nLength > 0 )
		{
			buf.append( decimal );
			buf.append( m_right );
		}
		if ( m_exponent.m_nLength > 0 )
		{
			buf.append( 'E' );
			buf.append( m_bNegativeExponent ? '-' : '+' );
			// Single-digit exponents get a leading zero, as in E+05.
			if ( m_exponent.m_nLength < 2 )
				buf.append( '0' );
			buf.append( m_exponent );
		}
	}

	/**
	 * Appends d (not negative) in fixed notation with up to 10 significant digits.
	 */
	public void appendDoubleToBuf( double d, CharBuffer buf, CharToken decimal )
	{
		// nMaxFixed 16 keeps values below 1E16 fixed; larger or very small ones come out in E
		// notation.
		doubleToDigits( d, 10, 16, true, 0 );
		append( buf, decimal );
	}

	/**
	 * Works out the fraction of num for a fraction format: with nDenominator above 0 that
	 * denominator, else the closest fraction whose denominator has at most nDenomDigits digits.
	 * Without integer digits (nIntDigits 0) the whole number goes into the numerator.
	 */
	public void getFractionInfo( double num, int nIntDigits, int nDenomDigits, int nDenominator )
	{
		m_bNegative = num < 0;
		double a = Math.abs( num );
		double whole = nIntDigits > 0 ? Math.floor( a ) : 0;
		double frac = a - whole;
		int num1, den1;
		if ( nDenominator > 0 )
		{
			den1 = nDenominator;
			// Rounding can give the whole denominator, e.g. 0.99 in quarters gives 4/4; it is
			// carried into the integer part below.
			num1 = (int) Math.round( frac * nDenominator );
		}
		else
		{
			int maxDen = 1;
			// nDenomDigits 2 gives maxDen 99; fewer than one digit counts as one (maxDen 9).
			for ( int i = 0; i < Math.max( 1, nDenomDigits ); i++ )
				maxDen *= 10;
			maxDen--;
			// best approximation by search over the denominators
			num1 = (int) Math.round( frac );
			den1 = 1;
			double best = Math.abs( frac - num1 );
			// Stops at the first exact fit; the 1e-12 margin keeps the smallest denominator among
			// near-equal errors.
			for ( int d = 2; d <= maxDen && best > 0; d++ )
			{
				int n = (int) Math.round( frac * d );
				double err = Math.abs( frac - (double) n / d );
				if ( err < best - 1e-12 )
				{
					best = err;
					num1 = n;
					den1 = d;
				}
			}
		}
		// Only with an integer part; without one the numerator may reach or pass the denominator.
		if ( nIntDigits > 0 && num1 == den1 )
		{
			whole += 1;
			num1 = 0;
		}
		m_nFractionInteger = (int) Math.min( whole, Integer.MAX_VALUE );
		m_nFractionNumerator = num1;
		m_nFractionDenominator = den1;
		// Zero shows without a minus sign.
		if ( m_nFractionInteger == 0 && m_nFractionNumerator == 0 )
			m_bNegative = false;
	}
}
