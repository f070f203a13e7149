package com.f1j.util;

/**
 * Thrown when an argument is not valid.
 */
public class InvalidArgumentException extends F1Exception
{
	/**
	 * Type of the no-argument constructor, with the rscIllegalArgumentException message of the
	 * util resources.
	 */
	public static final F1Exception.EType eGeneric = new F1Exception.EType( F1Exception.utilResources(), Resources.rscIllegalArgumentException );

	public InvalidArgumentException()
	{
		super( eGeneric );
	}

	/**
	 * Takes one of the types declared here or in a subclass.
	 */
	public InvalidArgumentException( F1Exception.EType eType )
	{
		super( eType );
	}
}
