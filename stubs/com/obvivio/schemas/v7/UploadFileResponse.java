/*
 * Stand-in for the report server's SOAP types (API version 7): the server maker's own
 * classes are served by no registry. Written from the calls the deploy code makes, as a
 * plain Axis 1.4 JAX-RPC bean.
 */
package com.obvivio.schemas.v7;

import org.apache.axis.description.TypeDesc;

/**
 * Reply to UploadFile.
 */
public class UploadFileResponse implements java.io.Serializable
{
	private String fileId;

	public UploadFileResponse()
	{
	}

	public String getFileId()
	{
		return fileId;
	}

	public void setFileId(String fileId)
	{
		this.fileId = fileId;
	}

	private static final TypeDesc s_typeDesc = Schema.describe(UploadFileResponse.class, new String[] {"fileId", "FileId", "string"});

	/** Tells Axis how the bean is written in XML. */
	public static TypeDesc getTypeDesc()
	{
		return s_typeDesc;
	}
}
