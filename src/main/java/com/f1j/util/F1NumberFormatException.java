package com.f1j.util;

/**
 * Thrown when a number format is not valid.
 */
public class F1NumberFormatException extends F1Exception
{
	/**
	 * Message type of the no-argument constructor; subclasses declare their own types and pass
	 * them to the second constructor.
	 */
	public static final F1Exception.EType eGeneric = new F1Exception.EType( F1Exception.utilResources(), Resources.rscInvalidNumberFormatException );

	public F1NumberFormatException()
	{
		// Uses the invalid number format message.
		super( eGeneric );
	}

	/**
	 * Takes one of the types declared here or in a subclass.
	 */
	public F1NumberFormatException( F1Exception.EType eType )
	{
		super( eType );
	}
}
