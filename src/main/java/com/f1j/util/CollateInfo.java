package com.f1j.util;

/**
 * How values collate when they are sorted or compared for uniqueness: the group whose string
 * comparator orders text, and whether case is ignored. As a Comparator it orders Const objects by
 * their compare with this info (an Array sorts with it); null objects go last.
 */
public class CollateInfo implements java.util.Comparator
{
	public Group	m_group;
	public boolean	m_bIgnoreCase;

	public CollateInfo()
	{
		// By default case is ignored and no group is set.
		this( null, true );
	}

	public CollateInfo( Group group )
	{
		this( group, true );
	}

	public CollateInfo( Group group, boolean bIgnoreCase )
	{
		m_group = group;
		m_bIgnoreCase = bIgnoreCase;
	}

	// objects are compared by their values (the default) or by their index
	private boolean m_bCompareValues = true;

	public boolean isCompareValues()
	{
		return m_bCompareValues;
	}

	/**
	 * Objects kept in an IndexArray compare by their index instead of their values.
	 */
	public void setCompareIndex()
	{
		m_bCompareValues = false;
	}

	public void setCompareValues()
	{
		m_bCompareValues = true;
	}

	public int compare( Object a, Object b )
	{
		if ( a == b )
			return 0;
		// Nulls sort last: a null a is greater than any b, and two nulls are equal.
		if ( a == null )
			return 1;
		if ( b == null )
			return -1;
		// Non-null objects must be Const, or a ClassCastException follows. The compare mode and
		// case flag reach the objects through this.
		return ( (Const) a ).compare( (Const) b, this );
	}
}
