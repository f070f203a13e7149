package com.f1j.util;

/**
 * Thrown when the user cancels an operation.
 */
public class CanceledException extends F1Exception
{
	public static final F1Exception.EType eGeneric = new F1Exception.EType( F1Exception.utilResources(), Resources.rscErrorCancel );

	/**
	 * Uses the generic cancel message; other types go through the EType constructor.
	 */
	public CanceledException()
	{
		super( eGeneric );
	}

	/**
	 * Takes one of the types declared here or in a subclass.
	 */
	public CanceledException( F1Exception.EType eType )
	{
		super( eType );
	}
}
