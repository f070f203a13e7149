/*
 * Stand-in for the report server's SOAP types (API version 7): the server maker's own
 * classes are served by no registry. Written from the calls the deploy code makes, as a
 * plain Axis 1.4 JAX-RPC bean.
 */
package com.obvivio.schemas.v7;

import org.apache.axis.description.TypeDesc;

/**
 * The name and version settings of an uploaded file.
 */
public class NewFile implements java.io.Serializable
{
	private String name;
	private Boolean replaceExisting;

	public NewFile()
	{
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Boolean getReplaceExisting()
	{
		return replaceExisting;
	}

	public void setReplaceExisting(Boolean replaceExisting)
	{
		this.replaceExisting = replaceExisting;
	}

	private static final TypeDesc s_typeDesc = Schema.describe(NewFile.class, new String[] {"name", "Name", "string", "replaceExisting", "ReplaceExisting", "boolean"});

	/** Tells Axis how the bean is written in XML. */
	public static TypeDesc getTypeDesc()
	{
		return s_typeDesc;
	}
}
