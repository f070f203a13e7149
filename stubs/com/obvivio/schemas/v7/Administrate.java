/*
 * Stand-in for the report server's SOAP types (API version 7): the server maker's own
 * classes are served by no registry. Written from the calls the deploy code makes, as a
 * plain Axis 1.4 JAX-RPC bean.
 */
package com.obvivio.schemas.v7;

import org.apache.axis.description.TypeDesc;

/**
 * Request: run admin operations.
 */
public class Administrate implements java.io.Serializable
{
	private AdminOperation[] adminOperation;

	public Administrate()
	{
	}

	public AdminOperation[] getAdminOperation()
	{
		return adminOperation;
	}

	public void setAdminOperation(AdminOperation[] adminOperation)
	{
		this.adminOperation = adminOperation;
	}

	public AdminOperation getAdminOperation(int i)
	{
		return adminOperation[i];
	}

	public void setAdminOperation(int i, AdminOperation value)
	{
		adminOperation[i] = value;
	}

	private static final TypeDesc s_typeDesc = Schema.describe(Administrate.class, new String[] {"adminOperation", "AdminOperation", "AdminOperation[]"});

	/** Tells Axis how the bean is written in XML. */
	public static TypeDesc getTypeDesc()
	{
		return s_typeDesc;
	}
}
