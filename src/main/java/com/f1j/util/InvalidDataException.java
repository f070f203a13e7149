package com.f1j.util;

/**
 * Thrown when data given to an object is not valid.
 */
public class InvalidDataException extends F1Exception
{
	/**
	 * Type of the no-argument constructor, with the rscErrorInvalidRequest message of the util
	 * resources.
	 */
	public static final F1Exception.EType eGeneric = new F1Exception.EType( F1Exception.utilResources(), Resources.rscErrorInvalidRequest );

	public InvalidDataException()
	{
		super( eGeneric );
	}

	/**
	 * Takes one of the types declared here or in a subclass.
	 */
	public InvalidDataException( F1Exception.EType eType )
	{
		super( eType );
	}
}
