package com.f1j.util;

/**
 * Thrown when a file cannot be read because its contents are not valid.
 */
public class InvalidFileException extends F1Exception
{
	public static final F1Exception.EType eGeneric = new F1Exception.EType( F1Exception.utilResources(), Resources.rscInvalidFileException );

	public InvalidFileException()
	{
		super( eGeneric );
	}

	/**
	 * Takes one of the types declared here or in a subclass.
	 */
	public InvalidFileException( F1Exception.EType eType )
	{
		super( eType );
	}

	/**
	 * Only the cause's message is kept, not the cause itself; a null cause gives a null message.
	 */
	public InvalidFileException( Throwable cause )
	{
		super( eGeneric, cause == null ? null : cause.getMessage() );
	}
}
