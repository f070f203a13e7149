package com.f1j.util;

/**
 * Thrown when an index lies outside its range.
 */
public class InvalidIndexException extends InvalidArgumentException
{
	/**
	 * Hides InvalidArgumentException.eGeneric, so the no-argument constructor here passes this
	 * index type instead.
	 */
	public static final F1Exception.EType eGeneric = new F1Exception.EType( F1Exception.utilResources(), Resources.rscErrorIndexOutOfBounds );

	public InvalidIndexException()
	{
		super( eGeneric );
	}

	/**
	 * Takes one of the types declared here or in a subclass.
	 */
	public InvalidIndexException( F1Exception.EType eType )
	{
		super( eType );
	}
}
