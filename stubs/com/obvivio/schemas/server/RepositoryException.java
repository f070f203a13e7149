/*
 * Part of the stand-in for the report server (its SOAP types are in com.obvivio.schemas.v7
 * and v8): a small replacement server that stores folders and files on this machine.
 */
package com.obvivio.schemas.server;

/**
 * A refused repository request, with the error code the server reports for it.
 */
public class RepositoryException extends Exception
{
	private final int m_code;

	public RepositoryException(int code, String message)
	{
		super(message);
		m_code = code;
	}

	/** The error code sent to the client in the fault's ErrorCode detail. */
	public int getCode()
	{
		return m_code;
	}
}
