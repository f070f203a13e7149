package com.f1j.util;

/**
 * How values collate when they are sorted or compared for uniqueness: the group whose string
 * comparator orders text, and whether case is ignored.
 */
public class CollateInfo
{
	public Group	m_group;
	public boolean	m_bIgnoreCase;

	public CollateInfo()
	{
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
}
