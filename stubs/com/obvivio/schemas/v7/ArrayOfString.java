/*
 * Stand-in for the report server's SOAP types (API version 7): the server maker's own
 * classes are served by no registry. Written from the calls the deploy code makes, as a
 * plain Axis 1.4 JAX-RPC bean.
 */
package com.obvivio.schemas.v7;

import org.apache.axis.description.TypeDesc;

/**
 * A list of strings.
 */
public class ArrayOfString implements java.io.Serializable
{
	private String[] string;

	public ArrayOfString()
	{
	}

	public String[] getString()
	{
		return string;
	}

	public void setString(String[] string)
	{
		this.string = string;
	}

	public String getString(int i)
	{
		return string[i];
	}

	public void setString(int i, String value)
	{
		string[i] = value;
	}

	private static final TypeDesc s_typeDesc = Schema.describe(ArrayOfString.class, new String[] {"string", "String", "string[]"});

	/** Tells Axis how the bean is written in XML. */
	public static TypeDesc getTypeDesc()
	{
		return s_typeDesc;
	}
}
