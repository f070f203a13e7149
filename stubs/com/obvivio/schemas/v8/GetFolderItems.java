/*
 * Stand-in for the report server's SOAP types (API version 8): the server maker's own
 * classes are served by no registry. Written from the calls the deploy code makes, as a
 * plain Axis 1.4 JAX-RPC bean.
 */
package com.obvivio.schemas.v8;

import org.apache.axis.description.TypeDesc;

/**
 * Request: list the items of a folder.
 */
public class GetFolderItems implements java.io.Serializable
{
	private String folderName;
	private ArrayOfString resultDef;
	private FileSearch search;
	private Boolean latestVersionOnly;

	public GetFolderItems()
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

	public ArrayOfString getResultDef()
	{
		return resultDef;
	}

	public void setResultDef(ArrayOfString resultDef)
	{
		this.resultDef = resultDef;
	}

	public FileSearch getSearch()
	{
		return search;
	}

	public void setSearch(FileSearch search)
	{
		this.search = search;
	}

	public Boolean getLatestVersionOnly()
	{
		return latestVersionOnly;
	}

	public void setLatestVersionOnly(Boolean latestVersionOnly)
	{
		this.latestVersionOnly = latestVersionOnly;
	}

	private static final TypeDesc s_typeDesc = Schema.describe(GetFolderItems.class, new String[] {"folderName", "FolderName", "string", "resultDef", "ResultDef", "ArrayOfString", "search", "Search", "FileSearch", "latestVersionOnly", "LatestVersionOnly", "boolean"});

	/** Tells Axis how the bean is written in XML. */
	public static TypeDesc getTypeDesc()
	{
		return s_typeDesc;
	}
}
