/*
 * Stand-in for the report server's SOAP types (API version 8): the server maker's own
 * classes are served by no registry. Written from the calls the deploy code makes, as a
 * plain Axis 1.4 JAX-RPC bean.
 */
package com.obvivio.schemas.v8;

import org.apache.axis.description.TypeDesc;

/**
 * A list of file descriptions.
 */
public class ArrayOfFile implements java.io.Serializable
{
	private File[] file;

	public ArrayOfFile()
	{
	}

	public File[] getFile()
	{
		return file;
	}

	public void setFile(File[] file)
	{
		this.file = file;
	}

	public File getFile(int i)
	{
		return file[i];
	}

	public void setFile(int i, File value)
	{
		file[i] = value;
	}

	private static final TypeDesc s_typeDesc = Schema.describe(ArrayOfFile.class, new String[] {"file", "File", "File[]"});

	/** Tells Axis how the bean is written in XML. */
	public static TypeDesc getTypeDesc()
	{
		return s_typeDesc;
	}
}
