/*
 * Stand-in for the report server's SOAP types (API version 7): the server maker's own
 * classes are served by no registry. Written from the calls the deploy code makes, as a
 * plain Axis 1.4 JAX-RPC bean.
 */
package com.obvivio.schemas.v7;

import org.apache.axis.description.TypeDesc;

/**
 * A condition on one field of the files searched.
 */
public class FileCondition implements java.io.Serializable
{
	private FileField field;
	private String match;

	public FileCondition()
	{
	}

	public FileField getField()
	{
		return field;
	}

	public void setField(FileField field)
	{
		this.field = field;
	}

	public String getMatch()
	{
		return match;
	}

	public void setMatch(String match)
	{
		this.match = match;
	}

	private static final TypeDesc s_typeDesc = Schema.describe(FileCondition.class, new String[] {"field", "Field", "FileField", "match", "Match", "string"});

	/** Tells Axis how the bean is written in XML. */
	public static TypeDesc getTypeDesc()
	{
		return s_typeDesc;
	}
}
