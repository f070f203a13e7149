/*
 * Stand-in for the report server's SOAP types (API version 7): the server maker's own
 * classes are served by no registry. Written from the calls the deploy code makes, as a
 * plain Axis 1.4 JAX-RPC enumeration.
 */
package com.obvivio.schemas.v7;


/**
 * The fields of a file that a FileCondition can test.
 */
public class FileField implements java.io.Serializable
{
	public static final String _FileType = "FileType";

	public static final FileField FileType = new FileField(_FileType);

	private final String m_value;

	protected FileField(String value)
	{
		m_value = value;
	}

	public String getValue()
	{
		return m_value;
	}

	/**
	 * @exception IllegalArgumentException for a name that is not a field
	 */
	public static FileField fromValue(String value)
	{
		if (_FileType.equals(value))
		{
			return FileType;
		}
		throw new IllegalArgumentException(value);
	}

	/** Used by Axis to read the field from XML. */
	public static FileField fromString(String value)
	{
		return fromValue(value);
	}

	public String toString()
	{
		return m_value;
	}

	public boolean equals(Object obj)
	{
		return obj instanceof FileField && ((FileField)obj).m_value.equals(m_value);
	}

	public int hashCode()
	{
		return m_value.hashCode();
	}

	private Object readResolve()
	{
		return fromValue(m_value);
	}
}
