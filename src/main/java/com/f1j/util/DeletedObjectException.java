package com.f1j.util;

/**
 * Thrown when an object that was deleted is used.
 */
public class DeletedObjectException extends F1Exception
{
	public static final F1Exception.EType eGeneric = new F1Exception.EType( F1Exception.utilResources(), Resources.rscDeletedObjectException );

	public DeletedObjectException()
	{
		super( eGeneric );
	}

	/**
	 * Takes one of the types declared here or in a subclass.
	 */
	public DeletedObjectException( F1Exception.EType eType )
	{
		super( eType );
	}
}
