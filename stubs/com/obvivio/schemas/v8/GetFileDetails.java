/*
 * Stand-in for the report server's SOAP types (API version 8): the server maker's own
 * classes are served by no registry. Written from the calls the deploy code makes, as a
 * plain Axis 1.4 JAX-RPC bean.
 */
package com.obvivio.schemas.v8;

import org.apache.axis.description.TypeDesc;

/**
 * Request: describe a file.
 */
public class GetFileDetails implements java.io.Serializable
{
	private String fileName;

	public GetFileDetails()
	{
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	private static final TypeDesc s_typeDesc = Schema.describe(GetFileDetails.class, new String[] {"fileName", "FileName", "string"});

	/** Tells Axis how the bean is written in XML. */
	public static TypeDesc getTypeDesc()
	{
		return s_typeDesc;
	}
}
