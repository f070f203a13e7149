package com.f1j.util;

/**
 * The keyboard accelerators of a resource: five characters an entry (the command id in two, the
 * modifiers, the key code on each of two platforms).
 */
public class RscAcceleratorBase implements RscConstants
{
	public static final short kRscAccelerator = 12;

	protected final RscBase	m_rscCtrl;
	protected final int		m_ePlatform;
	protected String		m_rscAccelerator;

	/**
	 * The accelerator table nTable of the resources, keys of platform ePlatform (0 or 1).
	 */
	public RscAcceleratorBase( RscBase rscCtrl, int ePlatform, short nTable )
	{
		m_rscCtrl = rscCtrl;
		m_ePlatform = ePlatform;
		// No resources, or no such table, leaves an empty table with no accelerators.
		String s = rscCtrl == null ? null : rscCtrl.getResourceData( kRscAccelerator, RscBase.kRscBase + nTable );
		m_rscAccelerator = s == null ? "" : s;
	}

	/**
	 * The 32 bit value of the two characters at i.
	 */
	public static int getInt( String s, int i )
	{
		// Characters are unsigned, so 0x0001 and 0x8000 give 0x00018000 with no sign spreading.
		return ( s.charAt( i ) << 16 ) | s.charAt( i + 1 );
	}

	public boolean matchID( int id1, int id2 )
	{
		// Without resources, ids match only when they are equal.
		return m_rscCtrl == null ? id1 == id2 : m_rscCtrl.matchID( id1, id2 );
	}
}
