package com.obvivio.util;

/**
 * A data type of a data source as the source names it: the namespace (the data source), its code
 * there and its display name.
 */
public class NativeDataType implements Cloneable
{
	private final String	m_strNamespace;
	private final int		m_nCode;
	private final String	m_strDisplayName;

	public NativeDataType( String strNamespace, int nCode, String strDisplayName )
	{
		m_strNamespace = strNamespace;
		m_nCode = nCode;
		m_strDisplayName = strDisplayName;
	}

	public String getNamespace()
	{
		return m_strNamespace;
	}

	public int getCode()
	{
		return m_nCode;
	}

	public String getDisplayName()
	{
		return m_strDisplayName;
	}

	public Object clone()
	{
		return new NativeDataType( m_strNamespace, m_nCode, m_strDisplayName );
	}

	public boolean equals( Object o )
	{
		if ( !( o instanceof NativeDataType ) )
			return false;
		NativeDataType t = (NativeDataType) o;
		// The display name takes no part in equality, so two names for one code in one namespace
		// are equal.
		return m_nCode == t.m_nCode && ( m_strNamespace == null ? t.m_strNamespace == null : m_strNamespace.equals( t.m_strNamespace ) );
	}

	public int hashCode()
	{
		// Hashing the code alone stays consistent with equals, which always compares the code.
		return m_nCode;
	}

	public String toString()
	{
		// Falls back to the code, such as "12", when there is no display name.
		return m_strDisplayName != null ? m_strDisplayName : String.valueOf( m_nCode );
	}
}
