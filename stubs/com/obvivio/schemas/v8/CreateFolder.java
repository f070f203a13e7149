/*
 * Stand-in for the report server's SOAP types (API version 8): the server maker's own
 * classes are served by no registry. Written from the calls the deploy code makes, as a
 * plain Axis 1.4 JAX-RPC bean.
 */
package com.obvivio.schemas.v8;

import org.apache.axis.description.TypeDesc;

/**
 * Admin operation: create a folder.
 */
public class CreateFolder implements java.io.Serializable
{
	private String folderName;
	private Boolean ignoreDup;

	public CreateFolder()
	{
	}

	public String getFolderName()
	{
		return folderName;
	}

	public void setFolderName(String folderName)
	{
		this.folderName = folderName;
	}

	public Boolean getIgnoreDup()
	{
		return ignoreDup;
	}

	public void setIgnoreDup(Boolean ignoreDup)
	{
		this.ignoreDup = ignoreDup;
	}

	private static final TypeDesc s_typeDesc = Schema.describe(CreateFolder.class, new String[] {"folderName", "FolderName", "string", "ignoreDup", "IgnoreDup", "boolean"});

	/** Tells Axis how the bean is written in XML. */
	public static TypeDesc getTypeDesc()
	{
		return s_typeDesc;
	}
}
