/*
 * Stand-in for the report server's SOAP types (API version 7): the server maker's own
 * classes are served by no registry. Written from the calls the deploy code makes, as a
 * plain Axis 1.4 JAX-RPC bean.
 */
package com.obvivio.schemas.v7;

import org.apache.axis.description.TypeDesc;

/**
 * The description of a file or folder in the volume.
 */
public class File implements java.io.Serializable
{
	private String name;
	private String fileType;
	private String id;

	public File()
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

	public String getFileType()
	{
		return fileType;
	}

	public void setFileType(String fileType)
	{
		this.fileType = fileType;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	private static final TypeDesc s_typeDesc = Schema.describe(File.class, new String[] {"name", "Name", "string", "fileType", "FileType", "string", "id", "Id", "string"});

	/** Tells Axis how the bean is written in XML. */
	public static TypeDesc getTypeDesc()
	{
		return s_typeDesc;
	}
}
