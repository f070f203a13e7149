package com.f1j.util;

/**
 * Parse weights of the characters the parsers look for: a parse weight is the character itself,
 * with letters in upper case and digits and full width forms folded to ASCII.
 */
public interface ParseConstants
{
	/**
	 * Zero is no character; it marks the end of the text being parsed.
	 */
	public static final short kWeightEnd		= 0;
	public static final short kWeightSpace		= ' ';
	public static final short kWeightQuote		= '\'';
	public static final short kWeightDoubleQuote	= '"';
	public static final short kWeightAsterisk	= '*';
	public static final short kWeightQuestion	= '?';
	public static final short kWeightTilde		= '~';
}
