/*
 * Stand-in for the report server's SOAP types (API version 7): the server maker's own
 * classes are served by no registry. Written from the calls the deploy code makes, as a
 * plain Axis 1.4 JAX-RPC bean.
 */
package com.obvivio.schemas.v7;

import org.apache.axis.description.TypeDesc;

/**
 * One operation of an Administrate request.
 */
public class AdminOperation implements java.io.Serializable
{
	private CreateFolder createFolder;
	private MoveFile moveFile;

	public AdminOperation()
	{
	}

	public CreateFolder getCreateFolder()
	{
		return createFolder;
	}

	public void setCreateFolder(CreateFolder createFolder)
	{
		this.createFolder = createFolder;
	}

	public MoveFile getMoveFile()
	{
		return moveFile;
	}

	public void setMoveFile(MoveFile moveFile)
	{
		this.moveFile = moveFile;
	}

	private static final TypeDesc s_typeDesc = Schema.describe(AdminOperation.class, new String[] {"createFolder", "CreateFolder", "CreateFolder", "moveFile", "MoveFile", "MoveFile"});

	/** Tells Axis how the bean is written in XML. */
	public static TypeDesc getTypeDesc()
	{
		return s_typeDesc;
	}
}
