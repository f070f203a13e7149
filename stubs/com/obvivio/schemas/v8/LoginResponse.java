/*
 * Stand-in for the report server's SOAP types (API version 8): the server maker's own
 * classes are served by no registry. Written from the calls the deploy code makes, as a
 * plain Axis 1.4 JAX-RPC bean.
 */
package com.obvivio.schemas.v8;

import org.apache.axis.description.TypeDesc;

/**
 * Reply to Login: the id that authenticates the later requests.
 */
public class LoginResponse implements java.io.Serializable
{
	private String authId;

	public LoginResponse()
	{
	}

	public String getAuthId()
	{
		return authId;
	}

	public void setAuthId(String authId)
	{
		this.authId = authId;
	}

	private static final TypeDesc s_typeDesc = Schema.describe(LoginResponse.class, new String[] {"authId", "AuthId", "string"});

	/** Tells Axis how the bean is written in XML. */
	public static TypeDesc getTypeDesc()
	{
		return s_typeDesc;
	}
}
