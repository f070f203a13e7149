/*
 * Stand-in for the report server's SOAP types (API version 7): the server maker's own
 * classes are served by no registry. Written from the calls the deploy code makes, as a
 * plain Axis 1.4 JAX-RPC bean.
 */
package com.obvivio.schemas.v7;

import org.apache.axis.description.TypeDesc;

/**
 * Refers to the MIME attachment that holds a file's contents.
 */
public class Attachment implements java.io.Serializable
{
	private String contentId;

	public Attachment()
	{
	}

	public String getContentId()
	{
		return contentId;
	}

	public void setContentId(String contentId)
	{
		this.contentId = contentId;
	}

	private static final TypeDesc s_typeDesc = Schema.describe(Attachment.class, new String[] {"contentId", "ContentId", "string"});

	/** Tells Axis how the bean is written in XML. */
	public static TypeDesc getTypeDesc()
	{
		return s_typeDesc;
	}
}
