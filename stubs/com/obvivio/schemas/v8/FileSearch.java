/*
 * Stand-in for the report server's SOAP types (API version 8): the server maker's own
 * classes are served by no registry. Written from the calls the deploy code makes, as a
 * plain Axis 1.4 JAX-RPC bean.
 */
package com.obvivio.schemas.v8;

import org.apache.axis.description.TypeDesc;

/**
 * Restricts the files listed by a request.
 */
public class FileSearch implements java.io.Serializable
{
	private FileCondition condition;
	private Boolean fetchDirection;

	public FileSearch()
	{
	}

	public FileCondition getCondition()
	{
		return condition;
	}

	public void setCondition(FileCondition condition)
	{
		this.condition = condition;
	}

	public Boolean getFetchDirection()
	{
		return fetchDirection;
	}

	public void setFetchDirection(Boolean fetchDirection)
	{
		this.fetchDirection = fetchDirection;
	}

	private static final TypeDesc s_typeDesc = Schema.describe(FileSearch.class, new String[] {"condition", "Condition", "FileCondition", "fetchDirection", "FetchDirection", "boolean"});

	/** Tells Axis how the bean is written in XML. */
	public static TypeDesc getTypeDesc()
	{
		return s_typeDesc;
	}
}
