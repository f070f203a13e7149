/*
 * Stand-in for the report server's SOAP types (API version 7): the server maker's own
 * classes are served by no registry. Written from the calls the deploy code makes, as a
 * plain Axis 1.4 JAX-RPC bean.
 */
package com.obvivio.schemas.v7;

import org.apache.axis.description.TypeDesc;

/**
 * Reply to GetFileDetails.
 */
public class GetFileDetailsResponse implements java.io.Serializable
{
	private File file;

	public GetFileDetailsResponse()
	{
	}

	public File getFile()
	{
		return file;
	}

	public void setFile(File file)
	{
		this.file = file;
	}

	private static final TypeDesc s_typeDesc = Schema.describe(GetFileDetailsResponse.class, new String[] {"file", "File", "File"});

	/** Tells Axis how the bean is written in XML. */
	public static TypeDesc getTypeDesc()
	{
		return s_typeDesc;
	}
}
