package com.f1j.util;

/**
 * The layout of the collation weights of a WeightTable: a weight holds a primary (the letter), a
 * secondary (accents) and a tertiary (case and width) level; bit 31 marks a weight that refers to a
 * compression or a sequence of weights instead.
 */
public interface WeightConstants
{
	/**
	 * Primary bits 0 to 16, secondary 17 to 25, tertiary 26 to 30. E.g. kDefaultSecondary is 0x20
	 * << 17 and kDefaultTertiary is 2 << 26.
	 */
	public static final int kPrimaryMask		= 0x0001ffff;
	public static final int kSecondaryMask		= 0x03fe0000;
	public static final int kTertiaryMask		= 0x7c000000;
	public static final int kSecondaryShift		= 17;
	public static final int kTertiaryShift		= 26;
	public static final int kDefaultSecondary	= 0x00400000;
	public static final int kDefaultTertiary	= 0x08000000;
	// tertiary bits of upper case and full width forms
	public static final int kUpperCaseBit		= 0x10000000;
	public static final int kWideBit			= 0x20000000;
	/**
	 * Bit 31, the sign bit, so a weight with it set is negative as an int.
	 */
	public static final int kNotFinal			= 0x80000000;
	public static final int kSequence			= 0x40000000;
	public static final int kCompressionEnd		= 0xffff0000;
}
