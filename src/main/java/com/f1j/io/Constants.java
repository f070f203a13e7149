package com.f1j.io;

/**
 * Access flags of storages and streams (as in OLE structured storage), and the special sector
 * numbers of compound documents.
 */
public interface Constants
{
	// access
	public static final int STGM_READ				= 0x0000;
	/**
	 * Flags combine by OR, so STGM_READWRITE | STGM_SHARE_EXCLUSIVE is 0x12.
	 */
	public static final int STGM_WRITE				= 0x0001;
	public static final int STGM_READWRITE			= 0x0002;
	public static final int STGM_SHARE_EXCLUSIVE	= 0x0010;
	public static final int STGM_CREATE				= 0x1000;

	// sector numbers of the allocation tables
	public static final int MAXREGSECT				= 0xfffffffa;
	public static final int DIFSECT					= -4;
	public static final int FATSECT					= -3;
	public static final int ENDOFCHAIN				= -2;
	public static final int FREESECT				= -1;
}
