package com.f1j.util;

/**
 * Thrown when the selection does not suit the operation.
 */
public class SelectionException extends InvalidStateException
{
	/**
	 * The type used by the no-argument constructor, for a selection that does not suit the
	 * operation.
	 */
	public static final F1Exception.EType eGeneric = new F1Exception.EType( F1Exception.utilResources(), Resources.rscSelectionException );

	public SelectionException()
	{
		super( eGeneric );
	}

	/**
	 * Takes one of the types declared here or in a subclass.
	 */
	public SelectionException( F1Exception.EType eType )
	{
		super( eType );
	}
}
