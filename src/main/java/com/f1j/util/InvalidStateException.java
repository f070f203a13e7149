package com.f1j.util;

/**
 * Thrown when an operation is not allowed in the current state.
 */
public class InvalidStateException extends F1Exception
{
	/**
	 * Type of the no-argument constructor, with the rscIllegalStateException message of the util
	 * resources.
	 */
	public static final F1Exception.EType eGeneric = new F1Exception.EType( F1Exception.utilResources(), Resources.rscIllegalStateException );

	public InvalidStateException()
	{
		super( eGeneric );
	}

	/**
	 * Takes one of the types declared here or in a subclass.
	 */
	public InvalidStateException( F1Exception.EType eType )
	{
		super( eType );
	}
}
