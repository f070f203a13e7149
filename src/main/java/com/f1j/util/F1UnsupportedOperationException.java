package com.f1j.util;

/**
 * Unchecked: thrown by methods that the object does not support, with the message of
 * rscInvalidOperationException.
 */
public class F1UnsupportedOperationException extends UnsupportedOperationException
{
	public F1UnsupportedOperationException()
	{
	}

	/**
	 * The message is built from the resources on each call, so it follows the resources in use at
	 * that time.
	 */
	public String getMessage()
	{
		return new F1Exception.EType( F1Exception.utilResources(), Resources.rscInvalidOperationException ).getMessage( null );
	}
}
