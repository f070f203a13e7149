package com.f1j.util;

/**
 * Writes values for a Reader to read back.
 */
public interface Writer
{
	/**
	 * Each value must be read back with the matching Reader call, in the order it was written.
	 */
	public void putByte( byte b ) throws Exception;

	public void putShort( short n ) throws Exception;

	public void putInt( int n ) throws Exception;

	public void putLong( long n ) throws Exception;

	public void putDouble( double d ) throws Exception;

	public void putString( String s ) throws Exception;
}
