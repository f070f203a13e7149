/*
 * Stand-in for the report server's SOAP types (API version 8): the server maker's own
 * classes are served by no registry. Written from the calls the deploy code makes, as a
 * plain Axis 1.4 JAX-RPC bean.
 */
package com.obvivio.schemas.v8;

import org.apache.axis.description.TypeDesc;

/**
 * Reply to Administrate.
 */
public class AdministrateResponse implements java.io.Serializable
{
	public AdministrateResponse()
	{
	}

	private static final TypeDesc s_typeDesc = Schema.describe(AdministrateResponse.class, new String[] {});

	/** Tells Axis how the bean is written in XML. */
	public static TypeDesc getTypeDesc()
	{
		return s_typeDesc;
	}
}
