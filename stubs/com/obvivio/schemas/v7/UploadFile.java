/*
 * Stand-in for the report server's SOAP types (API version 7): the server maker's own
 * classes are served by no registry. Written from the calls the deploy code makes, as a
 * plain Axis 1.4 JAX-RPC bean.
 */
package com.obvivio.schemas.v7;

import org.apache.axis.description.TypeDesc;

/**
 * Request: store a file sent as an attachment.
 */
public class UploadFile implements java.io.Serializable
{
	private NewFile newFile;
	private Attachment content;
	private ArrayOfString copyFromLatestVersion;

	public UploadFile()
	{
	}

	public NewFile getNewFile()
	{
		return newFile;
	}

	public void setNewFile(NewFile newFile)
	{
		this.newFile = newFile;
	}

	public Attachment getContent()
	{
		return content;
	}

	public void setContent(Attachment content)
	{
		this.content = content;
	}

	public ArrayOfString getCopyFromLatestVersion()
	{
		return copyFromLatestVersion;
	}

	public void setCopyFromLatestVersion(ArrayOfString copyFromLatestVersion)
	{
		this.copyFromLatestVersion = copyFromLatestVersion;
	}

	private static final TypeDesc s_typeDesc = Schema.describe(UploadFile.class, new String[] {"newFile", "NewFile", "NewFile", "content", "Content", "Attachment", "copyFromLatestVersion", "CopyFromLatestVersion", "ArrayOfString"});

	/** Tells Axis how the bean is written in XML. */
	public static TypeDesc getTypeDesc()
	{
		return s_typeDesc;
	}
}
