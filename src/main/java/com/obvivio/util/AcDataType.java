package com.obvivio.util;

/**
 * The data types of report parameters and query columns; each is one instance, compared by
 * identity.
 */
public final class AcDataType
{
	public static final AcDataType STRING = new AcDataType( "string" );
	public static final AcDataType INTEGER = new AcDataType( "integer" );
	public static final AcDataType DOUBLE = new AcDataType( "double" );
	public static final AcDataType DECIMAL = new AcDataType( "decimal" );
	public static final AcDataType DATE = new AcDataType( "date" );
	public static final AcDataType TIME = new AcDataType( "time" );
	public static final AcDataType TIMESTAMP = new AcDataType( "timestamp" );
	public static final AcDataType BOOLEAN = new AcDataType( "boolean" );

	private final String m_strName;

	/**
	 * Private, so the eight constants are the only instances. There is no equals override, so ==
	 * is the comparison.
	 */
	private AcDataType( String strName )
	{
		m_strName = strName;
	}

	public String getName()
	{
		return m_strName;
	}

	public String toString()
	{
		return m_strName;
	}
}
