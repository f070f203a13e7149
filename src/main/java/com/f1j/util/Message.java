package com.f1j.util;

/**
 * A message logged while data is read or transformed: its type (the index into rscIDs, the
 * resource that names the kind) and its text.
 */
public class Message
{
	/**
	 * The values are indexes into rscIDs, so a new type needs its resource at the same place
	 * there.
	 */
	public static final short eStartReport		= 0;
	public static final short eLogFile			= 1;
	public static final short eInfo				= 2;
	public static final short eXMLParseError	= 3;
	public static final short eXMLParseFatal	= 4;
	public static final short eXMLParseWarning	= 5;
	public static final short eXSLParseError	= 6;
	public static final short eXSLParseFatal	= 7;
	public static final short eXSLParseWarning	= 8;
	public static final short eXMLNoValidation	= 9;
	public static final short eXMLNoSchema		= 10;

	/**
	 * The resource that names each type.
	 */
	public static final int[] rscIDs =
	{
		Resources.rscMsgStartReport, Resources.rscMsgLogFile, Resources.rscMsgLogFile,
		Resources.rscMsgXMLParseError, Resources.rscMsgXMLParseFatal, Resources.rscMsgXMLParseWarning,
		Resources.rscMsgXSLParseError, Resources.rscMsgXSLParseFatal, Resources.rscMsgXSLParseWarning,
		Resources.rscMsgXMLNoValidation, Resources.rscMsgXMLNoSchema
	};

	private final short		m_eType;
	private String			m_str;
	/**
	 * Set when the message is made; setString does not change it.
	 */
	private final long		m_lTime = System.currentTimeMillis();

	public Message( short eType, String str )
	{
		m_eType = eType;
		// Never null, so getString and toString never return null.
		m_str = str == null ? "" : str;
	}

	public short getType()
	{
		return m_eType;
	}

	public String getString()
	{
		return m_str;
	}

	public void setString( String str )
	{
		m_str = str == null ? "" : str;
	}

	public long getTime()
	{
		return m_lTime;
	}

	public String toString()
	{
		return m_str;
	}
}
